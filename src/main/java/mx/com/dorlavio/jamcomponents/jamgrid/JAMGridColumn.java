package mx.com.dorlavio.jamcomponents.jamgrid;

/** Una columna de JAMGrid: la columna del rowset con su titulo, visibilidad, ancho y decimales. */
public class JAMGridColumn {

	private JAMGrid grdGrid;
	final int intIndice;
	final String strNombre;
	boolean logDecimal;
	String strHeader;
	boolean logVisible = true;
	int intAncho = 75;
	int intDecimales;

	JAMGridColumn(JAMGrid argGrid, int argIndice, String argNombre, boolean argDecimal, int argDecimales) {
		grdGrid = argGrid;
		intIndice = argIndice;
		strNombre = argNombre;
		strHeader = argNombre;
		logDecimal = argDecimal;
		intDecimales = argDecimales;
	}

	public void setHeader(String argHeader) {
		strHeader = argHeader;
		grdGrid.doColumnas();
	}

	public void setVisible(boolean argVisible) {
		logVisible = argVisible;
		grdGrid.doColumnas();
	}

	/** Decimales con que se muestran los numeros de la columna. */
	public void setDecimales(int argDecimales) {
		intDecimales = argDecimales;
		logDecimal = true;
		grdGrid.repaint();
	}
}
