package mx.com.dorlavio.jamcomponents.visual;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * Etiqueta de los paneles. setIconInput(n) con n distinto de 0 le pone delante un icono pequenio
 * que indica que la etiqueta acompania un dato a ingresar.
 */
public class JAMLabel extends JLabel {

	private static final long serialVersionUID = 1L;

	/** Icono de dato a ingresar: una flecha pequenia que apunta al campo. */
	private static final Icon ICON_INPUT = new Icon() {
		public void paintIcon(Component c, Graphics g, int x, int y) {
			g.setColor(new Color(70, 110, 170));
			g.fillPolygon(new int[] { x + 2, x + 8, x + 2 }, new int[] { y + 1, y + 5, y + 9 }, 3);
		}
		public int getIconWidth() { return 10; }
		public int getIconHeight() { return 10; }
	};

	public JAMLabel() {
		super();
	}

	public JAMLabel(int argIconInput) {
		super();
		setIconInput(argIconInput);
	}

	public void setIconInput(int argIconInput) {
		setIcon(argIconInput == 0 ? null : ICON_INPUT);
	}

	public void setJamForeground(Color argColor) {
		setForeground(argColor);
	}
}
