package mx.com.dorlavio.jamsrv;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;

import mx.com.dorlavio.jamdb.JAMClienteDB;

/**
 * Utilerias comunes: layouts, mensajes, vectores, textos, numeros y rowsets.
 */
public class JAMUtil {

	public static BorderLayout JAMBorderLayout(int argHgap, int argVgap) {
		return new BorderLayout(argHgap, argVgap);
	}

	public static GridLayout JAMGridLayout(int argRows, int argCols, int argHgap, int argVgap) {
		return new GridLayout(argRows, argCols, argHgap, argVgap);
	}

	public static String getCrlf() {
		return System.lineSeparator();
	}

	public static void showDialog(String argMensaje) {
		showDialog(argMensaje, null);
	}

	/** Mensaje de error; sin pantalla (headless) se escribe en System.err. */
	public static void showDialog(String argMensaje, Component argParent) {
		doMensaje(argMensaje, argParent, JOptionPane.ERROR_MESSAGE);
	}

	public static void showDialogInf(String argMensaje) {
		showDialogInf(argMensaje, null);
	}

	/** Mensaje informativo; sin pantalla (headless) se escribe en System.err. */
	public static void showDialogInf(String argMensaje, Component argParent) {
		doMensaje(argMensaje, argParent, JOptionPane.INFORMATION_MESSAGE);
	}

	private static void doMensaje(String argMensaje, Component argParent, int argTipo) {
		if (GraphicsEnvironment.isHeadless()) {
			System.err.println(argMensaje);
		} else {
			JOptionPane.showMessageDialog(argParent, argMensaje, "Mensaje", argTipo);
		}
	}

	/** Centra una ventana en la pantalla, o una JInternalFrame en su escritorio (o la pantalla). */
	public static void setCentraDialog(Component argDialog) {
		Dimension area;
		if (argDialog instanceof JInternalFrame && ((JInternalFrame) argDialog).getDesktopPane() != null) {
			area = ((JInternalFrame) argDialog).getDesktopPane().getSize();
		} else if (GraphicsEnvironment.isHeadless()) {
			return;
		} else {
			area = Toolkit.getDefaultToolkit().getScreenSize();
		}
		Dimension size = argDialog.getSize();
		argDialog.setLocation(Math.max(0, (area.width - size.width) / 2), Math.max(0, (area.height - size.height) / 2));
	}

	/** Posicion del valor en el vector, -1 si no esta. */
	public static int JAMFindVector(Vector argVector, int argValor) {
		for (int i = 0; i < argVector.size(); i++)
			if (argVector.get(i) instanceof Number && ((Number) argVector.get(i)).intValue() == argValor) return i;
		return -1;
	}

	/** Posicion del texto en el vector, -1 si no esta. */
	public static int JAMFindVector(Vector argVector, String argValor) {
		for (int i = 0; i < argVector.size(); i++)
			if (argVector.get(i) != null && argVector.get(i).toString().equals(argValor)) return i;
		return -1;
	}

	public static String JAMConvNullStr(String argValor) {
		return argValor == null ? "" : argValor;
	}

	/** Rellena a la izquierda con el caracter hasta el ancho, p.ej. ("42", "0", 8) da "00000042". */
	public static String JAMRefill(String argValor, String argRelleno, int argAncho) {
		StringBuilder sb = new StringBuilder(argValor);
		while (sb.length() < argAncho) sb.insert(0, argRelleno);
		return sb.toString();
	}

	/** Ejecuta un programa con sus argumentos. */
	public static void JAMRuntime(String[] argComando) throws IOException {
		Runtime.getRuntime().exec(argComando);
	}

	/** Redondea a los decimales indicados. */
	public static double setFormatInCeroResultFraccion(double argValor, int argDecimales) {
		return BigDecimal.valueOf(argValor).setScale(argDecimales, RoundingMode.HALF_UP).doubleValue();
	}

	/** El texto anterior al primer separador, o el texto entero si no lo tiene. */
	public static String JAMFindeStr(String argTexto, boolean argFlag, String argSeparador) {
		int intPosi = argTexto.indexOf(argSeparador);
		return intPosi == -1 ? argTexto : argTexto.substring(0, intPosi);
	}

	/**
	 * Ejecuta la consulta para obtener un rowset vacio con esa forma y le agrega, como filas
	 * nuevas, las filas de ambos rowsets.
	 */
	public static JAMRowSet JAMMergeRowSets(String argSql, JAMRowSet argRst1, JAMRowSet argRst2) throws SQLException {
		JAMRowSet rstReto = JAMClienteDB.getRowSets(new String[] { argSql })[0];
		for (JAMRowSet rst : new JAMRowSet[] { argRst1, argRst2 }) {
			rst.beforeFirst();
			while (rst.next()) rstReto.addRowFrom(rst);
		}
		rstReto.beforeFirst();
		return rstReto;
	}
}
