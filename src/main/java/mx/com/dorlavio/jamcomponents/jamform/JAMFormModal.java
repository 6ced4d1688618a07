package mx.com.dorlavio.jamcomponents.jamform;

/** Pantalla que se muestra modal y recuerda si el usuario acepto. */
public class JAMFormModal extends JAMForm {

	private static final long serialVersionUID = 1L;
	private boolean logAcepta = false;

	public JAMFormModal() {
		super();
		setMaximizable(false);
		setIconifiable(false);
	}

	public void setAcepta(boolean argAcepta) {
		logAcepta = argAcepta;
	}

	public boolean getAcepta() {
		return logAcepta;
	}
}
