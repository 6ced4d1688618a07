/*
 * Tests the bank-balance panel against rows the constructor inserts. A month with a stored row
 * shows its opening, debit, credit and closing amounts with thousands separators and two decimals,
 * so 1500.5 shows as "1,500.50". A month without a stored row shows zeros, or carries the last
 * stored closing balance.
 */
package mx.com.dorlavio.jamsigueconta;

import static mx.com.dorlavio.jamsigueconta.MsgPoli09CalculoTest.ins;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class MsgPoli04SaldoBancosTest {

	/**
	 * Reads the text field at index 1 of each of the panel's first four child containers, so it
	 * breaks if the panel's component order changes.
	 */
	static List<String> saldos(MsgPoli04SaldoBancos p) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < 4; i++) l.add(((JTextField) ((Container) p.getComponent(i)).getComponent(1)).getText());
		return l;
	}

	int empresa, banco = 77, mov;

	MsgPoli04SaldoBancosTest() throws Exception {
		// JUnit builds a new instance for each test, so each test gets its own company and the
		// fixed bank 77 never clashes between tests.
		empresa = ins("insert into SOCSYST01 (ENTIDAD) values ('Bancos') returning ID_SOCSYST01");
		ins("insert into MSGPOLI03_SALDOS_BANCOS (RELA_SOCSYST01, RELA_SICCONT02_BANCO, MSGPOLI03_ANO, MSGPOLI03_MES,"
				+ " MSGPOLI03_SALDOINI, MSGPOLI03_DEBE, MSGPOLI03_HABER, MSGPOLI03_SALDOFIN) values (?, ?, 2024, 3, 1500.5, 250, 100.25, 1650.25)"
				+ " returning ID_MSGPOLI03", empresa, banco);
		mov = ins("insert into MSGPOLI04_MOV_BANCOS (RELA_SOCSYST01, RELA_SICCONT02_BANCO, MSGPOLI04_IMPORTE) values (?, ?, 250)"
				+ " returning ID_MSGPOLI04", empresa, banco);
	}

	@Test
	void muestraLosSaldosDeUnMes() throws Exception {
		MsgPoli04SaldoBancos p = new MsgPoli04SaldoBancos();
		p.doStartUp(empresa, mov, banco, 2024, 3);
		assertEquals(List.of("1,500.50", "250.00", "100.25", "1,650.25"), saldos(p));
		assertEquals(250, p.getMsgPoli04Importe());
		p.setCeros();
		assertEquals(List.of("0.00", "0.00", "0.00", "0.00"), saldos(p));
	}

	@Test
	void unMesSinSaldoArrastraElUltimo() throws Exception {
		MsgPoli04SaldoBancos p = new MsgPoli04SaldoBancos(true);
		p.doStartUp(empresa, mov, banco + 1, 2024, 5);
		assertEquals(List.of("0.00", "0.00", "0.00", "0.00"), saldos(p));
		assertEquals(0, p.getMsgPoli04Importe());
		p.doStartUp(empresa, mov, banco, 2024, 5);
		// May has no stored row, so March's closing balance of 1650.25 becomes both the opening
		// and the closing, with zero debit and credit.
		assertEquals(List.of("1,650.25", "0.00", "0.00", "1,650.25"), saldos(p));
	}
}
