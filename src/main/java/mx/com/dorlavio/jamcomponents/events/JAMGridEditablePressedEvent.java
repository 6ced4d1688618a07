package mx.com.dorlavio.jamcomponents.events;

import java.util.EventObject;

/**
 * Evento de los botones de JAMGridEditable: 0 alta, 1 visualizar la fila elegida, 2 grabar.
 * Un listener que llama setCancela(true) deshace la accion del boton.
 */
public class JAMGridEditablePressedEvent extends EventObject {

	private static final long serialVersionUID = 1L;
	private int intTipoEvent;
	private boolean logAlta;
	private boolean logCancela = false;

	public JAMGridEditablePressedEvent(Object source, int argTipoEvent, boolean argAlta) {
		super(source);
		intTipoEvent = argTipoEvent;
		logAlta = argAlta;
	}

	public int getTipoEvent() {
		return intTipoEvent;
	}

	/** true si se graba una fila nueva (Alta), false si se modifica la elegida. */
	public boolean getAlta() {
		return logAlta;
	}

	public void setCancela(boolean logValor) {
		logCancela = logValor;
	}

	public boolean getCancela() {
		return logCancela;
	}
}
