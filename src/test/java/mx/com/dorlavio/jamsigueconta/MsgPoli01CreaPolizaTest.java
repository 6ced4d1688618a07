/*
 * Tests MsgPoli01CreaPoliza, which builds an accounting entry in memory as a header row set and a
 * line row set. It checks that debits and credits balance, writes the entry and reads it back from
 * the database. Each test starts a new entry through nueva and adds lines with setCtaPoliza. It
 * then checks validation, the columns a line fills from entity and reference codes, editing a
 * stored entry, or merging two entries. catalogos runs once and sets the company and EUR ids that
 * all tests share.
 */
package mx.com.dorlavio.jamsigueconta;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import mx.com.dorlavio.jamdb.JAMClienteDB;
import mx.com.dorlavio.jamsrv.JAMRowSet;

class MsgPoli01CreaPolizaTest {

	/**
	 * Set once by catalogos.
	 */
	private static int empresa, eur;

	/**
	 * Binds the values by position and returns column 1 of the first row; the caller owns and
	 * closes the connection.
	 */
	private static int id(Connection con, String sql, Object... valores) throws Exception {
		try (PreparedStatement ps = con.prepareStatement(sql)) {
			for (int i = 0; i < valores.length; i++) ps.setObject(i + 1, valores[i]);
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				return rs.getInt(1);
			}
		}
	}

	/** A company with the poliza type DIARIO, the origin PRUEBA and the rates of MXN (1) and EUR (20.5). */
	@BeforeAll
	static void catalogos() throws Exception {
		String cat = "insert into SOCSYST10 (SOCSYST10_GRUPO, SOCSYST10_CODIGO) values (?, ?) returning ID_SOCSYST10";
		String cot = "insert into SICCONT04_COTIZACIONES (RELA_SOCSYST01, RELA_SOCSYST10, SICCONT04_COMPRA) values (?, ?, ?) returning ID_SICCONT04";
		try (Connection con = JAMClienteDB.getConnection()) {
			// All setup rows go through one connection, closed at the end of the block.
			empresa = id(con, "insert into SOCSYST01 (ENTIDAD) values (?) returning ID_SOCSYST01", "Polizas");
			// PRUEBA under group AC40 is the origin that setCatalogosFiltros looks up; its id ends
			// up in the header's RELA_SOCSYST10_ACCION.
			id(con, cat, "AC40", "PRUEBA");
			// DIARIO is created and registered as an entry type of this company.
			id(con, "insert into SOCSYST11_TIPOSPOLIZAS (RELA_SOCSYST01, RELA_SOCSYST10) values (?, ?) returning ID_SOCSYST11",
					empresa, id(con, cat, "TIPOSPOLIZAS", "DIARIO"));
			// MXN already exists and is looked up, so only its rate of 1 is added; EUR is created
			// with a rate of 20.5.
			id(con, cot, empresa, id(con, "select ID_SOCSYST10 from SOCSYST10 where SOCSYST10_GRUPO = ? and SOCSYST10_CODIGO = ?", "MONEDAS", "MXN"), 1);
			eur = id(con, cat, "MONEDAS", "EUR");
			id(con, cot, empresa, eur, 20.5);
		}
	}

	private static MsgPoli01CreaPoliza nueva(String concepto) {
		// Id 0 means a new entry, and setConceptoFecha answers -1 for it; for a loaded entry it
		// answers the entry id, as editarPolizaReemplazaSusLineas shows.
		MsgPoli01CreaPoliza p = new MsgPoli01CreaPoliza(empresa, 1, 2, 0);
		p.setCatalogosFiltros("PRUEBA", "DIARIO");
		assertEquals(-1, p.setConceptoFecha(concepto, new Date()));
		return p;
	}

	private static int cabecera(MsgPoli01CreaPoliza p) throws Exception {
		// After doWritePoliza the header row holds the generated ID_MSGPOLI01.
		p.getRstMsgPoli01().first();
		return p.getRstMsgPoli01().getInt("ID_MSGPOLI01");
	}

	/** Accounts, debits and credits of the lines, in order: "101:100.0/0.0 102:0.0/100.0". */
	private static String lineas(JAMRowSet rst) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Rewinds so every line is read, wherever the cursor was left.
		rst.beforeFirst();
		while (rst.next())
			sb.append(sb.length() == 0 ? "" : " ").append(rst.getInt("RELA_SICCONT02")).append(':')
					.append(rst.getDouble("MSGPOLI02_DEBE")).append('/').append(rst.getDouble("MSGPOLI02_HABER"));
		return sb.toString();
	}

	@Test
	void polizaCuadradaSeGrabaYSeLee() throws Exception {
		MsgPoli01CreaPoliza p = nueva("Venta de contado");
		// 86400000 ms is one day after the epoch, and the stored date must come back to the same
		// millisecond.
		assertTrue(p.setFecha(new Date(86400000L)));
		p.setCtaPoliza(MsgPoli01CreaPoliza.CARGO, 101, 116, null, null);
		p.setCtaPoliza(MsgPoli01CreaPoliza.ABONO, 102, 116, null, null);
		// 116 on each side balances, so the entry is valid and can be written.
		assertTrue(p.getValidPoliza());
		assertTrue(p.doWritePoliza());
		int id = cabecera(p);
		assertTrue(id > 0);

		// Passing p's row sets lets the reader reuse its catalogs; index 4 holds the entry types
		// and index 2 the origins, as the lookups below use them.
		MsgPoli01CreaPoliza leida = new MsgPoli01CreaPoliza(empresa, 1, 2, id, p.getRowSets());
		JAMRowSet cab = leida.getRstMsgPoli01();
		assertTrue(cab.first());
		assertEquals("Venta de contado", cab.getString("MSGPOLI01_DESCRIPCION"));
		assertEquals(86400000L, cab.getDateTime("MSGPOLI01_FCTA").getTime());
		assertEquals(empresa, cab.getInt("RELA_SOCSYST01"));
		assertEquals(p.getRowSets()[4].findID("SOCSYST10_CODIGO", "DIARIO", "ID_SOCSYST10"), cab.getInt("RELA_SOCSYST10"));
		assertEquals(p.getRowSets()[2].findID("SOCSYST10_CODIGO", "PRUEBA", "ID_SOCSYST10"), cab.getInt("RELA_SOCSYST10_ACCION"));
		// A 116 debit on 101 and a 116 credit on 102, each line pointing at the new header.
		assertEquals("101:116.0/0.0 102:0.0/116.0", lineas(leida.getRstMsgPoli02()));
		assertTrue(leida.getRstMsgPoli02().first());
		assertEquals(id, leida.getRstMsgPoli02().getInt("RELA_MSGPOLI01"));
	}

	@Test
	void diferenciaMenorAUnoVaALaCuentaDeAjusteYLaMayorSeRechaza() throws Exception {
		MsgPoli01CreaPoliza p = nueva("Ajuste al abono");
		// Debits of 100.40 against credits of 100 differ by 0.40, which is under 1, so a 0.40
		// credit on adjustment account 999 balances the entry.
		p.setCtaPoliza("0", 101, 100.40, null, null);
		p.setCtaPoliza("1", 102, 100, null, null);
		p.setCuentaDeAjuste(999);
		assertTrue(p.getValidPoliza());
		// The totals are the amounts entered, before the adjusting line.
		assertArrayEquals(new double[] { 100.40, 100 }, p.getImportesTotalCargoAbono());
		assertEquals("101:100.4/0.0 102:0.0/100.0 999:0.0/0.4", lineas(p.getRstMsgPoli02()));
		assertTrue(p.doWritePoliza());
		// The adjusting line is written and read back like the others.
		assertEquals("101:100.4/0.0 102:0.0/100.0 999:0.0/0.4",
				lineas(new MsgPoli01CreaPoliza(empresa, 1, 2, cabecera(p)).getRstMsgPoli02()));

		p = nueva("Ajuste al cargo");
		// Here credits exceed debits by 0.25, so 999 gets a 0.25 debit.
		p.setCtaPoliza("0", 101, 50, null, null);
		p.setCtaPoliza("1", 102, 50.25, null, null);
		p.setCuentaDeAjuste(999);
		assertTrue(p.getValidPoliza());
		assertEquals("101:50.0/0.0 102:0.0/50.25 999:0.25/0.0", lineas(p.getRstMsgPoli02()));

		p = nueva("Diferencia de un peso");
		// A difference of exactly 1 is not adjusted: the entry is invalid and all its lines are
		// dropped.
		p.setCtaPoliza("0", 101, 101, null, null);
		p.setCtaPoliza("1", 102, 100, null, null);
		p.setCuentaDeAjuste(999);
		assertFalse(p.getValidPoliza());
		assertEquals(0, p.getRstMsgPoli02().getRowcount());

		p = nueva("Sin cuenta de ajuste");
		// With no adjustment account, even 0.5 makes the entry invalid and clears the lines.
		p.setCtaPoliza("0", 101, 100.5, null, null);
		p.setCtaPoliza("1", 102, 100, null, null);
		assertFalse(p.getValidPoliza());
		assertEquals(0, p.getRstMsgPoli02().getRowcount());
	}

	@Test
	void importeNegativoSeRechaza() throws Exception {
		MsgPoli01CreaPoliza p = nueva("Negativo");
		// A negative amount answers -1 and adds no line.
		assertEquals(-1, p.setCtaPoliza("0", 101, -5, null, null));
		assertEquals(0, p.getRstMsgPoli02().getRowcount());
	}

	@Test
	void entidadesReferenciasYMonedaVanASusColumnas() throws Exception {
		MsgPoli01CreaPoliza p = nueva("Referencias");
		// Index 0 holds the reference codes and index 1 the entity codes; det is the line row set,
		// whose current row is read below as the line just added.
		JAMRowSet refes = p.getRowSets()[0], entis = p.getRowSets()[1], det = p.getRstMsgPoli02();
		String[] codigos = { "CLIENTE", "PROVEEDOR", "EMPLEADO", "OTROS" };
		String[] columnas = { "RELA_SICINGR01", "RELA_SICEGRE01", "RELA_SRHMAIN10", "RELA_SOCUSUA02" };
		for (int i = 0; i < codigos.length; i++) {
			// Each entity code sends its id (70, 71, 72 or 73) to one column and leaves the other
			// three at 0, e.g. PROVEEDOR with 71 fills only RELA_SICEGRE01. RELA_SOCSYST10_ARCO
			// holds the entity code's catalog id.
			p.setCtaPoliza("0", 101, 1, null, new String[] { codigos[i], "" + (70 + i) });
			for (String col : columnas)
				assertEquals(col.equals(columnas[i]) ? 70 + i : 0, det.getInt(col), codigos[i] + " " + col);
			assertEquals(entis.findID("SOCSYST10_CODIGO", codigos[i], "ID_SOCSYST10"), det.getInt("RELA_SOCSYST10_ARCO"));
		}
		// An entity code other than these four answers -1.
		assertEquals(-1, p.setCtaPoliza("0", 101, 1, null, new String[] { "SOCIO", "1" }));

		p.setMoneda(eur);
		// The first reference pair goes on the line itself, and the returned line id keys the
		// remaining pairs in getRstMsgPoli13. Lines in EUR take the 20.5 rate set in catalogos.
		int factura = p.setCtaPoliza("1", 102, 1, new String[][] { { "FACTVENT", "A-1" }, { "FACTCOMP", "F-9" },
				{ "CHEQUE", "CH-1" }, { "TBANCARIA", "T-2" } }, null);
		assertEquals(refes.findID("SOCSYST10_CODIGO", "FACTVENT", "ID_SOCSYST10"), det.getInt("RELA_SOCSYST10_REFE"));
		assertEquals("A-1", det.getString("MSGPOLI02_REFERENCIA"));
		assertEquals(eur, det.getInt("RELA_SOCSYST10_MONEDA"));
		assertEquals(20.5, det.getDouble("MSGPOLI02_COTIZA"));
		JAMRowSet r13 = p.getRstMsgPoli13(factura);
		StringBuilder sb = new StringBuilder();
		r13.beforeFirst();
		while (r13.next()) {
			assertEquals(factura, r13.getInt("RELA_MSGPOLI02"));
			sb.append(r13.getInt("RELA_SOCSYST10")).append('=').append(r13.getString("MSGPOLI13_REFERENCIA")).append(' ');
		}
		assertEquals(refes.findID("SOCSYST10_CODIGO", "FACTCOMP", "ID_SOCSYST10") + "=F-9 "
				+ refes.findID("SOCSYST10_CODIGO", "CHEQUE", "ID_SOCSYST10") + "=CH-1 "
				+ refes.findID("SOCSYST10_CODIGO", "TBANCARIA", "ID_SOCSYST10") + "=T-2 ", sb.toString());

		// Pairs with an empty code after TBANCARIA carry its bank data: 501 goes to
		// RELA_SICCONT02_BANCO and 9 to RELA_SOCSYST10_BANCO.
		r13 = p.getRstMsgPoli13(p.setCtaPoliza("1", 102, 1, new String[][] { { "TBANCARIA", "T-5" }, { "", "501" }, { "", "9" } }, null));
		assertTrue(r13.first());
		assertEquals(refes.findID("SOCSYST10_CODIGO", "TBANCARIA", "ID_SOCSYST10"), r13.getInt("RELA_SOCSYST10"));
		assertEquals("T-5 501 9", r13.getString("MSGPOLI13_REFERENCIA") + " " + r13.getInt("RELA_SICCONT02_BANCO") + " " + r13.getInt("RELA_SOCSYST10_BANCO"));
		// A CHEQUE with one extra pair fills only RELA_SICCONT02_BANCO and leaves the other column
		// null.
		r13 = p.getRstMsgPoli13(p.setCtaPoliza("1", 102, 1, new String[][] { { "CHEQUE", "CH-7" }, { "", "502" } }, null));
		assertTrue(r13.first());
		assertEquals("CH-7 502", r13.getString("MSGPOLI13_REFERENCIA") + " " + r13.getInt("RELA_SICCONT02_BANCO"));
		assertNull(r13.getObject("RELA_SOCSYST10_BANCO"));

		long antes = det.getRowcount();
		// A list with a REMISION code and CHEQUE twice is refused as a whole: the call answers -1
		// and adds no line.
		assertEquals(-1, p.setCtaPoliza("1", 102, 1, new String[][] { { "FACTVENT", "A-2" }, { "REMISION", "R-1" },
				{ "CHEQUE", "CH-1" }, { "CHEQUE", "CH-2" } }, null));
		assertEquals(antes, det.getRowcount());
	}

	@Test
	void editarPolizaReemplazaSusLineas() throws Exception {
		MsgPoli01CreaPoliza p = nueva("Compra");
		p.setCtaPoliza("0", 101, 10, null, null);
		p.setCtaPoliza("1", 102, 10, null, null);
		assertTrue(p.doWritePoliza());
		int id = cabecera(p);

		// Loading by id, setConceptoFecha answers that id and leaves the line set empty, so the
		// lines added next replace the stored ones when written.
		MsgPoli01CreaPoliza e = new MsgPoli01CreaPoliza(empresa, 1, 2, id);
		e.setCatalogosFiltros("PRUEBA", "DIARIO");
		assertEquals(id, e.setConceptoFecha("Compra corregida", new Date()));
		assertEquals(0, e.getRstMsgPoli02().getRowcount());
		e.setCtaPoliza("0", 201, 12, null, null);
		e.setCtaPoliza("1", 202, 12, null, null);
		assertTrue(e.getValidPoliza());
		assertTrue(e.doWritePoliza());

		MsgPoli01CreaPoliza leida = new MsgPoli01CreaPoliza(empresa, 1, 2, id);
		// There is still one header, now with the new description, and only the two new lines.
		assertEquals(1, leida.getRstMsgPoli01().getRowcount());
		assertTrue(leida.getRstMsgPoli01().first());
		assertEquals("Compra corregida", leida.getRstMsgPoli01().getString("MSGPOLI01_DESCRIPCION"));
		assertEquals("201:12.0/0.0 202:0.0/12.0", lineas(leida.getRstMsgPoli02()));
	}

	@Test
	void doMargerJuntaCabecerasYLineas() throws Exception {
		MsgPoli01CreaPoliza a = nueva("Primera");
		a.setCtaPoliza("0", 101, 10, null, null);
		a.setCtaPoliza("1", 102, 10, null, null);
		MsgPoli01CreaPoliza b = nueva("Segunda");
		b.setCtaPoliza("0", 103, 20, null, null);

		// The merge does not need b to balance, since b has only one debit. Headers stack in
		// order, a then b, and the lines are appended in the same order.
		JAMRowSet[] junta = new MsgPoli01CreaPoliza().doMarger(a, b);
		assertEquals(2, junta[0].getRowcount());
		assertTrue(junta[0].absolute(2));
		assertEquals("Segunda", junta[0].getString("MSGPOLI01_DESCRIPCION"));
		assertEquals("101:10.0/0.0 102:0.0/10.0 103:20.0/0.0", lineas(junta[1]));
	}
}
