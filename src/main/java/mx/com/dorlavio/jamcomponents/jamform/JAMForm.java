package mx.com.dorlavio.jamcomponents.jamform;

import java.util.Date;

import javax.swing.JInternalFrame;

import mx.com.dorlavio.jamcomponents.JAMLibKernel;
import mx.com.dorlavio.jamcomponents.visual.JAMLabel;
import mx.com.dorlavio.jamsrv.JAMUtil;

/** Pantalla del programa: una ventana interna que JAMLibKernel.JAMFormCall muestra en el escritorio. */
public class JAMForm extends JInternalFrame {

	private static final long serialVersionUID = 1L;

	public JAMForm() {
		super("", true, true, true, true);
	}

	/** Una etiqueta para los paneles de la pantalla. */
	public JAMLabel JAMLabel() {
		return new JAMLabel();
	}

	public void showDialog(String argMensaje) {
		JAMUtil.showDialog(argMensaje, this);
	}

	/** La fecha de trabajo. */
	public Date JAMFecha() {
		return JAMLibKernel.getFecha();
	}
}
