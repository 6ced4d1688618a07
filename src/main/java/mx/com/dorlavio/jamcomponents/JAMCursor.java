package mx.com.dorlavio.jamcomponents;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Window;

import javax.swing.SwingUtilities;

/** Cursor de espera sobre la ventana de un componente, y de vuelta al normal. */
public class JAMCursor {

	public static void setCursorOn(Component argComponent) {
		getTarget(argComponent).setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	public static void setCursorOff(Component argComponent) {
		getTarget(argComponent).setCursor(Cursor.getDefaultCursor());
	}

	private static Component getTarget(Component argComponent) {
		Window objWindow = SwingUtilities.getWindowAncestor(argComponent);
		return objWindow != null ? objWindow : argComponent;
	}
}
