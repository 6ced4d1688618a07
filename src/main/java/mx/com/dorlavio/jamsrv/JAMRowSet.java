/*
 * Holds a result set in memory and lets callers move over it and edit it without touching the
 * database. Column labels are upper-cased and column types are read once, and every row is loaded
 * into a list. A cursor moves over that list and skips rows flagged deleted. Edits only change
 * values and set the inserted, updated or deleted flags, and getRows hands every row and its flags
 * to whoever writes them out. Reads and writes go through current(), which returns the pending
 * insert row ahead of the cursor row, so each cursor move drops that pending row.
 */
package mx.com.dorlavio.jamsrv;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Copia en memoria de un result set: columnas sin distinguir mayusculas, un cursor y las filas
 * con su estado (insertada, modificada, borrada) para que JAMClienteDB las grabe.
 */
public class JAMRowSet {

	/** Una fila con sus valores y su estado pendiente de grabar. */
	public static class Row {
		/**
		 * Indexed like names and types, from zero.
		 */
		public Object[] values;
		/**
		 * A row that is inserted never also gets updated set, because updateObject and updateRow
		 * skip it; deleted can be set on any row.
		 */
		public boolean inserted, updated, deleted;

		Row(int n) { values = new Object[n]; }

		/**
		 * values.clone() gives a new array but shares the element objects, so later edits to
		 * either copy do not show in the other, while mutable values are still shared.
		 */
		Row copy() {
			Row r = new Row(values.length);
			r.values = values.clone();
			r.inserted = inserted; r.updated = updated; r.deleted = deleted;
			return r;
		}
	}

	/**
	 * Upper-cased only when built from a ResultSet; the other constructor keeps the given arrays
	 * as they are.
	 */
	private final String[] names;
	private final int[] types;
	private final List<Row> rows = new ArrayList<Row>();
	/** Indice en rows de la fila actual; -1 antes de la primera. */
	private int cursor = -1;
	/**
	 * While this is non-null, every getter and updater works on it instead of the cursor row.
	 */
	private Row insertRow = null;

	public JAMRowSet(String[] argNames, int[] argTypes) {
		names = argNames;
		types = argTypes;
	}

	/**
	 * Reads every row at once, so the rowset no longer depends on the result set after
	 * construction.
	 */
	public JAMRowSet(ResultSet rs) throws SQLException {
		ResultSetMetaData md = rs.getMetaData();
		names = new String[md.getColumnCount()];
		types = new int[names.length];
		for (int i = 0; i < names.length; i++) {
			// Uses the label, so an alias such as "as ID" becomes the column name.
			names[i] = md.getColumnLabel(i + 1).toUpperCase();
			types[i] = md.getColumnType(i + 1);
		}
		while (rs.next()) {
			Row r = new Row(names.length);
			for (int i = 0; i < names.length; i++) r.values[i] = rs.getObject(i + 1);
			rows.add(r);
		}
	}

	// ---------------------------------------------------------------- metadata
	public int getColumnCount() { return names.length; }
	/**
	 * One-based like JDBC, while findColumn returns a zero-based index into values.
	 */
	public String getColumnName(int i) { return names[i - 1]; }
	public int getColumnType(int i) { return types[i - 1]; }

	/**
	 * Throws instead of returning -1, so a misspelled column fails loudly in every getter and
	 * updater.
	 */
	public int findColumn(String col) throws SQLException {
		for (int i = 0; i < names.length; i++)
			if (names[i].equalsIgnoreCase(col)) return i;
		throw new SQLException("Columna inexistente: " + col);
	}

	/** Todas las filas, borradas incluidas, para grabar. */
	public List<Row> getRows() { return rows; }

	// ---------------------------------------------------------------- cursor
	public void beforeFirst() { cursor = -1; insertRow = null; }

	/**
	 * beforeFirst also drops any pending insert row.
	 */
	public boolean first() { beforeFirst(); return next(); }

	/**
	 * When the end is passed, the cursor parks at rows.size(), so current() then throws rather
	 * than reading a stale row.
	 */
	public boolean next() {
		insertRow = null;
		while (++cursor < rows.size())
			if (!rows.get(cursor).deleted) return true;
		cursor = rows.size();
		return false;
	}

	/** Posiciona en la fila n (desde 1) de las no borradas. */
	public boolean absolute(int n) {
		// Counts only rows that are not deleted: with rows A, B (deleted) and C, absolute(2) lands
		// on C. A value of 0 or less leaves the cursor before the first row and returns false.
		beforeFirst();
		for (int i = 0; i < n; i++)
			if (!next()) return false;
		return n > 0;
	}

	/**
	 * Counts rows that are not deleted, including rows appended by insertRow.
	 */
	public long getRowcount() {
		long n = 0;
		for (Row r : rows)
			if (!r.deleted) n++;
		return n;
	}

	public boolean find(String col, int value) throws SQLException { return find(col, (Object) value); }

	public boolean find(String col, String value) throws SQLException { return find(col, (Object) value); }

	/**
	 * Always scans from row 0, whatever the cursor, and the first match wins. On a miss the cursor
	 * and any pending insert row are left as they were.
	 */
	private boolean find(String col, Object value) throws SQLException {
		int c = findColumn(col);
		for (int i = 0; i < rows.size(); i++) {
			Row r = rows.get(i);
			if (!r.deleted && same(r.values[c], value)) {
				cursor = i;
				insertRow = null;
				return true;
			}
		}
		return false;
	}

	/**
	 * Two nulls match, but a null never matches a value. An Integer matches any stored Number by
	 * its double value, so 20 finds a stored 20L or 20.00. Everything else is compared as trimmed
	 * text, ignoring case, so "dos " finds "DOS".
	 */
	private static boolean same(Object stored, Object value) {
		if (stored == null || value == null) return stored == value;
		if (value instanceof Integer && stored instanceof Number)
			return ((Number) stored).doubleValue() == ((Integer) value).doubleValue();
		return stored.toString().trim().equalsIgnoreCase(value.toString().trim());
	}

	/**
	 * Returns -1 when there is no match; on a match the cursor is left on that row.
	 */
	public int findID(String col, int value, String idCol) throws SQLException {
		return find(col, value) ? getInt(idCol) : -1;
	}

	public int findID(String col, String value, String idCol) throws SQLException {
		return find(col, value) ? getInt(idCol) : -1;
	}

	/**
	 * Returns this, already on the match, so a caller can chain a getter.
	 */
	public JAMRowSet findRst(String col, int value) throws SQLException {
		if (!find(col, value)) throw new SQLException("No se encontro " + col + " = " + value);
		return this;
	}

	// ---------------------------------------------------------------- getters
	private Row current() throws SQLException {
		// The pending insert row wins, so values set after moveToInsertRow are read back before
		// insertRow.
		if (insertRow != null) return insertRow;
		// -1 means before the first row, and rows.size() means after the last row.
		if (cursor < 0 || cursor >= rows.size()) throw new SQLException("No hay fila actual");
		return rows.get(cursor);
	}

	public Object getObject(String col) throws SQLException { return current().values[findColumn(col)]; }

	public String getString(String col) throws SQLException {
		Object o = getObject(col);
		return o == null ? null : o.toString();
	}

	/**
	 * A null gives 0 and a Number is truncated, so 2.9 gives 2. Text is trimmed and parsed, and
	 * text that is not a number raises NumberFormatException, not SQLException.
	 */
	public int getInt(String col) throws SQLException {
		Object o = getObject(col);
		if (o == null) return 0;
		if (o instanceof Number) return ((Number) o).intValue();
		return Integer.parseInt(o.toString().trim());
	}

	public double getDouble(String col) throws SQLException {
		Object o = getObject(col);
		if (o == null) return 0;
		if (o instanceof Number) return ((Number) o).doubleValue();
		return Double.parseDouble(o.toString().trim());
	}

	/**
	 * The stored value must be a java.util.Date or a subclass such as Timestamp; only its
	 * milliseconds go into the new Date returned.
	 */
	public Date getDateTime(String col) throws SQLException {
		Object o = getObject(col);
		return o == null ? null : new Date(((Date) o).getTime());
	}

	// ---------------------------------------------------------------- updates
	public void updateObject(String col, Object value) throws SQLException {
		Row r = current();
		r.values[findColumn(col)] = value;
		// Keeps an inserted row marked only as inserted, so it is written out once as an insert.
		if (!r.inserted) r.updated = true;
	}

	public void updateInt(String col, int value) throws SQLException { updateObject(col, value); }

	public void updateDouble(String col, double value) throws SQLException { updateObject(col, value); }

	public void updateString(String col, String value) throws SQLException { updateObject(col, value); }

	public void updateNull(String col) throws SQLException { updateObject(col, null); }

	public void updateDateTime(String col, Date value) throws SQLException {
		// Stored as a Timestamp so that date and time both survive.
		updateObject(col, value == null ? null : new java.sql.Timestamp(value.getTime()));
	}

	/**
	 * Como updateInt, pero el -1 del elemento en blanco de un combo, y el 0 que getInt da por
	 * NULL (ningun catalogo tiene el id 0), se graban como NULL.
	 */
	public void updateIntCombo(String col, int id) throws SQLException {
		updateObject(col, id == -1 || id == 0 ? null : Integer.valueOf(id));
	}

	/**
	 * Only sets the flag, because the updateXxx calls have already stored the values.
	 */
	public void updateRow() throws SQLException {
		Row r = current();
		if (!r.inserted) r.updated = true;
	}

	public void moveToInsertRow() {
		// Starts with every value null and throws away any earlier insert row that was never
		// added.
		insertRow = new Row(names.length);
		insertRow.inserted = true;
	}

	public void insertRow() throws SQLException {
		if (insertRow == null) throw new SQLException("No esta en la fila de insercion");
		// The row is appended at the end, and the cursor moves onto it, so getters read the new
		// row right after insertRow.
		rows.add(insertRow);
		cursor = rows.size() - 1;
		insertRow = null;
	}

	/**
	 * The cursor is untouched, so after insertRow it stays on the added row.
	 */
	public void moveToCurrentRow() { insertRow = null; }

	public void deleteRow() throws SQLException {
		// Only sets the flag; the cursor stays put, so getters still read the deleted row until it
		// moves.
		if (insertRow != null) throw new SQLException("No puede borrar la fila de insercion");
		current().deleted = true;
	}

	// ---------------------------------------------------------------- copies
	public Object createCopy() {
		// The new copy takes the cursor position but no pending insert row.
		JAMRowSet c = new JAMRowSet(names.clone(), types.clone());
		for (Row r : rows) c.rows.add(r.copy());
		c.cursor = cursor;
		return c;
	}

	/** Agrega una copia de la fila actual de otro rowset como fila nueva, columna por nombre. */
	public void addRowFrom(JAMRowSet src) throws SQLException {
		// Columns are matched by name, and values are copied by reference.
		moveToInsertRow();
		for (int i = 0; i < names.length; i++) {
			try {
				insertRow.values[i] = src.getObject(names[i]);
			} catch (SQLException e) { /* columna que el origen no tiene: queda NULL */ }
		}
		// Leaves this rowset's cursor on the added row.
		insertRow();
	}
}
