package mx.com.dorlavio.jamcomponents.jambuttons;

import java.awt.Insets;

import javax.swing.JButton;

import mx.com.dorlavio.jamcomponents.JAMLibKernel;
import mx.com.dorlavio.jamcomponents.jamform.JAMForm;
import mx.com.dorlavio.jamsrv.JAMUtil;

/**
 * Boton pequenio que abre en el escritorio la pantalla que el programa anfitrion registro en
 * JAMLibKernel para el numero de acceso (los catalogos son del anfitrion).
 */
public class JAMButtonAcceso extends JButton {

	private static final long serialVersionUID = 1L;
	private JAMForm objForm;
	private int intAcceso;

	public JAMButtonAcceso(JAMForm argForm, int argAcceso) {
		super("...");
		objForm = argForm;
		intAcceso = argAcceso;
		setMargin(new Insets(0, 0, 0, 0));
		setToolTipText("Abrir catalogo");
		addActionListener(e -> doAcceso());
	}

	private void doAcceso() {
		JAMForm objPantalla = JAMLibKernel.getAcceso(intAcceso);
		if (objPantalla == null) {
			JAMUtil.showDialog("No hay pantalla registrada para el acceso " + intAcceso, objForm);
			return;
		}
		JAMLibKernel.JAMFormCall(objPantalla, false);
	}
}
