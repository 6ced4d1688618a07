/*
 * Plain Swing button whose only customization is its fixed "Aceptar" label.
 */
package mx.com.dorlavio.jamcomponents.jambuttons;

import javax.swing.JButton;

public class JAMButtonAceptar extends JButton {

	private static final long serialVersionUID = 1L;

	public JAMButtonAceptar() {
		super("Aceptar");
	}
}
