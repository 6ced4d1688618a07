package mx.com.dorlavio.jamcomponents.visual;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Campo numerico alineado a la derecha que solo acepta un numero (signo, digitos, separador de
 * miles y punto decimal). setNumber(valor, decimales) lo muestra con esos decimales y getNumber()
 * devuelve el numero que se ve.
 */
public class JAMInputNumber extends JTextField {

	private static final long serialVersionUID = 1L;
	/** Tipo de numero con decimales. */
	public static final int JAMDBL = 1;

	private int intTipo;

	public JAMInputNumber(int argLength, int argTipo) {
		super(argLength);
		intTipo = argTipo;
		setHorizontalAlignment(RIGHT);
		((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
			public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
				replace(fb, offset, 0, text, attr);
			}
			public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
				String strActual = fb.getDocument().getText(0, fb.getDocument().getLength());
				String strNuevo = strActual.substring(0, offset) + (text == null ? "" : text) + strActual.substring(offset + length);
				if (strNuevo.matches(intTipo == JAMDBL ? "-?[0-9,]*\\.?[0-9]*" : "-?[0-9,]*"))
					fb.replace(offset, length, text, attrs);
			}
		});
	}

	public void setNumber(double argNumero, int argDecimales) {
		DecimalFormat objFormato = new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.US));
		objFormato.setMinimumFractionDigits(argDecimales);
		objFormato.setMaximumFractionDigits(argDecimales);
		setText(objFormato.format(BigDecimal.valueOf(argNumero).setScale(argDecimales, RoundingMode.HALF_UP)));
	}

	/** El numero que muestra el campo; 0 si esta vacio. */
	public double getNumber() {
		String strNumero = getText().replace(",", "");
		if (!strNumero.matches(".*[0-9].*")) return 0;
		return Double.parseDouble(strNumero);
	}
}
