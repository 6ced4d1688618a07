/*
 * Tests JAMRowSet navigation and edits on a constant select, getRowSets running several statements
 * in order, and setTransaction. A transaction writes a header with its lines, puts the header's
 * new id into the lines, updates and deletes rows later, and leaves nothing behind when it fails.
 */
package mx.com.dorlavio.jamdb;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.SQLException;

import org.junit.jupiter.api.Test;

import mx.com.dorlavio.jamsrv.JAMDataActionsGroup;
import mx.com.dorlavio.jamsrv.JAMRowSet;

class JAMClienteDBTest {

	/**
	 * Three rows, and the third has a NULL NOMBRE, to test null handling.
	 */
	private static JAMRowSet tres() throws SQLException {
		return JAMClienteDB.getRowSets(new String[] { "select 1 as ID, 'uno' as NOMBRE from rdb$database union all "
				+ "select 2, 'dos' from rdb$database union all select 3, null from rdb$database" })[0];
	}

	@Test
	void rowsetNavegaBuscaActualizaInsertaYBorra() throws Exception {
		JAMRowSet rst = tres();
		assertEquals(3, rst.getRowcount());
		assertTrue(rst.first());
		// A lower-case name works because column lookup ignores case.
		assertEquals("uno", rst.getString("nombre"));
		assertTrue(rst.next());
		assertTrue(rst.next());
		assertNull(rst.getString("NOMBRE"));
		assertFalse(rst.next());
		assertThrows(SQLException.class, () -> rst.getString("NO_EXISTE"));

		// findID also leaves the cursor on the match, which the next assertion reads.
		assertEquals(2, rst.findID("NOMBRE", "dos", "ID"));
		assertEquals("dos", rst.getString("NOMBRE"));
		assertEquals(-1, rst.findID("NOMBRE", "cuatro", "ID"));
		assertTrue(rst.find("ID", 3));
		rst.updateString("NOMBRE", "tres");
		// find sees the value edited in memory before anything is saved.
		assertTrue(rst.find("NOMBRE", "tres"));

		rst.moveToInsertRow();
		rst.updateInt("ID", 4);
		// -1 is stored as NULL, which the getString check below confirms.
		rst.updateIntCombo("NOMBRE", -1);
		rst.insertRow();
		// The cursor is still on the inserted row, so the next getString reads its NULL.
		rst.moveToCurrentRow();
		assertEquals(4, rst.getRowcount());
		assertNull(rst.getString("NOMBRE"));

		assertTrue(rst.find("ID", 2));
		rst.deleteRow();
		assertEquals(3, rst.getRowcount());
		assertFalse(rst.find("ID", 2));
		rst.beforeFirst();
		StringBuilder ids = new StringBuilder();
		while (rst.next()) ids.append(rst.getInt("ID"));
		// Row 2 is skipped as deleted, and row 4 comes last because insertRow appends.
		assertEquals("134", ids.toString());
	}

	@Test
	void getRowSetsEjecutaInsertYSelectEnOrden() throws Exception {
		// A code unique to each run, so repeated runs do not clash on SOCSYST10_CODIGO.
		String codigo = "G" + System.nanoTime() % 100000000L;
		JAMRowSet[] rst = JAMClienteDB.getRowSets(new String[] {
				"insert into SOCSYST10 (SOCSYST10_GRUPO, SOCSYST10_CODIGO) values ('PRUEBA', '" + codigo + "')",
				"select * from SOCSYST10 where SOCSYST10_CODIGO = '" + codigo + "'" });
		// A statement that is not a query gives an empty rowset, and the select in the same call
		// already sees the insert.
		assertEquals(0, rst[0].getRowcount());
		assertEquals(1, rst[1].getRowcount());
		rst[1].first();
		assertTrue(rst[1].getInt("ID_SOCSYST10") > 0);
	}

	private static final String CAB = "select * from MSGPOLI01_CAB_POLIZAS where ID_MSGPOLI01 = ";
	private static final String DET = "select * from MSGPOLI02_DET_POLIZAS where RELA_MSGPOLI01 = ";

	/**
	 * The header takes the placeholder id -1 and the lines take -2, -3 and so on, with RELA set to
	 * -1. The HEADER directive tells setTransaction to put the header's new id into
	 * RELA_MSGPOLI01.
	 */
	private static JAMDataActionsGroup poliza(JAMRowSet cab, JAMRowSet det, String descri, int... cuentas) throws SQLException {
		cab.moveToInsertRow();
		cab.updateInt("ID_MSGPOLI01", -1);
		cab.updateString("MSGPOLI01_DESCRIPCION", descri);
		cab.insertRow();
		for (int i = 0; i < cuentas.length; i++) {
			det.moveToInsertRow();
			det.updateInt("ID_MSGPOLI02", -2 - i);
			det.updateInt("RELA_MSGPOLI01", -1);
			det.updateInt("RELA_SICCONT02", cuentas[i]);
			det.insertRow();
		}
		JAMDataActionsGroup grupo = new JAMDataActionsGroup();
		grupo.addAction(cab, new String[] { "NAME=MSGPOLI01;ID_MSGPOLI01" });
		grupo.addAction(det, new String[] { "NAME=MSGPOLI02;ID_MSGPOLI02", "HEADER=MSGPOLI01;RELA_MSGPOLI01" });
		return grupo;
	}

	@Test
	void setTransactionEnlazaLineasConLaCabeceraNueva() throws Exception {
		// Asking for id -1 returns no rows but gives the table's columns for building new rows.
		JAMRowSet cab = JAMClienteDB.getRowSets(new String[] { CAB + "-1" })[0];
		JAMRowSet det = JAMClienteDB.getRowSets(new String[] { DET + "-1" })[0];
		JAMClienteDB.setTransaction(poliza(cab, det, "cabecera", 10, 20));

		// After the transaction, the rowsets in memory hold the generated ids.
		cab.first();
		int id = cab.getInt("ID_MSGPOLI01");
		assertTrue(id > 0);
		JAMRowSet leido = JAMClienteDB.getRowSets(new String[] { DET + id + " order by RELA_SICCONT02" })[0];
		assertEquals(2, leido.getRowcount());
		leido.first();
		assertEquals(10, leido.getInt("RELA_SICCONT02"));
		det.first();
		assertEquals(id, det.getInt("RELA_MSGPOLI01"));
		assertTrue(det.getInt("ID_MSGPOLI02") > 0);

		// a changed line is updated and a deleted one removed
		det.updateInt("RELA_SICCONT02", 30);
		// det is on its first line, account 10, which becomes 30. The line after it, account 20,
		// is then deleted.
		det.updateRow();
		det.next();
		det.deleteRow();
		JAMDataActionsGroup grupo = new JAMDataActionsGroup();
		// No HEADER directive is needed because the lines already carry the real header id.
		grupo.addAction(det, new String[] { "NAME=MSGPOLI02;ID_MSGPOLI02" });
		JAMClienteDB.setTransaction(grupo);
		leido = JAMClienteDB.getRowSets(new String[] { DET + id })[0];
		assertEquals(1, leido.getRowcount());
		leido.first();
		assertEquals(30, leido.getInt("RELA_SICCONT02"));
	}

	@Test
	void setTransactionQueFallaNoDejaNada() throws Exception {
		JAMRowSet cab = JAMClienteDB.getRowSets(new String[] { CAB + "-1" })[0];
		JAMRowSet det = JAMClienteDB.getRowSets(new String[] { DET + "-1" })[0];
		JAMDataActionsGroup grupo = poliza(cab, det, "no debe quedar", 10);
		det.first();
		det.updateInt("RELA_MSGPOLI01", 999999); // no such header: the foreign key fails
		assertThrows(SQLException.class, () -> JAMClienteDB.setTransaction(grupo));
		assertEquals(0, JAMClienteDB.getRowSets(new String[] {
				"select * from MSGPOLI01_CAB_POLIZAS where MSGPOLI01_DESCRIPCION = 'no debe quedar'" })[0].getRowcount());
		cab.first();
		// The header keeps its -1 in memory, so a failed transaction does not leave a generated id
		// in it.
		assertEquals(-1, cab.getInt("ID_MSGPOLI01"));
	}
}
