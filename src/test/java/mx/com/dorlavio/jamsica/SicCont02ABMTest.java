/*
 * Tests the SicCont02ABM editor, which links a company's entry types to leaf accounts of its
 * chart, by pressing its grid buttons and setting its edit fields directly, then checking what
 * reaches the SICCONT72 tables. Private fields are reached by reflection. Each refusal is read
 * back from what the editor prints to System.err, so an empty string means the press was accepted.
 * Saving happens outside the editor, by sending all its row sets in one transaction, and the
 * stored rows are compared as one compact string. All tests share the companies and accounts that
 * datos builds once.
 */
package mx.com.dorlavio.jamsica;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import mx.com.dorlavio.jamcomponents.jamcombo.JAMCombo;
import mx.com.dorlavio.jamcomponents.jamcombo.JAMComboTree;
import mx.com.dorlavio.jamcomponents.jamform.JAMForm;
import mx.com.dorlavio.jamcomponents.jamgrid.JAMGridEditable;
import mx.com.dorlavio.jamcomponents.visual.JAMInputText;
import mx.com.dorlavio.jamdb.JAMClienteDB;
import mx.com.dorlavio.jamsrv.JAMDataActionsGroup;
import mx.com.dorlavio.jamsrv.JAMRowSet;

class SicCont02ABMTest {

	/**
	 * Table, view and column names passed unchanged to every SicCont02ABM constructor in these
	 * tests.
	 */
	private static final String[] CAMPOS = { "SICCONT72", "VW_SICCONT72", "RELA_SOCSYST01", "ID_SICCONT72",
			"SICCONT72_FECHA", "SICCONT72_CODIGO", "RELA_SOCSYST10_BANCO", "RELA_SOCSYST10_MONEDA" };
	/**
	 * Button indexes for setEmulaEventos; pulsa and llena pass them through.
	 */
	private static final int ALTA = 0, MODIFICA = 1, GRABA = 2, CANCELA = 3, BORRA = 4;

	/**
	 * Ids filled once by datos and shared by all tests, so each test reads the same two companies
	 * and the same accounts.
	 */
	private static int idA, idB, idBancos, idClientes, idBanco, idMxn, idBancosCta, idBanamex, idBancomer, idCaja;

	/** Two companies; A has Activo > (Bancos > Banamex, Bancomer), Caja (a MAYOR leaf); B one account. */
	@BeforeAll
	static void datos() throws Exception {
		idA = id("insert into SOCSYST01 (ENTIDAD) values (?) returning ID_SOCSYST01", "Empresa A");
		idB = id("insert into SOCSYST01 (ENTIDAD) values (?) returning ID_SOCSYST01", "Empresa B");
		// BANCOS and MXN are looked up rather than inserted, so they must already exist in those
		// catalog views.
		idBancos = id("select ID_SOCSYST10 from CBO_TIPO_ASIENTOS where SOCSYST10_CODIGO = ?", "BANCOS");
		idMxn = id("select ID_SOCSYST10 from CBO_MONEDAS where SOCSYST10_CODIGO = ?", "MXN");
		// update or insert ... matching keeps these catalog rows unique by group and code, so
		// running datos again reuses them instead of duplicating them.
		String catalogo = "update or insert into SOCSYST10 (SOCSYST10_GRUPO, SOCSYST10_CODIGO, SOCSYST10_FILTRO_DES)"
				+ " values (?, ?, ?) matching (SOCSYST10_GRUPO, SOCSYST10_CODIGO) returning ID_SOCSYST10";
		idClientes = id(catalogo, "TIPO_ASIENTO", "CLIENTES", "Clientes");
		idBanco = id(catalogo, "BANCOS", "BANAMEX", "Banamex");
		// The last argument sets SICCONT02_MAYOR; only Caja gets 1, and that makes it the MAYOR
		// leaf the rule test refuses. Company A ends with five accounts and B with one, the row
		// counts checked in avisaConElArbolCadaVezQueLoCarga.
		int idActivo = cuenta(idA, null, "1", "Activo", 0);
		idBancosCta = cuenta(idA, idActivo, "11", "Bancos", 0);
		idBanamex = cuenta(idA, idBancosCta, "1101", "Banamex", 0);
		idBancomer = cuenta(idA, idBancosCta, "1102", "Bancomer", 0);
		idCaja = cuenta(idA, idActivo, "12", "Caja", 1);
		cuenta(idB, null, "1", "Activo", 0);
	}

	@Test
	void asignaCuentasALaEmpresaYLasGraba() throws Exception {
		// setIdTroncal and positioning the company combo load the company's existing rows before
		// any button is pressed.
		SicCont02ABM abm = new SicCont02ABM(new JAMForm(), CAMPOS);
		abm.setIdTroncal(idA);
		abm.cboEmpresas.positionAt(idA);
		// Each ALTA opens a new row; the second ALTA follows an accepted Graba, so the first row
		// stays in the grid.
		pulsa(abm, ALTA);
		assertEquals("", llena(abm, idBancos, idBanamex, "0123", idBanco, idMxn));
		pulsa(abm, ALTA);
		// A CLIENTES row passes with no code, bank or currency; -1 leaves both combos without a
		// position, and the database then holds null for them.
		assertEquals("", llena(abm, idClientes, idBancomer, "", -1, -1));
		graba(abm);
		// leeBase orders by type code; the empty SICCONT72_CODIGO shows as two spaces in a row.
		assertEquals("BANCOS 1101 0123 " + idBanco + " " + idMxn + ";CLIENTES 1102  null null;", leeBase());

		// A fresh editor on the same company must find the two saved rows, which proves graba
		// wrote them to the database.
		SicCont02ABM otro = new SicCont02ABM(new JAMForm(), CAMPOS);
		otro.setIdTroncal(idA);
		otro.cboEmpresas.positionAt(idA);
		assertEquals(2, otro.getRowCountReal());
		// Only the BANCOS code changes to 0456 after this edit, so row 0 of the reloaded grid is
		// the BANCOS row.
		grilla(otro).getJAMGrid().setSelectionRow(0, 0);
		pulsa(otro, MODIFICA);
		assertEquals("", llena(otro, idBancos, idBanamex, "0456", idBanco, idMxn));
		graba(otro);
		assertEquals("BANCOS 1101 0456 " + idBanco + " " + idMxn + ";CLIENTES 1102  null null;", leeBase());
		grilla(otro).getJAMGrid().setSelectionRow(1, 0);
		// Deleting row 1 removes the CLIENTES row once the transaction is sent, leaving only
		// BANCOS.
		pulsa(otro, BORRA);
		graba(otro);
		assertEquals("BANCOS 1101 0456 " + idBanco + " " + idMxn + ";", leeBase());
	}

	@Test
	void rechazaLoQueNoCumpleLasReglas() throws Exception {
		// With BANCOS in the last argument, the checks below show a BANCOS row being refused
		// without a code, bank or currency, while a CLIENTES row passes without them.
		SicCont02ABM abm = new SicCont02ABM(new JAMForm(), CAMPOS, "", 0, new String[] { "BANCOS" });
		abm.cboEmpresas.positionAt(idA);
		pulsa(abm, ALTA);
		// Each refused Graba keeps the new row open, so the next llena retries the same row; the
		// row count stays 0 until the valid set below.
		assertTrue(llena(abm, idBancos, -1, "1", idBanco, idMxn).contains("Debe elegir una Sub. Cuenta"));
		assertTrue(llena(abm, -1, idBanamex, "1", -1, -1).contains("Debe Elegir un tipo de Asiento"));
		// Bancos (11) has children, so it is not a final account; Caja (12) is a leaf but is
		// marked MAYOR.
		assertTrue(llena(abm, idBancos, idBancosCta, "1", idBanco, idMxn).contains("Debe Seleccionar una CUENTA Final"));
		assertTrue(llena(abm, idBancos, idCaja, "1", idBanco, idMxn).contains("es de MAYOR"));
		// A code of a single space counts as missing.
		assertTrue(llena(abm, idBancos, idBanamex, " ", idBanco, idMxn).contains("No. de Cuenta"));
		assertTrue(llena(abm, idBancos, idBanamex, "1", -1, idMxn).contains("Debe Ingresar el Banco"));
		assertTrue(llena(abm, idBancos, idBanamex, "1", idBanco, -1).contains("la moneda del Banco"));
		assertEquals(0, abm.getRowCountReal());
		assertEquals("", llena(abm, idBancos, idBanamex, "1", idBanco, idMxn));
		pulsa(abm, ALTA);
		// A second BANCOS row is refused even with a different account. The same row then passes
		// as CLIENTES although it reuses account 1101, so one account may carry different types.
		assertTrue(llena(abm, idBancos, idBancomer, "2", idBanco, idMxn).contains("No puede Repetir el Tipo"));
		assertEquals("", llena(abm, idClientes, idBanamex, "", -1, -1));
		pulsa(abm, ALTA);
		// A third row with CLIENTES and 1101 repeats a pair already in the grid and gets the
		// repeated-account message.
		assertTrue(llena(abm, idClientes, idBanamex, "", -1, -1).contains("No puede Repetir la Cuenta"));
		// CANCELA drops the open third row, leaving the two accepted rows.
		pulsa(abm, CANCELA);
		// Editing a row may keep its own type and account.
		grilla(abm).getJAMGrid().setSelectionRow(0, 0);
		pulsa(abm, MODIFICA);
		assertEquals("", pulsa(abm, GRABA));
		assertEquals(2, abm.getRowCountReal());

		// Positioning at -1 clears the company, which makes any new row fail.
		abm.cboEmpresas.positionAt(-1);
		pulsa(abm, ALTA);
		assertTrue(llena(abm, idClientes, idBancomer, "", -1, -1).contains("Debe Elegir una Empresa Cliente"));
	}

	@Test
	void avisaConElArbolCadaVezQueLoCarga() throws Exception {
		SicCont02ABM abm = new SicCont02ABM(new JAMForm(), CAMPOS);
		List<JAMRowSet> arboles = new ArrayList<JAMRowSet>();
		// The listener records the tree row set carried by each event.
		abm.addSicCont02ABMListener(e -> arboles.add(e.getCboTreeSubCta()));
		abm.cboEmpresas.positionAt(idA);
		abm.cboEmpresas.positionAt(idB);
		abm.cboEmpresas.positionAt(idA); // ya cargada: sin aviso
		assertEquals(2, arboles.size());
		// The tree holds A's accounts again, not B's.
		JAMComboTree arbol = (JAMComboTree) campo(abm, "cboTreeSubCtas");
		arbol.positionById(idBanamex);
		assertEquals(idBanamex, arbol.getId());
		// Five accounts for A and one for B, as built in datos.
		assertEquals(5, arboles.get(0).getRowcount());
		assertEquals(1, arboles.get(1).getRowcount());
	}

	/** Sets the edit fields and presses Graba; answers the refusal written to System.err. */
	private static String llena(SicCont02ABM abm, int tipo, int cuenta, String codigo, int banco, int moneda)
			throws Exception {
		((JAMCombo) campo(abm, "cboTipoAsiento")).positionAt(tipo);
		((JAMComboTree) campo(abm, "cboTreeSubCtas")).positionById(cuenta);
		((JAMInputText) campo(abm, "txtCodigo")).setText(codigo);
		((JAMCombo) campo(abm, "cboBancos")).positionAt(banco);
		((JAMCombo) campo(abm, "cboMonedas")).positionAt(moneda);
		return pulsa(abm, GRABA);
	}

	/**
	 * Swaps System.err for an in-memory stream during the emulated press and restores it in
	 * finally, so a failing press never leaves the output redirected. The captured text is the
	 * editor's refusal, empty when the press is accepted.
	 */
	private static String pulsa(SicCont02ABM abm, int boton) throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream salida = new ByteArrayOutputStream();
		System.setErr(new PrintStream(salida, true));
		try {
			grilla(abm).setEmulaEventos(boton);
		} finally {
			System.setErr(err);
		}
		return salida.toString();
	}

	private static void graba(SicCont02ABM abm) throws Exception {
		JAMDataActionsGroup grupo = new JAMDataActionsGroup();
		// Every row set of the editor joins one action group, so all changes commit together in
		// one transaction.
		for (JAMRowSet rst : abm.getRowSets()) grupo.addAction(rst, new String[] { "NAME=SICCONT72;ID_SICCONT72" });
		JAMClienteDB.setTransaction(grupo);
	}

	/** Company A's stored accounts. */
	private static String leeBase() throws Exception {
		StringBuilder filas = new StringBuilder();
		// getObject prints database nulls as the text null, e.g. "CLIENTES 1102  null null;".
		try (Connection con = JAMClienteDB.getConnection(); PreparedStatement ps = con.prepareStatement(
				"select SOCSYST10_CODIGO, SICCONT02_CODIGO, SICCONT72_CODIGO, RELA_SOCSYST10_BANCO,"
						+ " RELA_SOCSYST10_MONEDA from VW_SICCONT72 where RELA_SOCSYST01 = ? order by 1")) {
			ps.setInt(1, idA);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) filas.append(String.format("%s %s %s %s %s;", rs.getString(1), rs.getString(2),
						rs.getString(3), rs.getObject(4), rs.getObject(5)));
			}
		}
		return filas.toString();
	}

	private static JAMGridEditable grilla(SicCont02ABM abm) throws Exception {
		return (JAMGridEditable) campo(abm, "grdRelaCtas");
	}

	/**
	 * Reads a private field of SicCont02ABM by name; a renamed field fails here with
	 * NoSuchFieldException.
	 */
	private static Object campo(SicCont02ABM abm, String nombre) throws Exception {
		Field f = SicCont02ABM.class.getDeclaredField(nombre);
		f.setAccessible(true);
		return f.get(abm);
	}

	/**
	 * The code is stored both as SICCONT02_CODIGO and as SICCONT02_CODEXT; a null padre makes a
	 * root account.
	 */
	private static int cuenta(int empresa, Integer padre, String codigo, String descri, int mayor) throws Exception {
		return id("insert into SICCONT02 (RELA_SOCSYST01, RELA_SICCONT02, SICCONT02_CODIGO, SICCONT02_CODEXT,"
				+ " SICCONT02_DESCRI, SICCONT02_MAYOR) values (?, ?, ?, ?, ?, ?) returning ID_SICCONT02",
				empresa, padre, codigo, codigo, descri, mayor);
	}

	/**
	 * Binds the values by position starting at 1 and returns column 1 of the first row, for the
	 * insert ... returning and select statements above.
	 */
	private static int id(String sql, Object... valores) throws Exception {
		try (Connection con = JAMClienteDB.getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
			for (int i = 0; i < valores.length; i++) ps.setObject(i + 1, valores[i]);
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				return rs.getInt(1);
			}
		}
	}
}
