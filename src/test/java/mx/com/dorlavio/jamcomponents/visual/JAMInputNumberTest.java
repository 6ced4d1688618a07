/*
 * Checks that JAMInputNumber formats a value with grouping and its decimals, reads it back
 * rounded, refuses text that is not a number and treats empty text as 0, and that JAMInputText
 * cuts text at its width.
 */
package mx.com.dorlavio.jamcomponents.visual;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class JAMInputNumberTest {

	@Test
	void numberRoundTripsThroughItsDecimalsAndTakesOnlyNumbers() {
		JAMInputNumber txt = new JAMInputNumber(12, JAMInputNumber.JAMDBL);
		txt.setNumber(0.4, 2);
		assertEquals("0.40", txt.getText());
		assertEquals(0.4, txt.getNumber());
		// -1234.565 at two decimals shows as -1,234.57 and is read back as -1234.57.
		txt.setNumber(-1234.565, 2);
		assertEquals("-1,234.57", txt.getText());
		assertEquals(-1234.57, txt.getNumber());
		txt.setText("12a");
		assertEquals("-1,234.57", txt.getText(), "not a number: refused");
		txt.setText("");
		assertEquals(0, txt.getNumber());

		JAMInputText txtCorto = new JAMInputText(4);
		txtCorto.setText("123456");
		assertEquals("1234", txtCorto.getText());
	}
}
