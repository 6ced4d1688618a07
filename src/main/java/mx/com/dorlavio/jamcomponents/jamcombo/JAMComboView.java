package mx.com.dorlavio.jamcomponents.jamcombo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

import mx.com.dorlavio.jamsrv.JAMRowSet;

/**
 * Modelo de JAMCombo: un elemento por fila del rowset (id y descripcion de las columnas dadas),
 * con un elemento en blanco de id -1 al principio si se pide.
 */
public class JAMComboView extends AbstractListModel<Object> implements ComboBoxModel<Object> {

	private static final long serialVersionUID = 1L;

	/** Un elemento del combo; se muestra su descripcion. */
	static class Item {
		final int id;
		final String descri;

		Item(int argId, String argDescri) {
			id = argId;
			descri = argDescri == null ? "" : argDescri;
		}

		public String toString() {
			return descri;
		}
	}

	private JAMRowSet rstDatos;
	private String strIdCol;
	private List<Item> lstItems = new ArrayList<Item>();
	private Object objSelected = null;

	public JAMComboView(JAMRowSet argRowSet, String argIdCol, String argDescCol, boolean argBlank) throws SQLException {
		rstDatos = argRowSet;
		strIdCol = argIdCol;
		if (argBlank) lstItems.add(new Item(-1, ""));
		argRowSet.beforeFirst();
		while (argRowSet.next())
			lstItems.add(new Item(argRowSet.getInt(argIdCol), argRowSet.getString(argDescCol)));
		argRowSet.beforeFirst();
		if (!lstItems.isEmpty()) objSelected = lstItems.get(0);
	}

	public int getSize() {
		return lstItems.size();
	}

	public Object getElementAt(int index) {
		return lstItems.get(index);
	}

	public void setSelectedItem(Object anItem) {
		objSelected = anItem;
		fireContentsChanged(this, -1, -1);
	}

	public Object getSelectedItem() {
		return objSelected;
	}

	/** El elemento con ese id; null si no hay. */
	Item getItem(int argId) {
		for (Item objItem : lstItems)
			if (objItem.id == argId) return objItem;
		return null;
	}

	/** El rowset en la fila del id, o antes de la primera si el id no esta (-1, el blanco). */
	JAMRowSet getRowset(int argId) {
		return getRowset(rstDatos, strIdCol, argId);
	}

	/** El rowset en la fila cuyo id es argId, o antes de la primera si no esta (-1, el blanco). */
	static JAMRowSet getRowset(JAMRowSet argRowSet, String argIdCol, int argId) {
		try {
			if (argId == -1 || !argRowSet.find(argIdCol, argId)) argRowSet.beforeFirst();
		} catch (SQLException e) {
			argRowSet.beforeFirst();
		}
		return argRowSet;
	}
}
