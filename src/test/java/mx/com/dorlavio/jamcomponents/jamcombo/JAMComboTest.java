/*
 * Tests JAMCombo and JAMComboTree on rowsets built from constant selects, so they need no tables.
 * They check selection by id, action events, where the rowset is left, and speed search in the
 * tree.
 */
package mx.com.dorlavio.jamcomponents.jamcombo;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.SQLException;

import javax.swing.JTextField;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.Test;

import mx.com.dorlavio.jamdb.JAMClienteDB;
import mx.com.dorlavio.jamsrv.JAMRowSet;

class JAMComboTest {

	private static JAMRowSet rowset(String sql) throws SQLException {
		return JAMClienteDB.getRowSets(new String[] { sql })[0];
	}

	@Test
	void positionAtSelectsTheIdFiresOnChangeAndPositionsTheRowset() throws Exception {
		JAMCombo cbo = new JAMCombo();
		// The true flag adds a blank item, which the next assertion shows comes first with id -1.
		cbo.setModel(new JAMComboView(rowset("select 10 as ID, 'Beta' as DES from rdb$database"
				+ " union all select 20, 'Alfa' from rdb$database"), "ID", "DES", true));
		int[] avisos = { 0 };
		// Counts action events to show which selections fire them.
		cbo.addActionListener(e -> avisos[0]++);
		assertEquals(-1, cbo.getId(), "the blank item comes first");

		cbo.positionAt(20);
		assertEquals(20, cbo.getId());
		assertEquals("Alfa", cbo.getDescription().trim());
		assertEquals(20, cbo.getRowset().getInt("ID"));
		assertEquals(1, avisos[0]);
		// Selecting the id that is already selected fires nothing.
		cbo.positionById(20);
		assertEquals(1, avisos[0], "no change, no action event");

		cbo.positionAt(-1);
		assertEquals(-1, cbo.getId());
		assertEquals(2, avisos[0]);
		// With the blank item selected, the rowset has no current row, so getInt throws.
		assertThrows(SQLException.class, () -> cbo.getRowset().getInt("ID"), "blank: no row");
		cbo.positionAt(10);
		// An id that does not exist falls back to the blank item rather than keeping 10.
		cbo.positionAt(99);
		assertEquals(-1, cbo.getId(), "an unknown id selects the blank item");

		cbo.setModel(new JAMComboView(cbo.getRowset(), "ID", "DES", false));
		assertEquals(10, cbo.getId(), "without blank the first row is selected");
	}

	@Test
	void treeComboPositionsBySelectsBySpeedSearchAndGivesTheNodeRow() throws Exception {
		JAMComboTree cbo = new JAMComboTree();
		cbo.positionById(-1);
		assertEquals(-1, cbo.getId(), "no model yet");
		// PADRE holds the parent ID and NULL marks a root, giving the tree 1 → {2, 3} and 3 → {4}.
		cbo.SetModel(new JAMHierarchicalView("Cuentas", "ID", "PADRE", "DES", rowset(
				"select 1 as ID, cast(null as integer) as PADRE, 'Activo' as DES, '1' as COD from rdb$database"
				+ " union all select 2, 1, 'Caja', '1-1' from rdb$database"
				+ " union all select 3, 1, 'Bancos', '1-2' from rdb$database"
				+ " union all select 4, 3, 'Banamex', '1-2-1' from rdb$database")));
		cbo.setFieldSpeadSearsh("COD");

		cbo.positionById(3);
		assertEquals(3, cbo.getId());
		assertEquals("1-2", cbo.getRowSet().getString("COD").trim());
		assertEquals(1, cbo.RetornaJAMTree().getSelectedNode().getChildCount());
		TreeNode padre = cbo.RetornaJAMTree().getSelectedNode().getParent();
		assertEquals(2, padre.getChildCount(), "3 hangs from 1 beside 2");
		assertEquals(1, padre.getParent().getChildCount(), "and 1 alone from the root");

		// Component 0 is the search field; postActionEvent acts as Enter. On a match, the field
		// then shows DES and not the code that was typed.
		JTextField txt = (JTextField) cbo.getComponent(0);
		txt.setText("1-2-1");
		txt.postActionEvent();
		assertEquals(4, cbo.getId());
		assertEquals("Banamex", txt.getText().trim());
		txt.setText("9-9");
		txt.postActionEvent();
		assertEquals(4, cbo.getId(), "an unknown code keeps the node");

		cbo.positionById(-1);
		assertEquals(-1, cbo.getId());
		assertThrows(SQLException.class, () -> cbo.getRowSet().getInt("ID"));
	}
}
