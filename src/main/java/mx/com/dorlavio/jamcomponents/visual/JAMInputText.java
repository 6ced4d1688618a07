/*
 * Caps a text field at a maximum length through a DocumentFilter. When touch-screen mode is on, a
 * click shows an on-screen keypad dialog just below the field. The dialog is built on first use
 * and reused after that. Its keys edit the document through the same filter, and its Enter hides
 * the dialog and hands a synthetic Enter key press to the field's key listeners.
 */
package mx.com.dorlavio.jamcomponents.visual;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

/**
 * Campo de texto con un largo maximo. Con setTouchScreen(true) un clic abre un teclado en pantalla
 * (de la ventana contenedora) cuyas teclas escriben en el campo y cuyo Enter actua como la tecla
 * Enter: los key listeners del campo reciben el keyPressed de VK_ENTER. El teclado se cierra con
 * su Enter o cuando el campo pierde el foco.
 */
public class JAMInputText extends JTextField {

	private static final long serialVersionUID = 1L;
	private static final String[] TECLAS = { "7", "8", "9", "4", "5", "6", "1", "2", "3", "+", "0", "-", ".", "Borra", "Limpia" };

	private Frame objContenedor = null;
	private boolean logTouchScreen = false;
	private JDialog dlgTeclado = null;

	public JAMInputText(final int argMaxLength) {
		super();
		((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
			public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
				// Plain inserts go through replace with a length of zero, so both paths share one
				// length check.
				replace(fb, offset, 0, text, attr);
			}
			public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
				// Room left is the limit minus what remains once the replaced span is removed.
				// With a limit of 10, 8 characters present and 2 of them selected, room is 4, and
				// pasting six characters keeps the first four. A negative room inserts nothing but
				// still removes the selection.
				int intLibre = argMaxLength - (fb.getDocument().getLength() - length);
				if (text != null && text.length() > intLibre) text = text.substring(0, Math.max(intLibre, 0));
				fb.replace(offset, length, text, attrs);
			}
		});
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// The keypad opens only while touch mode is on and the field accepts edits.
				if (logTouchScreen && isEnabled() && isEditable()) showTeclado();
			}
		});
		addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if (dlgTeclado != null) dlgTeclado.setVisible(false);
			}
		});
	}

	/** La ventana duenia del teclado en pantalla. */
	public void setContenedor(Frame argFrame) {
		objContenedor = argFrame;
	}

	public void setTouchScreen(boolean argTouch) {
		logTouchScreen = argTouch;
	}

	private void showTeclado() {
		if (dlgTeclado == null) {
			// The dialog belongs to the frame given to setContenedor or, without one, to the
			// window that holds the field.
			Window objDuenio = objContenedor != null ? objContenedor : SwingUtilities.getWindowAncestor(this);
			dlgTeclado = new JDialog(objDuenio);
			dlgTeclado.setTitle("Teclado");
			JPanel pnlTeclas = new JPanel(new GridLayout(5, 3, 3, 3));
			for (final String strTecla : TECLAS) {
				JButton btoTecla = new JButton(strTecla);
				// The key buttons and the dialog window are both unfocusable, so pressing a key
				// leaves focus in the field. Otherwise focusLost would hide the keypad on the
				// first press.
				btoTecla.setFocusable(false);
				btoTecla.addActionListener(e -> doTecla(strTecla));
				pnlTeclas.add(btoTecla);
			}
			JButton btoEnter = new JButton("Enter");
			btoEnter.setFocusable(false);
			btoEnter.addActionListener(e -> doEnter());
			JPanel pnlTeclado = new JPanel(new BorderLayout(3, 3));
			pnlTeclado.add(pnlTeclas, BorderLayout.CENTER);
			pnlTeclado.add(btoEnter, BorderLayout.SOUTH);
			dlgTeclado.setContentPane(pnlTeclado);
			dlgTeclado.setFocusableWindowState(false);
			dlgTeclado.pack();
		}
		Point objPos = getLocationOnScreen();
		dlgTeclado.setLocation(objPos.x, objPos.y + getHeight());
		dlgTeclado.setVisible(true);
	}

	private void doTecla(String strTecla) {
		Document objDoc = getDocument();
		try {
			// Limpia clears the field and Borra deletes the last character. Any other key is
			// appended at the end, not at the caret, and passes through the length filter.
			if (strTecla.equals("Limpia")) setText("");
			else if (strTecla.equals("Borra")) {
				if (objDoc.getLength() > 0) objDoc.remove(objDoc.getLength() - 1, 1);
			}
			else objDoc.insertString(objDoc.getLength(), strTecla, null);
		} catch (BadLocationException e) { }
	}

	private void doEnter() {
		dlgTeclado.setVisible(false);
		// keyPressed is called directly on each KeyListener, outside the event queue. keyTyped,
		// keyReleased and the field's own Enter action binding therefore never see this event.
		KeyEvent objEnter = new KeyEvent(this, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n');
		for (KeyListener objListener : getKeyListeners())
			objListener.keyPressed(objEnter);
	}
}
