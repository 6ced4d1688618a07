/*
 * Drives the tax-calculation panel end to end against the database. Each test inserts its own
 * accounts and tax rules, sets a customer or supplier, an amount and ticked tax rows, runs the
 * calculation, and reads back the entry lines and totals. JUnit makes a new instance per test, so
 * the constructor gives each test a fresh company and filter, and rows from other tests never
 * match. The helpers reach into the panel's Swing tree to tick grid rows, and into its rowset to
 * list lines as sorted "account debit credit" strings, so the order of the lines never matters.
 */
package mx.com.dorlavio.jamsigueconta;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import mx.com.dorlavio.jamcomponents.jamgrid.JAMGrid;
import mx.com.dorlavio.jamdb.JAMClienteDB;
import mx.com.dorlavio.jamsigueconta.events.MsgPoli09CalculoPressedListenerAntes;
import mx.com.dorlavio.jamsrv.JAMRowSet;

class MsgPoli09CalculoTest {

	/**
	 * Binds the arguments to parameters 1..n and reads the first column of the first result row,
	 * so every statement passed in must end in a returning clause; the connection and statement
	 * close on return.
	 */
	static int ins(String sql, Object... v) throws Exception {
		try (Connection c = JAMClienteDB.getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < v.length; i++) ps.setObject(i + 1, v[i]);
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getInt(1);
		}
	}

	int empresa, filtro;

	/** A company of its own for each test, and a filter (kind of invoice). */
	MsgPoli09CalculoTest() throws Exception {
		empresa = ins("insert into SOCSYST01 (ENTIDAD) values ('Impuestos') returning ID_SOCSYST01");
		filtro = ins("insert into SOCSYST10 (SOCSYST10_GRUPO, SOCSYST10_FILTRO_DES) values ('FILTRO', 'General') returning ID_SOCSYST10");
	}

	/**
	 * Uses the same code as both the internal and the external account code, and returns the new
	 * account id.
	 */
	int cuenta(String codext) throws Exception {
		return ins("insert into SICCONT02 (RELA_SOCSYST01, SICCONT02_CODIGO, SICCONT02_CODEXT, SICCONT02_DESCRI)"
				+ " values (?, ?, ?, ?) returning ID_SICCONT02", empresa, codext, codext, "Cuenta " + codext);
	}

	/**
	 * The mode picks the SOCSYST10 row of group IMPUESTOS with that code through a subselect; the
	 * income account may be null, and the script may be null or a bracketed list.
	 */
	void impuesto(String modo, int filtro, int cta, Integer ingr, String clave, double pct, int actividad, String script) throws Exception {
		ins("insert into MSGPOLI09_IMPUESTOS (RELA_SOCSYST01, RELA_SOCSYST10, RELA_SOCSYST10_FILTRO, RELA_SICCONT02,"
				+ " RELA_SICCONT02_INGR, MSGPOLI09_CODEXT, MSGPOLI09_PORCENTAJE, MSGPOLI09_ACTIVIDAD, MSGPOLI09_SCRIPCALCULO)"
				+ " values (?, (select ID_SOCSYST10 from SOCSYST10 where SOCSYST10_GRUPO = 'IMPUESTOS' and SOCSYST10_CODIGO = ?),"
				+ " ?, ?, ?, ?, ?, ?, ?) returning ID_MSGPOLI09", empresa, modo, filtro, cta, ingr, clave, pct, actividad, script);
	}

	/** The user ticks the rows of these accounts in the selection grid. */
	static void tilda(MsgPoli09Calculo m, String... cuentas) {
		// Finds the grid as component 0 of the left panel and its columns by header name; rows of
		// accounts not listed keep their current tick.
		JTable t = (JTable) ((JAMGrid) ((JPanel) m.getLeftComponent()).getComponent(0)).getViewport().getView();
		for (int r = 0; r < t.getRowCount(); r++)
			if (List.of(cuentas).contains(t.getValueAt(r, t.getColumnModel().getColumnIndex("Cuenta"))))
				t.setValueAt(true, r, t.getColumnModel().getColumnIndex("Seleccion"));
	}

	static List<String> lineas(MsgPoli09Calculo m) throws Exception {
		List<String> l = new ArrayList<String>();
		JAMRowSet r = m.getRowSet();
		// Rewinds first, because a previous find or read may have left the cursor anywhere.
		r.beforeFirst();
		while (r.next()) l.add(r.getString("CUENTA") + " " + r.getDouble("CARGO") + " " + r.getDouble("ABONO"));
		Collections.sort(l);
		return l;
	}

	static double importe(MsgPoli09Calculo m, String cuenta) throws Exception {
		JAMRowSet r = m.getRowSet();
		r.find("CUENTA", cuenta);
		// Adds both sides so the amount comes out whichever side the line is on.
		return r.getDouble("CARGO") + r.getDouble("ABONO");
	}

	@Test
	void ventaDeMilConIvaDeOrdenUnoYRetencion() throws Exception {
		int cli = cuenta("1105"), ven = cuenta("4100");
		// Worked case: IVA is 16% of 1000 = 160, credited to 2160; ISR is 10% of 1160 = 116,
		// debited to 1180; so the customer gets 1000 + 160 - 116 = 1044.
		impuesto("TRASLADA", filtro, cuenta("2160"), ven, "IVA", 16, 1, "[1]");
		impuesto("TRASLADA", filtro, cuenta("1180"), ven, "ISR", 10, 0, null);
		MsgPoli09Calculo m = new MsgPoli09Calculo();
		List<Integer> avisos = new ArrayList<Integer>();
		m.addMsgPoli09CalculoListener(e -> avisos.add(e.getBtoAction()));
		m.setCliente(7, 501, cli, "1105", "Clientes", ven, "4100", "Ventas");
		m.setEmpresa(empresa);
		m.setImporte(1000);
		tilda(m, "2160", "1180");
		((JButton) ((JPanel) m.getLeftComponent()).getComponent(1)).doClick();
		// The tax raises the base: the retention is 10% of 1160.
		assertEquals(List.of("1105 1044.0 0.0", "1180 116.0 0.0", "2160 0.0 160.0", "4100 0.0 1000.0"), lineas(m));
		assertEquals(4, m.getRowCount());
		assertArrayEquals(new double[] { 1000, 1160, 1044, 44 }, m.getValidaImportes(), 1e-9);
		// The lines are also kept under the key 501 passed to setCliente.
		assertEquals(4, m.getHashTables().get(501).getRowcount());
		assertEquals(List.of(MsgPoli09Calculo.BTO_CALCULA), avisos);
		m.setOnlyGrid();
		// Layout must run before the widths change, since setOnlyGrid alone leaves the current
		// sizes in place.
		m.doLayout();
		assertEquals(0, m.getLeftComponent().getWidth());
		assertTrue(m.getRightComponent().getWidth() > 600);
	}

	@Test
	void compraVolteaLadosYFiltraPorcentajesEnCero() throws Exception {
		int prov = cuenta("2105"), gas = cuenta("5100");
		impuesto("ACREDITA", filtro, cuenta("1190"), gas, "IVA", 16, 1, null);
		impuesto("ACREDITA", filtro, cuenta("2170"), gas, "ISR", 10, 0, null);
		impuesto("ACREDITA", filtro, cuenta("1191"), gas, "IVA0", 0, 1, null);
		impuesto("ACREDITA", ins("insert into SOCSYST10 (SOCSYST10_GRUPO) values ('FILTRO') returning ID_SOCSYST10"),
				cuenta("1192"), gas, "IEPS", 8, 1, null);
		MsgPoli09Calculo m = new MsgPoli09Calculo();
		m.setProveedor(9, 601, prov, "2105", "Proveedores", gas, "5100", "Gastos");
		m.setEmpresa(empresa, filtro);
		// Of the four rules, the 0% IVA0 and the IEPS on another filter are left out, so only two
		// selectable rows remain.
		assertEquals(2, m.getRowSetSeleccion().getRowcount());
		m.setImporte(1000);
		tilda(m, "1190", "2170");
		m.doEmulaBtoCalcula();
		assertEquals(List.of("1190 160.0 0.0", "2105 0.0 1060.0", "2170 0.0 100.0", "5100 1000.0 0.0"), lineas(m));
		assertArrayEquals(new double[] { 1000, 1160, 1060, 60 }, m.getValidaImportes(), 1e-9);
	}

	@Test
	void soloRetencionPoneElIngresoEnLaCuentaDeLosItems() throws Exception {
		int cli = cuenta("1105"), ven = cuenta("4100");
		impuesto("TRASLADA", filtro, cuenta("1180"), cuenta("4200"), "ISR", 10, 0, null);
		MsgPoli09Calculo m = new MsgPoli09Calculo();
		m.setCliente(7, 651, cli, "1105", "Clientes", ven, "4100", "Ventas");
		m.setEmpresa(empresa);
		m.setImporte(1000);
		tilda(m, "1180");
		m.doEmulaBtoCalcula();
		assertEquals(List.of("1105 900.0 0.0", "1180 100.0 0.0", "4100 0.0 1000.0"), lineas(m));
	}

	@Test
	void cambioDeClienteAProveedorRecargaLosImpuestos() throws Exception {
		impuesto("TRASLADA", filtro, cuenta("2160"), cuenta("4100"), "IVA", 16, 1, null);
		impuesto("ACREDITA", filtro, cuenta("1190"), cuenta("5100"), "IVA", 16, 1, null);
		MsgPoli09Calculo m = new MsgPoli09Calculo();
		m.setCliente(7, 661, cuenta("1105"), "1105", "Clientes", 0, null, null);
		m.setEmpresa(empresa);
		m.setProveedor(9, 662, cuenta("2105"), "2105", "Proveedores", 0, null, null);
		// Calling setEmpresa again after switching to a supplier reloads the selection, so only
		// the ACREDITA rule (1190) remains.
		m.setEmpresa(empresa);
		JAMRowSet sel = m.getRowSetSeleccion();
		assertEquals(1, sel.getRowcount());
		sel.first();
		assertEquals("1190", sel.getString("SICCONT02_CODEXT"));
	}

	@Test
	void retencionesPorClavesDeImpuestos() throws Exception {
		int cli = cuenta("1105"), ven = cuenta("4100");
		impuesto("TRASLADA", filtro, cuenta("2160"), ven, "IVA", 16, 1, null);
		impuesto("TRASLADA", filtro, cuenta("2165"), ven, "IEPS", 8, 1, null);
		impuesto("TRASLADA", filtro, cuenta("1181"), ven, "RIVA", 50, 0, "[IVA]");
		impuesto("TRASLADA", filtro, cuenta("1182"), ven, "RDOS", 10, 0, "[IVA,IEPS]");
		impuesto("TRASLADA", filtro, cuenta("1183"), ven, "RNADA", 10, 0, "[ISH]");
		MsgPoli09Calculo m = new MsgPoli09Calculo();
		m.setCliente(7, 701, cli, "1105", "Clientes", ven, "4100", "Ventas");
		m.setEmpresa(empresa);
		m.setImporte(1000);
		tilda(m, "2160", "2165", "1181", "1182", "1183");
		m.doEmulaBtoCalcula();
		assertEquals(List.of("1105 1136.0 0.0", "1181 80.0 0.0", "1182 16.0 0.0", "1182 8.0 0.0", "1183 0.0 0.0",
				"2160 0.0 160.0", "2165 0.0 80.0", "4100 0.0 1000.0"), lineas(m));
		assertArrayEquals(new double[] { 1000, 1240, 1136, 136 }, m.getValidaImportes(), 1e-9);
	}

	@Test
	void redondeoYSeleccionPorRowSet() throws Exception {
		int cli = cuenta("1105"), ven = cuenta("4100"), iva = cuenta("2160"), ret = cuenta("1180");
		impuesto("TRASLADA", filtro, iva, ven, "IVA", 16, 1, null);
		impuesto("TRASLADA", filtro, ret, ven, "ISR", 10, 0, null);
		MsgPoli09Calculo m = new MsgPoli09Calculo();
		m.setCliente(7, 801, cli, "1105", "Clientes", ven, "4100", "Ventas");
		m.setEmpresa(empresa);
		m.setImporte(1234.56);
		// A one-column rowset listing the tax account ids to calculate; vacio is copied from it
		// before any row is inserted.
		JAMRowSet elegidas = new JAMRowSet(new String[] { "RELA_SICCONT02" }, new int[] { Types.INTEGER });
		JAMRowSet vacio = (JAMRowSet) elegidas.createCopy();
		for (int id : new int[] { iva, ret }) {
			elegidas.moveToInsertRow();
			elegidas.updateInt("RELA_SICCONT02", id);
			elegidas.insertRow();
		}
		m.setRowSetSinCalcular(elegidas);
		// setRowSetSinCalcular only stores the choice, so no line exists until setRowSet
		// calculates.
		assertEquals(0, m.getRowCount());
		m.setRowSet(elegidas);
		// IVA is 16% of 1234.56 = 197.5296, shown as 197.53, while the ISR line keeps 123.456
		// unrounded.
		assertEquals(197.53, importe(m, "2160"), 1e-9);
		assertEquals(123.456, importe(m, "1180"), 1e-9);
		// The reference was calculated: its stored lines choose the taxes, not the empty rowset.
		m.setRowSet(vacio, true);
		// With the flag set, the ISR comes out rounded to 123.46.
		assertEquals(123.46, importe(m, "1180"), 1e-9);
		// Gas stations: the tax on the unit price above the coefficient, rounded to whole units.
		m.setGasolineras("MAGNA", 2.03, 50);
		m.setImporte(1100);
		m.setRowSet(vacio, true);
		assertEquals(160, importe(m, "2160"), 1e-9);
		m.setRowSet(vacio);
		assertEquals(159.76, importe(m, "2160"), 1e-9);
	}

	@Test
	void avisosDeValidacionYReset() throws Exception {
		int cli = cuenta("1105"), ven = cuenta("4100");
		impuesto("TRASLADA", filtro, cuenta("1180"), null, "ISR", 10, 0, null);
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream errOriginal = System.err;
		System.setErr(new PrintStream(err, true));
		try {
			MsgPoli09Calculo m = new MsgPoli09Calculo();
			List<Integer> avisos = new ArrayList<Integer>();
			m.addMsgPoli09CalculoListener(e -> avisos.add(e.getBtoAction()));
			m.setEmpresa(empresa);
			m.setImporte(100);
			m.doEmulaBtoCalcula();
			// A party id of -1 counts as no supplier, so the second calculation also refuses.
			m.setProveedor(-1, 901, cli, "1105", "Clientes", ven, "4100", "Ventas");
			m.doEmulaBtoCalcula();
			m.setCliente(7, 901, cli, "1105", "Clientes", ven, "4100", "Ventas");
			m.setImporte(0);
			m.doEmulaBtoCalcula();
			assertEquals(0, m.getRowCount());
			// Each of the three refused calculations still notified the listener once.
			assertEquals(3, avisos.size());
			// A retention with no income account and no tax leaves the entry unbalanced.
			m.setImporte(100);
			tilda(m, "1180");
			m.doEmulaBtoCalcula();
			// A retention with no income account leaves the entry unbalanced, marked by -1 in the
			// amount slot.
			assertEquals(-1, m.getValidaImportes()[MsgPoli09Calculo.IDX_IMPORTE]);
			m.setReset();
			assertEquals(0, m.getRowCount());
			assertTrue(m.getHashTables().isEmpty());
			// After setReset the panel again reports that no customer is set, so the reset clears
			// the customer as well.
			m.doEmulaBtoCalcula();
		} finally {
			System.setErr(errOriginal);
		}
		// Trims and splits on any line break, so the expected list holds one message per refused
		// or unbalanced calculation, in order.
		assertEquals(List.of("Debe Seleccionar un Cliente antes de hacer el Calculo",
				"Debe Seleccionar un Proveedor antes de hacer el Calculo",
				"Debe Ingresar un Importe o SubTotal de la Factura",
				"Los Importes no Cuadran en Cargo/Abono",
				"Debe Seleccionar un Cliente antes de hacer el Calculo"), List.of(err.toString().trim().split("\\R")));
	}

	@Test
	void avisoPrevioPuedeCancelar() throws Exception {
		int cli = cuenta("1105"), ven = cuenta("4100");
		impuesto("TRASLADA", filtro, cuenta("2160"), ven, "IVA", 16, 1, null);
		MsgPoli09Calculo m = new MsgPoli09Calculo();
		m.setCliente(7, 1001, cli, "1105", "Clientes", ven, "4100", "Ventas");
		m.setEmpresa(empresa);
		m.setImporte(100);
		tilda(m, "2160");
		List<Integer> avisos = new ArrayList<Integer>();
		m.addMsgPoli09CalculoListener(e -> avisos.add(e.getBtoAction()));
		MsgPoli09CalculoPressedListenerAntes cancela = e -> e.setCancela(true);
		m.addMsgPoli09CalculoListenerAntes(cancela);
		m.addMsgPoli09CalculoListenerAntes(e -> { });
		m.doEmulaBtoCalcula();
		assertEquals(0, m.getRowCount());
		assertTrue(avisos.isEmpty());
		m.removeMsgPoli09CalculoListenerAntes(cancela);
		m.doEmulaBtoCalcula();
		// Once the cancelling listener is removed, the calculation gives three lines: 1105 for
		// 116, 2160 for 16 and 4100 for 100.
		assertEquals(3, m.getRowCount());
		assertEquals(List.of(MsgPoli09Calculo.BTO_CALCULA), avisos);
	}
}
