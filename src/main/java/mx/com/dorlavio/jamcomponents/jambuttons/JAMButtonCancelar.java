/*
 * Plain Swing button whose only customization is its fixed "Cancelar" label.
 */
package mx.com.dorlavio.jamcomponents.jambuttons;

import javax.swing.JButton;

public class JAMButtonCancelar extends JButton {

	private static final long serialVersionUID = 1L;

	public JAMButtonCancelar() {
		super("Cancelar");
	}
}
