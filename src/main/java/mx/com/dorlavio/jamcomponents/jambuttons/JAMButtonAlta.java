/*
 * Plain Swing button preset with the fixed label "Alta", nothing more.
 */
package mx.com.dorlavio.jamcomponents.jambuttons;

import javax.swing.JButton;

public class JAMButtonAlta extends JButton {

	private static final long serialVersionUID = 1L;

	public JAMButtonAlta() {
		super("Alta");
	}
}
