/*
 * Compact "Ve" button with zero margins and a magnifier icon painted in code rather than loaded
 * from an image.
 */
package mx.com.dorlavio.jamcomponents.jambuttons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JButton;

/** Boton "Ve" (ver los datos); su lupa lo identifica aunque se le quite el texto. */
public class JAMButtonVe extends JButton {

	private static final long serialVersionUID = 1L;

	public JAMButtonVe() {
		super("Ve", new Icon() {
			public void paintIcon(Component c, Graphics g, int x, int y) {
				// The icon's color follows the button's enabled state, so it turns gray when
				// disabled.
				g.setColor(c.isEnabled() ? new Color(40, 70, 120) : Color.GRAY);
				// A 7x7 circle inset by 1, plus two parallel diagonals for a thicker handle, fits
				// inside the 12x12 icon box.
				g.drawOval(x + 1, y + 1, 7, 7);
				g.drawLine(x + 7, y + 7, x + 10, y + 10);
				g.drawLine(x + 8, y + 7, x + 11, y + 10);
			}
			public int getIconWidth() { return 12; }
			public int getIconHeight() { return 12; }
		});
		setToolTipText("Ver datos");
		setMargin(new Insets(0, 0, 0, 0));
	}
}
