/*
 * Opens connections from the jam.db.* properties. getRowSets runs a batch of statements in one
 * transaction and returns one rowset per statement. setTransaction writes each action's pending
 * inserts, updates and deletes, in group order, to the single table whose name starts with the
 * action's NAME prefix. Ids generated for header rows feed the foreign keys of later detail
 * actions. On failure it rolls back and restores the row values; on success it drops deleted rows
 * and clears the change flags.
 */
package mx.com.dorlavio.jamdb;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mx.com.dorlavio.jamcomponents.JAMLibKernel;
import mx.com.dorlavio.jamsrv.JAMDataActionsGroup;
import mx.com.dorlavio.jamsrv.JAMRowSet;

/**
 * Cliente de la base de datos (Firebird) configurada en jam.db.url, jam.db.user y jam.db.password.
 */
public class JAMClienteDB {

	public static Connection getConnection() throws SQLException {
		return DriverManager.getConnection(JAMLibKernel.getProperty("jam.db.url"),
				JAMLibKernel.getProperty("jam.db.user"), JAMLibKernel.getProperty("jam.db.password"));
	}

	/**
	 * Ejecuta cada sentencia en orden en una sola conexion y confirma al final. Devuelve un rowset
	 * por sentencia; uno vacio cuando la sentencia no devuelve filas (un insert, por ejemplo).
	 */
	public static JAMRowSet[] getRowSets(String[] argSqls) throws SQLException {
		JAMRowSet[] arrRst = new JAMRowSet[argSqls.length];
		try (Connection con = getConnection()) {
			con.setAutoCommit(false);
			try {
				for (int i = 0; i < argSqls.length; i++) {
					try (PreparedStatement ps = con.prepareStatement(argSqls[i])) {
						if (ps.execute()) {
							try (ResultSet rs = ps.getResultSet()) {
								arrRst[i] = new JAMRowSet(rs);
							}
						} else {
							// A statement without a result set still fills its slot, with a rowset
							// of no columns, so results line up with argSqls by index.
							arrRst[i] = new JAMRowSet(new String[0], new int[0]);
						}
					}
				}
				con.commit();
			} catch (SQLException e) {
				// A failure also rolls back every earlier statement of the batch before the error
				// is rethrown. The outer try closes the connection either way.
				con.rollback();
				throw e;
			}
		}
		return arrRst;
	}

	/**
	 * Graba todas las acciones del grupo en una transaccion; si una falla se deshace todo y se
	 * lanza el error. Despues, cada rowset tiene los ids nuevos y ningun cambio pendiente.
	 */
	public static void setTransaction(JAMDataActionsGroup argGroup) throws SQLException {
		// Keyed by each action's NAME. Each inner map sends a row's id from before the insert to
		// the id the database returned.
		Map<String, Map<Integer, Integer>> idsNuevos = new HashMap<String, Map<Integer, Integer>>();
		// Copia de los valores para devolver los rowsets a su estado si la grabacion falla.
		Map<JAMRowSet.Row, Object[]> respaldo = new HashMap<JAMRowSet.Row, Object[]>();
		for (JAMDataActionsGroup.Action action : argGroup.getActions())
			for (JAMRowSet.Row r : action.rowset.getRows()) respaldo.put(r, r.values.clone());
		try (Connection con = getConnection()) {
			con.setAutoCommit(false);
			try {
				for (JAMDataActionsGroup.Action action : argGroup.getActions()) {
					String name = null, idCol = null, header = null, fkCol = null;
					for (String directive : action.directives) {
						// The text after '=' is split on ';' and uppercased. NAME=ABC;ID gives the
						// table prefix ABC and the id column ID. HEADER gives the header action's
						// NAME and this rowset's foreign-key column.
						String[] parts = directive.substring(directive.indexOf('=') + 1).split(";");
						if (directive.toUpperCase().startsWith("NAME=")) {
							name = parts[0].toUpperCase();
							idCol = parts[1].toUpperCase();
						} else if (directive.toUpperCase().startsWith("HEADER=")) {
							header = parts[0].toUpperCase();
							fkCol = parts[1].toUpperCase();
						}
					}
					Map<Integer, Integer> ids = new HashMap<Integer, Integer>();
					idsNuevos.put(name, ids);
					// The header map is looked up when this action runs, so the header action must
					// come earlier in the group, or no foreign key is remapped.
					doWriteRowSet(con, action.rowset, getTabla(con, name), idCol, fkCol,
							header == null ? null : idsNuevos.get(header), ids);
				}
				con.commit();
			} catch (SQLException e) {
				con.rollback();
				// Only the values arrays are put back, which undoes generated ids and remapped
				// foreign keys. The change flags were not touched before this point.
				for (Map.Entry<JAMRowSet.Row, Object[]> e2 : respaldo.entrySet()) e2.getKey().values = e2.getValue();
				throw e;
			}
		}
		for (JAMDataActionsGroup.Action action : argGroup.getActions()) {
			Iterator<JAMRowSet.Row> it = action.rowset.getRows().iterator();
			while (it.hasNext()) {
				JAMRowSet.Row r = it.next();
				if (r.deleted) it.remove();
				r.inserted = r.updated = false;
			}
			action.rowset.beforeFirst();
		}
	}

	/** La unica tabla (no vista) cuyo nombre empieza con el prefijo y un guion bajo. */
	private static String getTabla(Connection con, String argPrefijo) throws SQLException {
		List<String> tablas = new ArrayList<String>();
		// Looks for user tables, not views, whose names start with the prefix plus an underscore.
		// STARTING WITH treats the underscore literally, so ABC matches ABC_X but not ABCD. Names
		// are trimmed because Firebird pads these system columns.
		try (PreparedStatement ps = con.prepareStatement("select trim(rdb$relation_name) from rdb$relations"
				+ " where rdb$view_blr is null and coalesce(rdb$system_flag, 0) = 0 and rdb$relation_name starting with ?")) {
			ps.setString(1, argPrefijo + "_");
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) tablas.add(rs.getString(1));
			}
		}
		if (tablas.size() != 1) throw new SQLException("No se localiza una unica tabla para " + argPrefijo + ": " + tablas);
		return tablas.get(0);
	}

	private static List<String> getColumnas(Connection con, String argTabla) throws SQLException {
		List<String> cols = new ArrayList<String>();
		try (PreparedStatement ps = con.prepareStatement(
				"select trim(rdb$field_name) from rdb$relation_fields where rdb$relation_name = ?")) {
			ps.setString(1, argTabla);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) cols.add(rs.getString(1));
			}
		}
		return cols;
	}

	private static void doWriteRowSet(Connection con, JAMRowSet rst, String tabla, String idCol, String fkCol,
			Map<Integer, Integer> idsHeader, Map<Integer, Integer> ids) throws SQLException {
		List<String> propias = getColumnas(con, tabla);
		List<Integer> cols = new ArrayList<Integer>();
		for (int i = 1; i <= rst.getColumnCount(); i++)
			if (propias.contains(rst.getColumnName(i)) && !rst.getColumnName(i).equals(idCol)) cols.add(i - 1);
		int id = rst.findColumn(idCol);
		int fk = fkCol == null ? -1 : rst.findColumn(fkCol);
		for (JAMRowSet.Row r : rst.getRows()) {
			int idViejo = r.values[id] == null ? 0 : ((Number) r.values[id]).intValue();
			if (r.deleted) {
				// A deleted row is removed from the database only if it was already stored,
				// meaning it is not flagged inserted and has a positive id.
				if (!r.inserted && idViejo > 0) execute(con, "delete from " + tabla + " where " + idCol + " = ?", idViejo);
				continue;
			}
			// A foreign key of zero or below points to a header row inserted in this transaction.
			// If header row -1 was stored as 57, a detail value of -1 becomes 57; with no mapping
			// the value stays.
			if (fk >= 0 && r.values[fk] != null && ((Number) r.values[fk]).intValue() <= 0 && idsHeader != null) {
				Integer nuevo = idsHeader.get(((Number) r.values[fk]).intValue());
				if (nuevo != null) r.values[fk] = nuevo;
			}
			List<Object> vals = new ArrayList<Object>();
			StringBuilder sql = new StringBuilder();
			if (r.inserted) {
				StringBuilder marcas = new StringBuilder();
				for (int c : cols) {
					sql.append(sql.length() == 0 ? "" : ",").append(rst.getColumnName(c + 1));
					marcas.append(marcas.length() == 0 ? "?" : ",?");
					vals.add(r.values[c]);
				}
				// A positive id is inserted as given. Otherwise the column is left out and the
				// database assigns it. RETURNING yields the stored id in both cases, and it is
				// written back into the row.
				if (idViejo > 0) {
					sql.append(sql.length() == 0 ? "" : ",").append(idCol);
					marcas.append(marcas.length() == 0 ? "?" : ",?");
					vals.add(idViejo);
				}
				String insert = "insert into " + tabla + (vals.isEmpty() ? " default values"
						: " (" + sql + ") values (" + marcas + ")") + " returning " + idCol;
				try (PreparedStatement ps = prepare(con, insert, vals.toArray())) {
					try (ResultSet rs = ps.executeQuery()) {
						rs.next();
						r.values[id] = rs.getInt(1);
					}
				}
				ids.put(idViejo, (Integer) r.values[id]);
			} else if (r.updated) {
				for (int c : cols) {
					sql.append(sql.length() == 0 ? "" : ",").append(rst.getColumnName(c + 1)).append(" = ?");
					vals.add(r.values[c]);
				}
				vals.add(idViejo);
				execute(con, "update " + tabla + " set " + sql + " where " + idCol + " = ?", vals.toArray());
			}
		}
	}

	private static PreparedStatement prepare(Connection con, String sql, Object... vals) throws SQLException {
		PreparedStatement ps = con.prepareStatement(sql);
		for (int i = 0; i < vals.length; i++) ps.setObject(i + 1, vals[i]);
		return ps;
	}

	private static void execute(Connection con, String sql, Object... vals) throws SQLException {
		try (PreparedStatement ps = prepare(con, sql, vals)) {
			ps.executeUpdate();
		}
	}
}
