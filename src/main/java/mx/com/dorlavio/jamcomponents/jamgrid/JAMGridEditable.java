package mx.com.dorlavio.jamcomponents.jamgrid;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;

import mx.com.dorlavio.jamcomponents.events.JAMGridEditablePressedEvent;
import mx.com.dorlavio.jamcomponents.events.JAMGridEditablePressedListener;
import mx.com.dorlavio.jamsrv.JAMRowSet;

/**
 * Grilla con un panel de edicion y los botones Alta, Modifica, Graba, Cancela y Borra.
 * Navegando: elegir una fila o Modifica la muestra (evento 1); Alta prepara una fila nueva
 * (evento 0). Editando, la grilla queda fija hasta que Graba (evento 2; getAlta() dice si es
 * nueva; tras un alta queda elegida la fila nueva) o Cancela vuelven a navegar. Un listener que
 * llama setCancela(true) deshace el boton.
 * Borra quita del rowset la fila elegida si setAllowDelete(true).
 */
public class JAMGridEditable extends JPanel {

	private static final long serialVersionUID = 1L;
	public static final int BTO_ALTA = 0;
	public static final int BTO_MODIFICA = 1;
	public static final int BTO_GRABA = 2;
	public static final int BTO_CANCELA = 3;
	public static final int BTO_BORRA = 4;
	private static final String[] CAPTIONS = { "Alta", "Modifica", "Graba", "Cancela", "Borra" };

	private JAMGrid grdGrid = new JAMGrid();
	private JButton[] arrBotones = new JButton[CAPTIONS.length];
	private Vector<JAMGridEditablePressedListener> listeners = new Vector<JAMGridEditablePressedListener>();
	private boolean logEditando = false;
	private boolean logAlta = false;
	private boolean logAllowDelete = false;
	private boolean logEnabled = true;

	public JAMGridEditable() {
		this(null, null);
	}

	public JAMGridEditable(JPanel argPanelEdicion, JButton[] argBotonesExtra) {
		super(new BorderLayout(5, 5));
		JPanel pnlBotones = new JPanel(new GridLayout(0, 1, 5, 5));
		for (int i = 0; i < CAPTIONS.length; i++) {
			final int intBoton = i;
			arrBotones[i] = new JButton(CAPTIONS[i]);
			arrBotones[i].addActionListener(e -> doBoton(intBoton));
			pnlBotones.add(arrBotones[i]);
		}
		if (argBotonesExtra != null)
			for (JButton objBoton : argBotonesExtra)
				pnlBotones.add(objBoton);
		JPanel pnlEste = new JPanel(new BorderLayout());
		pnlEste.add(pnlBotones, BorderLayout.NORTH);
		if (argPanelEdicion != null) add(argPanelEdicion, BorderLayout.NORTH);
		add(grdGrid, BorderLayout.CENTER);
		add(pnlEste, BorderLayout.EAST);
		grdGrid.getTable().getSelectionModel().addListSelectionListener(e -> {
			if (e.getValueIsAdjusting()) return;
			doEstado();
			if (!logEditando && grdGrid.getTable().getSelectedRow() >= 0) notifyEvent(1, false);
		});
		doEstado();
	}

	public JAMGrid getJAMGrid() {
		return grdGrid;
	}

	public void setAllowDelete(boolean argAllow) {
		logAllowDelete = argAllow;
		doEstado();
	}

	public void setEnabled(boolean argEnabled) {
		super.setEnabled(argEnabled);
		logEnabled = argEnabled;
		doEstado();
	}

	/** Presiona el boton n: 0 Alta, 1 Modifica, 2 Graba, 3 Cancela, 4 Borra. */
	public void setEmulaEventos(int argBoton) {
		arrBotones[argBoton].doClick(0);
	}

	public synchronized void addJAMGridEditableListener(JAMGridEditablePressedListener argListener) {
		listeners.addElement(argListener);
	}

	public synchronized void removeJAMGridEditableListener(JAMGridEditablePressedListener argListener) {
		listeners.removeElement(argListener);
	}

	/** Avisa a los listeners; true si ninguno cancelo. */
	protected boolean notifyEvent(int argTipo, boolean argAlta) {
		JAMGridEditablePressedEvent e = new JAMGridEditablePressedEvent(this, argTipo, argAlta);
		Vector<JAMGridEditablePressedListener> l;
		synchronized (this) { l = new Vector<JAMGridEditablePressedListener>(listeners); }
		for (JAMGridEditablePressedListener objListener : l)
			objListener.eventJAMGridEditable(e);
		return !e.getCancela();
	}

	private void doBoton(int argBoton) {
		boolean logFila = grdGrid.getTable().getSelectedRow() >= 0;
		switch (argBoton) {
		case BTO_ALTA:
			if (notifyEvent(0, true)) setEditando(true, true);
			break;
		case BTO_MODIFICA:
			if (logFila && notifyEvent(1, false)) setEditando(true, false);
			break;
		case BTO_GRABA:
			List<JAMRowSet.Row> lstAntes = grdGrid.getFilas();
			boolean logNueva = logAlta;
			if (!notifyEvent(2, logAlta)) break;
			setEditando(false, false);
			if (logNueva) {
				grdGrid.SearchForNewRecords();
				grdGrid.setSelectionNueva(lstAntes);
			}
			break;
		case BTO_CANCELA:
			setEditando(false, false);
			if (logFila) notifyEvent(1, false);
			break;
		case BTO_BORRA:
			if (logFila) doBorra();
			break;
		}
	}

	private void doBorra() {
		int intFila = grdGrid.getTable().getSelectedRow();
		try {
			if (grdGrid.positionSelected()) grdGrid.getRowset().deleteRow();
		} catch (SQLException e) { }
		grdGrid.SearchForNewRecords();
		grdGrid.setSelectionRow(Math.min(intFila, grdGrid.getTable().getRowCount() - 1), 0);
	}

	private void setEditando(boolean argEditando, boolean argAlta) {
		logEditando = argEditando;
		logAlta = argAlta;
		doEstado();
	}

	/** Habilita los botones y la grilla segun se navegue o se edite. */
	private void doEstado() {
		arrBotones[BTO_ALTA].setEnabled(logEnabled && !logEditando);
		boolean logFila = grdGrid.getTable().getSelectedRow() >= 0;
		arrBotones[BTO_MODIFICA].setEnabled(logEnabled && !logEditando && logFila);
		arrBotones[BTO_GRABA].setEnabled(logEnabled && logEditando);
		arrBotones[BTO_CANCELA].setEnabled(logEnabled && logEditando);
		arrBotones[BTO_BORRA].setEnabled(logEnabled && !logEditando && logFila && logAllowDelete);
		grdGrid.setEnabled(logEnabled && !logEditando);
	}
}
