/*
 * Tests JAMGrid and JAMGridEditable on a three-row constant rowset. The first test shows that a
 * view row selected through a sort reaches the right rowset row, that SearchForNewRecords picks up
 * rows added or deleted in the rowset, and that ticks are written back to MARCA. The second drives
 * the editing buttons through setEmulaEventos and records each event the listener receives.
 */
package mx.com.dorlavio.jamcomponents.jamgrid;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

import mx.com.dorlavio.jamdb.JAMClienteDB;
import mx.com.dorlavio.jamsrv.JAMRowSet;

class JAMGridTest {

	/** Rows 10 Beta, 20 Alfa, 30 Gamma: sorted by DES they show as 20, 10, 30. */
	private static JAMRowSet rowset() throws Exception {
		// MARCA gives the grid a column for the tick marker, starting at 0.
		return JAMClienteDB.getRowSets(new String[] { "select 10 as ID, 'Beta' as DES, 0 as MARCA from rdb$database"
				+ " union all select 20, 'Alfa', 0 from rdb$database union all select 30, 'Gamma', 0 from rdb$database" })[0];
	}

	@Test
	void selectionReachesTheRowThroughTheSortAndRefreshShowsAddedAndDeletedRows() throws Exception {
		JAMRowSet rst = rowset();
		JAMGrid grd = new JAMGrid();
		grd.setSortedView(new JAMSortedView(rst));
		grd.addSortKey("DES");
		// Sorted by DES, view row 0 is Alfa, so the shared rowset cursor moves to ID 20.
		grd.setSelectionRow(0, 0);
		assertSame(rst, grd.getRowset());
		assertEquals(20, rst.getInt("ID"));
		grd.setSelectionRow(2, 0);
		assertEquals(30, grd.getRowset().getInt("ID"));

		// The rowset is changed directly, with Alfa deleted and Delta appended, so the grid only
		// shows it after SearchForNewRecords.
		rst.find("ID", 20);
		rst.deleteRow();
		rst.moveToInsertRow();
		rst.updateInt("ID", 40);
		rst.updateString("DES", "Delta");
		rst.insertRow();
		grd.SearchForNewRecords();
		assertEquals(3, grd.getRowCountReal());
		assertEquals(30, grd.getRowset().getInt("ID"), "the chosen row stays chosen");
		grd.setSelectionRow(0, 0);
		assertEquals(10, grd.getRowset().getInt("ID"), "Alfa left the grid");
		grd.setSelectionRow(1, 0);
		assertEquals(40, grd.getRowset().getInt("ID"), "Delta came in, sorted");

		grd.setMarcador(true);
		// After the refresh the order is Beta, Delta, Gamma, so view row 2 is Gamma, ID 30.
		grd.getTable().setValueAt(Boolean.TRUE, 2, grd.getTable().getColumnModel().getColumnIndex("MARCA"));
		rst.find("ID", 30);
		assertEquals(1, rst.getInt("MARCA"), "a tick is written to its rowset row");
		grd.setClearMarcadores();
		rst.find("ID", 30);
		assertEquals(0, rst.getInt("MARCA"));
	}

	@Test
	void editableGridRunsAltaGrabaCancelaAndBorra() throws Exception {
		JAMRowSet rst = rowset();
		JAMGridEditable grd = new JAMGridEditable(new JPanel(), null);
		grd.getJAMGrid().setSortedView(new JAMSortedView(rst));
		List<String> eventos = new ArrayList<String>();
		boolean[] cancela = { false };
		// Each event is recorded as its type number plus "A" for an alta. cancela[0] decides
		// whether the listener cancels. On a Graba of an alta that is not cancelled, the listener
		// itself adds row 40.
		grd.addJAMGridEditableListener(e -> {
			eventos.add(e.getTipoEvent() + (e.getAlta() ? "A" : ""));
			e.setCancela(cancela[0]);
			try {
				if (e.getTipoEvent() == 2 && e.getAlta() && !cancela[0]) {
					rst.moveToInsertRow();
					rst.updateInt("ID", 40);
					rst.insertRow();
				}
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		});

		grd.setEmulaEventos(1);
		grd.setEmulaEventos(0);
		assertFalse(grd.getJAMGrid().isEnabled(), "editing: the grid is fixed");
		cancela[0] = true;
		grd.setEmulaEventos(2);
		cancela[0] = false;
		grd.setEmulaEventos(0);
		grd.setEmulaEventos(3);
		assertTrue(grd.getJAMGrid().isEnabled(), "Cancela returns to browsing");
		grd.setEmulaEventos(0);
		grd.setEmulaEventos(2);
		grd.setEmulaEventos(2);
		assertEquals(List.of("0A", "2A", "0A", "2A", "1"), eventos,
				"Modifica needs a row; a cancelled Graba keeps editing; buttons act by state; the new row is shown");
		assertEquals(40, grd.getJAMGrid().getRowset().getInt("ID"));

		eventos.clear();
		// With no sort key, view row 1 is the rowset's second row, ID 20.
		grd.getJAMGrid().setSelectionRow(1, 0);
		grd.setEmulaEventos(1);
		cancela[0] = true;
		grd.setEmulaEventos(2);
		cancela[0] = false;
		grd.setEmulaEventos(3);
		assertEquals(List.of("1", "1", "2", "1"), eventos, "Cancela shows the row again");

		grd.setEmulaEventos(4);
		// There are four rows because the alta added ID 40.
		assertEquals(4, rst.getRowcount(), "Borra needs setAllowDelete");
		grd.setAllowDelete(true);
		grd.setEmulaEventos(4);
		assertEquals(3, rst.getRowcount());
		assertFalse(rst.find("ID", 20));
	}
}
