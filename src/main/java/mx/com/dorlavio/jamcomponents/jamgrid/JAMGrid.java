package mx.com.dorlavio.jamcomponents.jamgrid;

import java.awt.Component;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import mx.com.dorlavio.jamcomponents.JAMLibKernel;
import mx.com.dorlavio.jamsrv.JAMRowSet;

/**
 * Grilla (JTable en un scroll) sobre un JAMSortedView. getRowset() da el mismo rowset con el
 * cursor en la fila elegida (a traves del orden). SearchForNewRecords() muestra las filas
 * agregadas o borradas en el rowset. Con setMarcador(true) la columna MARCA es una casilla que el
 * usuario tilda y que se escribe en el rowset (1 o 0).
 */
public class JAMGrid extends JScrollPane {

	private static final long serialVersionUID = 1L;
	private static final String MARCA = "MARCA";

	private JAMSortedView objView = null;
	private List<JAMGridColumn> lstColumnas = new ArrayList<JAMGridColumn>();
	private List<JAMGridColumn> lstVisibles = new ArrayList<JAMGridColumn>();
	private boolean logMarcador = false;
	private JTable tblGrid;

	private AbstractTableModel objModelo = new AbstractTableModel() {
		private static final long serialVersionUID = 1L;

		public int getRowCount() {
			return objView == null ? 0 : objView.getRowCount();
		}

		public int getColumnCount() {
			return lstVisibles.size();
		}

		public String getColumnName(int c) {
			return lstVisibles.get(c).strHeader;
		}

		public Class<?> getColumnClass(int c) {
			return isMarca(c) ? Boolean.class : Object.class;
		}

		public Object getValueAt(int r, int c) {
			Object objValor = objView.getFila(r).values[lstVisibles.get(c).intIndice];
			if (isMarca(c)) return objValor instanceof Number && ((Number) objValor).intValue() != 0;
			return objValor;
		}

		public boolean isCellEditable(int r, int c) {
			return isMarca(c);
		}

		public void setValueAt(Object argValor, int r, int c) {
			try {
				if (objView.position(r)) objView.getRowset().updateInt(MARCA, Boolean.TRUE.equals(argValor) ? 1 : 0);
			} catch (SQLException e) { }
			fireTableCellUpdated(r, c);
		}
	};

	public JAMGrid() {
		super();
		tblGrid = new JTable(objModelo);
		tblGrid.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tblGrid.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		tblGrid.setDefaultRenderer(Object.class, new Formato());
		setViewportView(tblGrid);
	}

	JTable getTable() {
		return tblGrid;
	}

	private boolean isMarca(int c) {
		return logMarcador && lstVisibles.get(c).strNombre.equalsIgnoreCase(MARCA);
	}

	public void setSortedView(JAMSortedView argView) {
		objView = argView;
		lstColumnas.clear();
		JAMRowSet rstDatos = argView.getRowset();
		for (int i = 1; i <= rstDatos.getColumnCount(); i++) {
			int intTipo = rstDatos.getColumnType(i);
			boolean logDecimal = intTipo == Types.DOUBLE || intTipo == Types.FLOAT || intTipo == Types.REAL
					|| intTipo == Types.NUMERIC || intTipo == Types.DECIMAL;
			lstColumnas.add(new JAMGridColumn(this, i - 1, rstDatos.getColumnName(i), logDecimal, JAMLibKernel.getDecimalesDefault()));
		}
		doColumnas();
	}

	/** Rehace las columnas visibles de la tabla con sus titulos y anchos. */
	void doColumnas() {
		lstVisibles.clear();
		for (JAMGridColumn objColumna : lstColumnas)
			if (objColumna.logVisible) lstVisibles.add(objColumna);
		objModelo.fireTableStructureChanged();
		for (int c = 0; c < lstVisibles.size(); c++)
			tblGrid.getColumnModel().getColumn(c).setPreferredWidth(lstVisibles.get(c).intAncho);
	}

	public void setAllColumnsVisible(boolean argVisible) {
		for (JAMGridColumn objColumna : lstColumnas)
			objColumna.logVisible = argVisible;
		doColumnas();
	}

	public JAMGridColumn getColumn(String argNombre) {
		for (JAMGridColumn objColumna : lstColumnas)
			if (objColumna.strNombre.equalsIgnoreCase(argNombre)) return objColumna;
		throw new IllegalArgumentException("La grilla no tiene la columna " + argNombre);
	}

	/** Ancho de la columna; una columna que la grilla no tiene se ignora. */
	public void adjustcolumnWidht(String argNombre, int argAncho) {
		for (JAMGridColumn objColumna : lstColumnas)
			if (objColumna.strNombre.equalsIgnoreCase(argNombre)) {
				objColumna.intAncho = argAncho;
				doColumnas();
			}
	}

	public void addSortKey(String argColumna) throws SQLException {
		objView.addSortKey(argColumna);
		SearchForNewRecords();
	}

	/** El rowset de la grilla con el cursor en la fila elegida (si hay); null sin vista. */
	public JAMRowSet getRowset() {
		if (objView == null) return null;
		positionSelected();
		return objView.getRowset();
	}

	/** Deja el cursor del rowset en la fila elegida; false si no hay fila elegida en el rowset. */
	boolean positionSelected() {
		int intFila = tblGrid.getSelectedRow();
		return intFila >= 0 && intFila < objView.getRowCount() && objView.position(intFila);
	}

	/** Filas no borradas del rowset. */
	public int getRowCountReal() {
		return objView == null ? 0 : (int) objView.getRowset().getRowcount();
	}

	public void setSelectionRow(int argFila, int argColumna) {
		if (argFila >= 0 && argFila < tblGrid.getRowCount())
			tblGrid.changeSelection(argFila, Math.min(argColumna, Math.max(tblGrid.getColumnCount() - 1, 0)), false, false);
	}

	/** Vuelve a leer el rowset (filas agregadas o borradas); la fila elegida sigue elegida si sigue estando. */
	public void SearchForNewRecords() {
		if (objView == null) return;
		int intFila = tblGrid.getSelectedRow();
		JAMRowSet.Row objElegida = intFila >= 0 && intFila < objView.getRowCount() ? objView.getFila(intFila) : null;
		objView.refresh();
		objModelo.fireTableDataChanged();
		intFila = objElegida == null ? -1 : objView.indexOf(objElegida);
		if (intFila >= 0) tblGrid.setRowSelectionInterval(intFila, intFila);
	}

	/** Elige la primera fila de la vista que no esta en la lista dada (una fila nueva). */
	void setSelectionNueva(List<JAMRowSet.Row> argAnteriores) {
		for (int i = 0; objView != null && i < objView.getRowCount(); i++)
			if (!argAnteriores.contains(objView.getFila(i))) {
				setSelectionRow(i, 0);
				return;
			}
	}

	/** Las filas que muestra la vista. */
	List<JAMRowSet.Row> getFilas() {
		List<JAMRowSet.Row> lstFilas = new ArrayList<JAMRowSet.Row>();
		for (int i = 0; objView != null && i < objView.getRowCount(); i++)
			lstFilas.add(objView.getFila(i));
		return lstFilas;
	}

	public void setMarcador(boolean argMarcador) {
		logMarcador = argMarcador;
		objModelo.fireTableDataChanged();
	}

	/** Destilda todas las filas (MARCA = 0). */
	public void setClearMarcadores() {
		if (objView == null) return;
		JAMRowSet rstDatos = objView.getRowset();
		try {
			rstDatos.beforeFirst();
			while (rstDatos.next())
				if (rstDatos.getInt(MARCA) != 0) rstDatos.updateInt(MARCA, 0);
		} catch (SQLException e) { }
		rstDatos.beforeFirst();
		objModelo.fireTableDataChanged();
	}

	public void setEnabled(boolean argEnabled) {
		super.setEnabled(argEnabled);
		tblGrid.setEnabled(argEnabled);
	}

	/** Muestra numeros con los decimales de su columna y fechas como dia/mes/anio. */
	private class Formato extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			JAMGridColumn objColumna = lstVisibles.get(column);
			Object objTexto = value;
			setHorizontalAlignment(value instanceof Number ? JLabel.RIGHT : JLabel.LEFT);
			if (value instanceof Number && objColumna.logDecimal) {
				DecimalFormat objFormato = new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.US));
				objFormato.setMinimumFractionDigits(objColumna.intDecimales);
				objFormato.setMaximumFractionDigits(objColumna.intDecimales);
				objTexto = objFormato.format(value);
			} else if (value instanceof Date) {
				objTexto = new SimpleDateFormat("dd/MM/yyyy").format((Date) value);
			}
			return super.getTableCellRendererComponent(table, objTexto, isSelected, hasFocus, row, column);
		}
	}
}
