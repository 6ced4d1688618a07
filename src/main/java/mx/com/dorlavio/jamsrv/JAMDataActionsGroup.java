package mx.com.dorlavio.jamsrv;

import java.util.ArrayList;
import java.util.List;

/**
 * Grupo de rowsets a grabar en una sola transaccion por JAMClienteDB.setTransaction, cada uno
 * con sus directivas: "NAME=P;IDCOL" (tabla cuyo nombre empieza con P_ y su columna id) y,
 * opcional, "HEADER=H;FKCOL" (FKCOL toma el id nuevo de la cabecera H grabada antes en el grupo).
 */
public class JAMDataActionsGroup {

	/** Un rowset y sus directivas. */
	public static class Action {
		public final JAMRowSet rowset;
		public final String[] directives;

		Action(JAMRowSet argRowset, String[] argDirectives) {
			rowset = argRowset;
			directives = argDirectives;
		}
	}

	private final List<Action> actions = new ArrayList<Action>();

	public void addAction(JAMRowSet argRowset, String[] argDirectives) {
		actions.add(new Action(argRowset, argDirectives));
	}

	public List<Action> getActions() {
		return actions;
	}
}
