/*
 * Tests the postal-code field and its register panel against a live database through JAMClienteDB.
 * Before each test, rows whose code starts with 99 are deleted, and the ids of the MEX country,
 * the Colonia type and the Urbano and Rural zones are looked up for later use. Controls are
 * reached by walking the Swing tree with find, so list indexes follow container order. Text
 * written to System.err is captured with err, and the rows stored for a code are compared as one
 * string built by filas.
 */
package mx.com.dorlavio.jamcodpostales;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import mx.com.dorlavio.jamcomponents.jambuttons.JAMButtonVe;
import mx.com.dorlavio.jamcomponents.jamcombo.JAMCombo;
import mx.com.dorlavio.jamcomponents.visual.JAMInputText;
import mx.com.dorlavio.jamdb.JAMClienteDB;

/** Jobs 1 and 2: the postal-code field and the register panel on the database (codes 99xxx). */
class JAMCodPostalesTest {
	/**
	 * Set in datos before each test and used both to fill combos and to check the stored rows.
	 */
	int idMex, idColonia, idUrbano, idRural;

	@BeforeEach
	void datos() throws Exception {
		// Clears earlier runs so that each test starts with no settlements for its 99xxx code.
		sql("delete from SOCUSUA42_TBL_CODPOSTALES where SOCUSUA42_CODPOSTAL starting with '99'");
		idMex = id("select ID_SOCUSUA50 from CBO_PAISES where CODIGO = ?", "MEX");
		idColonia = id("select ID_SOCSYST10 from CBO_SOCUSUA42_TIPOS where SOCSYST10_FILTRO_DES = ?", "Colonia");
		idUrbano = id("select ID_SOCSYST10 from CBO_SOCUSUA42_ZONAS where SOCSYST10_FILTRO_DES = ?", "Urbano");
		idRural = id("select ID_SOCSYST10 from CBO_SOCUSUA42_ZONAS where SOCSYST10_FILTRO_DES = ?", "Rural");
	}

	@Test
	void enterLoadsTheSettlementsAndTheGettersAnswerFromTheSelectedOne() throws Throwable {
		// The returning clause makes the insert give back a one-row result, which id reads to get
		// the new key.
		String alta = "insert into SOCUSUA42_TBL_CODPOSTALES(RELA_SOCUSUA50, SOCUSUA42_CODPOSTAL, SOCUSUA42_ASENTAMIENTO,"
				+ " SOCUSUA42_ASENTAMIENTO_TIPO, SOCUSUA42_MUNICIPIO, SOCUSUA42_ESTADOPROVINCIA, SOCUSUA42_CIUDAD, SOCUSUA42_ZONA)"
				+ " values(?, '99001', ?, 'Colonia', ?, ?, 'Ciudad', 'Urbano') returning ID_SOCUSUA42";
		// Two settlements share code 99001 but differ in municipality and state, so the getters
		// show which one is selected.
		int id1 = id(alta, idMex, "Centro", "Cuauhtemoc", "Ciudad de Mexico");
		int id2 = id(alta, idMex, "Doctores", "Zapopan", "Jalisco");
		JAMCodPostales cp = new JAMCodPostales();
		JAMInputText txt = find(cp, JAMInputText.class).get(0);
		JAMCombo cbo = find(cp, JAMCombo.class).get(0);

		txt.setText("99001");
		for (KeyListener l : txt.getKeyListeners()) // headless: no focus owner to route a dispatched key event
			l.keyPressed(new KeyEvent(txt, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
		assertEquals(3, cbo.getItemCount());
		assertEquals(id1, cp.getIdLocalidad());
		assertEquals("Centro", cp.getDescriLocalidad());
		assertEquals("Cuauhtemoc", cp.getMunicipio());
		assertEquals("Ciudad de Mexico", cp.getEstadoFederativo());
		assertEquals(idMex, cp.getPais());
		assertEquals("MEX", cp.getPaisCodigo());
		assertTrue(cp.getValida());

		// Picking the second id in the combo moves every getter and the rowset to that record.
		cbo.positionAt(id2);
		assertEquals("Zapopan", cp.getMunicipio());
		assertEquals("Jalisco", cp.getEstadoFederativo());
		assertEquals(id2, cp.getRowSet().getInt("ID_SOCUSUA42"));
		// Only the labelled parts of the detail text are checked, not how it is laid out.
		String ve = err(() -> find(cp, JAMButtonVe.class).get(0).doClick());
		assertTrue(ve.contains("Estado : Jalisco") && ve.contains("Municipio : Zapopan") && ve.contains("Ciudad : Ciudad")
				&& ve.contains("ASENTAMIENTO : Doctores") && ve.contains("Tipo : Colonia") && ve.contains("Zona : Urbano"), ve);

		cp.setTouchScreen(false); // with true the click would open the on-screen keyboard, a window (none headless)
		// A click on the field clears the code, the valid flag and the rowset.
		txt.dispatchEvent(new MouseEvent(txt, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
		assertEquals("", cp.getCodPostalInput());
		assertFalse(cp.getValida());
		assertNull(cp.getRowSet());

		// With a record id, the code is filled in from that record.
		cp.setCodPostal(id2);
		assertEquals("99001", cp.getCodPostalInput());
		assertEquals(id2, cp.getIdLocalidad());
		// A code set afterwards loads its settlements, not the record of that id.
		cp.setCodPostal("99001", id1);
		assertEquals(3, cbo.getItemCount());
		assertEquals(id1, cp.getIdLocalidad());
	}

	@Test
	void theRegisterPanelInsertsANewSettlementAndUpdatesTheExistingOne() throws Exception {
		// A panel opened on an unused code starts with its filter combo disabled; a second panel
		// opened on the same code finds the saved row and enables it.
		JAMCodPostalesPanel p = new JAMCodPostalesPanel();
		p.startUP("99002");
		assertFalse(find(p, JAMCombo.class).get(0).isEnabled());
		llena(p);
		assertTrue(p.doEventoBtoAceptar());
		// Fields appear in the order that filas selects them, with the country stored as its
		// numeric id.
		String fila = "Roma|Colonia|Cuauhtemoc|Ciudad de Mexico|Urbano|" + idMex + "|CDMX";
		assertEquals(fila, filas("99002"));

		p = new JAMCodPostalesPanel();
		p.startUP("99002");
		List<JAMCombo> cbos = find(p, JAMCombo.class);
		List<JTextField> txts = find(p, JTextField.class);
		// By llena's order, combo 2 is the type, and text fields 1 and 4 are the settlement and
		// the city.
		assertTrue(cbos.get(0).isEnabled());
		assertEquals(idColonia, cbos.get(2).getId());
		assertEquals("Roma", txts.get(1).getText());
		assertEquals("CDMX", txts.get(4).getText());
		txts.get(2).setText("Benito Juarez");
		cbos.get(3).positionAt(idRural);
		assertTrue(p.doEventoBtoAceptar());
		// The second accept changes the existing row, so filas still returns a single row.
		assertEquals(fila.replace("Cuauhtemoc", "Benito Juarez").replace("Urbano", "Rural"), filas("99002"));
	}

	@Test
	void theRegisterPanelRefusesWithItsMessageWhenARequiredFieldIsEmpty() throws Throwable {
		// The messages follow the field order: combos 1 to 3, then text fields 0 to 4. For i below
		// 3, combo i+1 is blanked, otherwise text field i-3 is set to a single space, so text that
		// is only blank counts as empty.
		String[] avisos = { "Debe Ingresar el Pais del Codigo Postal", "Debe Ingresar el Tipo de Asentamiento",
				"Debe Ingresar la zona de la Ciudad", "Debe Ingresar el Cod.  Postal :", "Debe Ingresar el Asentamiento :",
				"Debe Ingresar el Municipio :", "Debe Ingresar el Estado :", "Debe Ingresar la Ciudad :" };
		for (int i = 0; i < avisos.length; i++) {
			JAMCodPostalesPanel p = new JAMCodPostalesPanel();
			p.startUP("99003");
			llena(p);
			if (i < 3) find(p, JAMCombo.class).get(i + 1).positionAt(-1);
			else find(p, JTextField.class).get(i - 3).setText(" ");
			String aviso = err(() -> assertFalse(p.doEventoBtoAceptar()));
			assertTrue(aviso.contains(avisos[i]), aviso);
		}
		// None of the refused attempts stored a row.
		assertEquals("", filas("99003"));
	}

	@Test
	void setCodPostalWithDataInsertsAMissingSettlementOnce() throws Exception {
		JAMCodPostales cp = new JAMCodPostales();
		String[] datos = { "Juarez", "Cuauhtemoc", "Ciudad de Mexico", "MEXICO" };
		cp.setCodPostal("99004", datos);
		cp.setCodPostal("99004", datos);
		String fila = filas("99004");
		assertTrue(fila.startsWith("Juarez|Colonia|Cuauhtemoc|Ciudad de Mexico|Urbano|" + idMex + "|") && !fila.contains(";"), fila);
		assertEquals("Juarez", cp.getDescriLocalidad());
		assertEquals(id("select ID_SOCUSUA42 from SOCUSUA42_TBL_CODPOSTALES where SOCUSUA42_CODPOSTAL = ?", "99004"),
				cp.getIdLocalidad());

		// A country name with no match is refused with that exact message, and nothing is stored.
		IOException e = assertThrows(IOException.class,
				() -> cp.setCodPostal("99005", new String[] { "Centro", "Municipio", "Estado", "ATLANTIDA" }));
		assertEquals("Error al localizar PAIS en el Maestro.", e.getMessage());
		assertEquals("", filas("99005"));
	}

	/** Fills every field of a register panel: filter, country, type, zone; code, settlement, municipality, state, city. */
	void llena(JAMCodPostalesPanel p) {
		// Positions combos by the ids read in datos, so it needs datos to have run first.
		List<JAMCombo> cbos = find(p, JAMCombo.class);
		cbos.get(1).positionAt(idMex);
		cbos.get(2).positionAt(idColonia);
		cbos.get(3).positionAt(idUrbano);
		List<JTextField> txts = find(p, JTextField.class);
		txts.get(1).setText("Roma");
		txts.get(2).setText("Cuauhtemoc");
		txts.get(3).setText("Ciudad de Mexico");
		txts.get(4).setText("CDMX");
	}

	/**
	 * Searches depth first in container order and does not look inside a match or inside a
	 * JComboBox. Text fields inside combos are therefore not counted, and the text field indexes
	 * used above stay stable.
	 */
	static <T> List<T> find(Container c, Class<T> k) {
		List<T> l = new ArrayList<T>();
		for (Component h : c.getComponents())
			if (k.isInstance(h)) l.add(k.cast(h));
			else if (h instanceof Container && !(h instanceof JComboBox)) l.addAll(find((Container) h, k));
		return l;
	}

	/**
	 * The stream flushes on every write, and the original System.err comes back in the finally
	 * block even when r throws.
	 */
	static String err(Executable r) throws Throwable {
		PrintStream old = System.err;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		System.setErr(new PrintStream(b, true, "UTF-8"));
		try { r.execute(); } finally { System.setErr(old); }
		return b.toString("UTF-8");
	}

	/** The settlements of a code, in order: settlement|type|municipality|state|zone|country|city, joined by ';'. */
	static String filas(String cp) throws Exception {
		// Ordered by id, so rows come in insertion order. A code with no rows gives "", and a NULL
		// column is added as the text "null".
		StringBuilder s = new StringBuilder();
		try (Connection cn = JAMClienteDB.getConnection(); PreparedStatement ps = cn.prepareStatement("select SOCUSUA42_ASENTAMIENTO,"
				+ " SOCUSUA42_ASENTAMIENTO_TIPO, SOCUSUA42_MUNICIPIO, SOCUSUA42_ESTADOPROVINCIA, SOCUSUA42_ZONA, RELA_SOCUSUA50,"
				+ " SOCUSUA42_CIUDAD from SOCUSUA42_TBL_CODPOSTALES where SOCUSUA42_CODPOSTAL = ? order by ID_SOCUSUA42")) {
			ps.setString(1, cp);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				if (s.length() > 0) s.append(';');
				for (int i = 1; i <= 7; i++) s.append(i > 1 ? "|" : "").append(rs.getString(i));
			}
		}
		return s.toString();
	}

	/**
	 * Reads the first column of the first row. It commits when auto-commit is off, so an insert
	 * made through a returning clause is kept.
	 */
	static int id(String sql, Object... args) throws Exception {
		try (Connection cn = JAMClienteDB.getConnection(); PreparedStatement ps = cn.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
			ResultSet rs = ps.executeQuery();
			rs.next();
			int id = rs.getInt(1);
			if (!cn.getAutoCommit()) cn.commit();
			return id;
		}
	}

	/**
	 * Commits when auto-commit is off, so the delete is kept.
	 */
	static void sql(String sql) throws Exception {
		try (Connection cn = JAMClienteDB.getConnection(); PreparedStatement ps = cn.prepareStatement(sql)) {
			ps.executeUpdate();
			if (!cn.getAutoCommit()) cn.commit();
		}
	}
}
