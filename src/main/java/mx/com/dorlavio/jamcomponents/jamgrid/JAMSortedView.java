package mx.com.dorlavio.jamcomponents.jamgrid;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import mx.com.dorlavio.jamsrv.JAMRowSet;

/**
 * Vista ordenada de un JAMRowSet para JAMGrid: las filas no borradas, ordenadas por las claves
 * dadas (en ese orden de prioridad). Se lee sin mover el cursor del rowset; refresh() la vuelve a
 * leer tras altas y bajas.
 */
public class JAMSortedView {

	private JAMRowSet rstDatos;
	private List<JAMRowSet.Row> lstFilas = new ArrayList<JAMRowSet.Row>();
	private List<Integer> lstClaves = new ArrayList<Integer>();

	public JAMSortedView(JAMRowSet argRowSet) {
		rstDatos = argRowSet;
		refresh();
	}

	public JAMRowSet getRowset() {
		return rstDatos;
	}

	public void addSortKey(String argColumna) throws SQLException {
		lstClaves.add(rstDatos.findColumn(argColumna));
		refresh();
	}

	public void refresh() {
		lstFilas.clear();
		for (JAMRowSet.Row objFila : rstDatos.getRows())
			if (!objFila.deleted) lstFilas.add(objFila);
		Comparator<JAMRowSet.Row> objOrden = (a, b) -> 0;
		for (final int intCol : lstClaves)
			objOrden = objOrden.thenComparing((a, b) -> compara(a.values[intCol], b.values[intCol]));
		lstFilas.sort(objOrden);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static int compara(Object a, Object b) {
		if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
		if (a instanceof Number && b instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		if (a instanceof Date && b instanceof Date) return ((Date) a).compareTo((Date) b);
		if (a instanceof Comparable && a.getClass() == b.getClass()) return ((Comparable) a).compareTo(b);
		return a.toString().compareTo(b.toString());
	}

	public int getRowCount() {
		return lstFilas.size();
	}

	JAMRowSet.Row getFila(int argFila) {
		return lstFilas.get(argFila);
	}

	int indexOf(JAMRowSet.Row argFila) {
		return lstFilas.indexOf(argFila);
	}

	/** Deja el cursor del rowset en la fila de la vista; false si esa fila ya no esta en el rowset. */
	boolean position(int argFila) {
		JAMRowSet.Row objFila = lstFilas.get(argFila);
		int intNro = 0;
		for (JAMRowSet.Row objOtra : rstDatos.getRows()) {
			if (objOtra.deleted) continue;
			intNro++;
			if (objOtra == objFila) return rstDatos.absolute(intNro);
		}
		return false;
	}
}
