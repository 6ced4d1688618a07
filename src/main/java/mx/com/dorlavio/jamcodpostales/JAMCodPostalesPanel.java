/*
 * Swing panel for looking up and editing postal-code records. startUP loads the rows stored for
 * one postal code, plus lookup lists for zone, settlement type and country, in a single
 * JAMClienteDB call. It fills the combos and selects the first stored record in the filter combo.
 * Choosing an entry in the filter combo runs doEventCboFiltro, which copies that record into the
 * other combos and text fields, or clears them when nothing is chosen. doEventoBtoAceptar
 * validates through getValida and then writes either an insert or an update keyed by the chosen
 * record. startUP is the only place the combos get models, so it is expected to run before the
 * other two public steps.
 */
package mx.com.dorlavio.jamcodpostales;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JTextField;

import mx.com.dorlavio.jamcomponents.jamcombo.JAMCombo;
import mx.com.dorlavio.jamcomponents.jamcombo.JAMComboView;
import mx.com.dorlavio.jamcomponents.visual.JAMLabel;
import mx.com.dorlavio.jamdb.JAMClienteDB;
import mx.com.dorlavio.jamsrv.JAMRowSet;
import mx.com.dorlavio.jamsrv.JAMUtil;

/**
 * Each child component is created once by its lazy getter; every constructor calls initialize, so
 * all fields are non-null once construction finishes.
 */
public class JAMCodPostalesPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private JPanel pnlCodPostal = null;
	private JPanel pnlPais = null;
	private JPanel pnlCiudad = null;
	private JPanel pnlCorreo = null;
	private JPanel pnlZona = null;
	private JPanel pnlTipo = null;
	private JPanel pnlEstado = null;
	private JPanel pnlMunicipio = null;
	private JPanel pnlAsentamiento = null;
	private JPanel pnlFiltro = null;
	private JAMLabel lblCodPostal = null;
	private JAMLabel lblTitulo = null;
	private JAMLabel lblCiudad = null;
	private JAMLabel lblZona = null;
	private JAMLabel lblTipo = null;
	private JAMLabel lblEstado = null;
	private JAMLabel lblAsentamiento = null;
	private JAMLabel lblMunicipio = null;
	private JAMLabel lblFiltro = null;
	private JTextField txtCodPostal = null;
	private JTextField txtCiudad = null;
	private JTextField txtEstado = null;
	private JTextField txtMunicipio = null;
	private JTextField txtAsentamiento = null;
	/**
	 * cboPais, cboTipos and cboZona receive their models only in startUP; cboFiltro lists the
	 * stored records for the loaded postal code and drives the values of all other inputs.
	 */
	private JAMCombo cboPais = null;
	private JAMCombo cboZona = null;
	private JAMCombo cboTipos = null;
	private JAMCombo cboFiltro = null;

	/**
	 * This is the default constructor
	 */
	public JAMCodPostalesPanel() {
		super();
		initialize();
	}

	public JAMCodPostalesPanel(LayoutManager layout) {
		super(layout);
		initialize();
	}

	public JAMCodPostalesPanel(boolean isDoubleBuffered) {
		super(isDoubleBuffered);
		initialize();
	}

	public JAMCodPostalesPanel(LayoutManager layout, boolean isDoubleBuffered) {
		super(layout, isDoubleBuffered);
		initialize();
	}
	
	/**
	 * The nine sub-panels added here match the row count passed to the grid layout helper, and the
	 * add order is the order they are laid out; adding a row means changing both.
	 */
	private void initialize() {
		this.setSize(654, 244);
		this.setLayout(JAMUtil.JAMGridLayout(9, 1,5,5));
		this.add(getPnlFiltro(), null);
		this.add(getPnlCodPostal(), null);
		this.add(getPnlPais(), null);
		this.add(getPnlAsentamiento(), null);
		this.add(getPnlTipo(), null);
		this.add(getPnlMunicipio(), null);
		this.add(getPnlEstado(), null);
		this.add(getPnlCiudad(), null);
		this.add(getPnlZona(), null);
	}

	/**
	 * The label sits in WEST at a preferred width of 130 and the combo in CENTER, so the combo
	 * gets the remaining width; every row repeats this pattern so the labels line up.
	 */
	private JPanel getPnlFiltro() {
		if (pnlFiltro == null) {
			pnlFiltro = new JPanel();
			pnlFiltro.setLayout(JAMUtil.JAMBorderLayout(5,5));
			pnlFiltro.setSize(new Dimension(498, 25));
			lblFiltro = new JAMLabel();
			lblFiltro.setPreferredSize(new Dimension(130, 21));
			lblFiltro.setIconInput(1);
			lblFiltro.setText("Filtro Existente :");
			// Only the filter and postal-code labels get this reddish foreground, setting apart
			// the two inputs that identify a record.
			lblFiltro.setJamForeground(new Color(200,100,100));
			pnlFiltro.add(lblFiltro, BorderLayout.WEST);
			pnlFiltro.add(getCboFiltro(), BorderLayout.CENTER);
		}
		return pnlFiltro;
	}

	/**
	 * The postal-code field is nested inside pnlCorreo rather than added directly, so it occupies
	 * that inner panel's CENTER.
	 */
	private JPanel getPnlCodPostal() {
		if (pnlCodPostal == null) {
			lblCodPostal = new JAMLabel();
			lblCodPostal.setText("Cod.  Postal :");
			lblCodPostal.setIconInput(1);
			lblCodPostal.setPreferredSize(new Dimension(130, 21));
			lblCodPostal.setJamForeground(new Color(200,100,100));
			pnlCodPostal = new JPanel();
			pnlCodPostal.setLayout(JAMUtil.JAMBorderLayout(5,5));
			pnlCodPostal.add(lblCodPostal, BorderLayout.WEST);
			pnlCodPostal.add(getPnlCorreo(), BorderLayout.CENTER);
		}
		return pnlCodPostal;
	}

	private JPanel getPnlPais() {
		if (pnlPais == null) {
			lblTitulo = new JAMLabel();
			lblTitulo.setText("Pais :");
			lblTitulo.setIconInput(1);
			lblTitulo.setPreferredSize(new Dimension(130, 21));
			pnlPais = new JPanel();
			pnlPais.setLayout(JAMUtil.JAMBorderLayout(5,5));
			pnlPais.add(lblTitulo, BorderLayout.WEST);
			pnlPais.add(getCboPais(), BorderLayout.CENTER);
		}
		return pnlPais;
	}

	private JAMCombo getCboPais() {
		if (cboPais == null) {
			cboPais = new JAMCombo();
		}
		return cboPais;
	}

	private JPanel getPnlCorreo() {
		if (pnlCorreo == null) {
			pnlCorreo = new JPanel();
			pnlCorreo.setLayout(JAMUtil.JAMBorderLayout(5,5));
			pnlCorreo.add(getTxtCodPostal(), BorderLayout.CENTER);
		}
		return pnlCorreo;
	}

	/**
	 * The listener is attached only when the combo is first created, so it is registered exactly
	 * once; each action event refills the dependent fields.
	 */
	private JAMCombo getCboFiltro() {
		if (cboFiltro == null) {
			cboFiltro = new JAMCombo();
			cboFiltro.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {    
					doEventCboFiltro();
				}
			});
		}
		return cboFiltro;
	}

	private JTextField getTxtCodPostal() {
		if (txtCodPostal == null) {
			txtCodPostal = new JTextField();
			// The field is read-only because its value comes only from the startUP argument or a
			// chosen stored record, and the update statement never writes it.
			txtCodPostal.setEditable(false);
		}
		return txtCodPostal;
	}

	private JPanel getPnlAsentamiento() {
		if (pnlAsentamiento == null) {
			pnlAsentamiento = new JPanel();
			pnlAsentamiento.setLayout(JAMUtil.JAMBorderLayout(5,5));
			lblAsentamiento = new JAMLabel();
			lblAsentamiento.setPreferredSize(new Dimension(130, 21));
			lblAsentamiento.setIconInput(1);
			lblAsentamiento.setText("Asentamiento :");
			pnlAsentamiento.add(lblAsentamiento, BorderLayout.WEST);
			pnlAsentamiento.add(getTxtAsentamiento(), BorderLayout.CENTER);
		}
		return pnlAsentamiento;
	}

	private JTextField getTxtAsentamiento() {
		if (txtAsentamiento == null) {
			txtAsentamiento = new JTextField();
		}
		return txtAsentamiento;
	}

	private JPanel getPnlTipo() {
		if (pnlTipo == null) {
			pnlTipo = new JPanel();
			pnlTipo.setLayout(JAMUtil.JAMBorderLayout(5,5));
			lblTipo = new JAMLabel();
			lblTipo.setPreferredSize(new Dimension(130, 21));
			lblTipo.setIconInput(1);
			lblTipo.setText("Tipo :");
			pnlTipo.add(lblTipo, BorderLayout.WEST);
			pnlTipo.add(getCboTipos(), BorderLayout.CENTER);
		}
		return pnlTipo;
	}

	private JAMCombo getCboTipos() {
		if (cboTipos == null) {
			cboTipos = new JAMCombo();
		}
		return cboTipos;
	}

	private JPanel getPnlMunicipio() {
		if (pnlMunicipio == null) {
			pnlMunicipio = new JPanel();
			pnlMunicipio.setLayout(JAMUtil.JAMBorderLayout(5,5));
			lblMunicipio = new JAMLabel();
			lblMunicipio.setPreferredSize(new Dimension(130, 21));
			lblMunicipio.setIconInput(1);
			lblMunicipio.setText("Municipio :");
			pnlMunicipio.add(lblMunicipio, BorderLayout.WEST);
			pnlMunicipio.add(getTxtMunicipio(), BorderLayout.CENTER);
		}
		return pnlMunicipio;
	}

	private JTextField getTxtMunicipio() {
		if (txtMunicipio == null) {
			txtMunicipio = new JTextField();
		}
		return txtMunicipio;
	}

	private JPanel getPnlEstado() {
		if (pnlEstado == null) {
			pnlEstado = new JPanel();
			pnlEstado.setLayout(JAMUtil.JAMBorderLayout(5,5));
			lblEstado = new JAMLabel();
			lblEstado.setPreferredSize(new Dimension(130, 21));
			lblEstado.setIconInput(1);
			lblEstado.setText("Estado :");
			pnlEstado.add(lblEstado, BorderLayout.WEST);
			pnlEstado.add(getTxtEstado(), BorderLayout.CENTER);
		}
		return pnlEstado;
	}

	private JTextField getTxtEstado() {
		if (txtEstado == null) {
			txtEstado = new JTextField();
		}
		return txtEstado;
	}

	private JPanel getPnlCiudad() {
		if (pnlCiudad == null) {
			lblCiudad = new JAMLabel();
			lblCiudad.setText("Ciudad :");
			lblCiudad.setIconInput(1);
			lblCiudad.setPreferredSize(new Dimension(130, 21));
			pnlCiudad = new JPanel();
			pnlCiudad.setLayout(JAMUtil.JAMBorderLayout(5,5));
			pnlCiudad.add(lblCiudad, BorderLayout.WEST);
			pnlCiudad.add(getTxtCiudad(), BorderLayout.CENTER);
		}
		return pnlCiudad;
	}

	private JTextField getTxtCiudad() {
		if (txtCiudad == null) {
			txtCiudad = new JTextField();
		}
		return txtCiudad;
	}

	private JPanel getPnlZona() {
		if (pnlZona == null) {
			pnlZona = new JPanel();
			pnlZona.setLayout(JAMUtil.JAMBorderLayout(5,5));
			lblZona = new JAMLabel();
			lblZona.setPreferredSize(new Dimension(130, 21));
			lblZona.setIconInput(1);
			lblZona.setText("Zona :");
			pnlZona.add(lblZona, BorderLayout.WEST);
			pnlZona.add(getCboZona(), BorderLayout.CENTER);
		}
		return pnlZona;
	}

	private JAMCombo getCboZona() {
		if (cboZona == null) {
			cboZona = new JAMCombo();
		}
		return cboZona;
	}
	
	/**
	 * An id of -1 means no stored record is chosen: the other inputs are cleared, but txtCodPostal
	 * keeps the code passed to startUP so a new record can be entered for it.
	 */
	private void doEventCboFiltro() {
		try {
			if (cboFiltro.getId() == -1) {
				cboPais.positionAt(-1);
				cboTipos.positionAt(-1);
				cboZona.positionAt(-1);
				txtAsentamiento.setText("");
				txtMunicipio.setText("");
				txtEstado.setText("");
				txtCiudad.setText("");
			}
			else {
				// Country is stored as a numeric id and selected directly; type and zone are
				// stored as description text, so findID receives the description column, the
				// stored text and the id column, and its result positions the combo.
				cboPais.positionAt(cboFiltro.getRowset().getInt("RELA_SOCUSUA50"));
				JAMRowSet rstTmp = cboTipos.getRowset();
				int intId = rstTmp.findID("SOCSYST10_FILTRO_DES", cboFiltro.getRowset().getString("SOCUSUA42_ASENTAMIENTO_TIPO"), "ID_SOCSYST10");
				cboTipos.positionAt(intId);
				rstTmp = cboZona.getRowset();
				intId = rstTmp.findID("SOCSYST10_FILTRO_DES", cboFiltro.getRowset().getString("SOCUSUA42_ZONA"), "ID_SOCSYST10");
				cboZona.positionAt(intId);
				txtCodPostal.setText(cboFiltro.getRowset().getString("SOCUSUA42_CODPOSTAL"));
				txtAsentamiento.setText(cboFiltro.getRowset().getString("SOCUSUA42_ASENTAMIENTO"));
				txtMunicipio.setText(cboFiltro.getRowset().getString("SOCUSUA42_MUNICIPIO"));
				txtEstado.setText(cboFiltro.getRowset().getString("SOCUSUA42_ESTADOPROVINCIA"));
				txtCiudad.setText(cboFiltro.getRowset().getString("SOCUSUA42_CIUDAD"));
			}
		}
		catch ( Exception eg) {
			try {
				cboPais.positionAt(-1);
				cboTipos.positionAt(-1);
				cboZona.positionAt(-1);
			}
			catch (Exception e) { }
			txtAsentamiento.setText("");
			txtMunicipio.setText("");
			txtEstado.setText("");
			txtCiudad.setText("");
		}
	}
	
	/**
	 * Checks run in a fixed order and stop at the first failure, showing one dialog; an id of -1
	 * means nothing chosen, and a text that is blank after trimming counts as missing.
	 */
	private boolean getValida() {
		if (cboPais.getId() == -1) {
			JAMUtil.showDialog("Debe Ingresar el Pais del Codigo Postal", this);
			return false; 
		}
		else if (cboTipos.getId() == -1) {
			JAMUtil.showDialog("Debe Ingresar el Tipo de Asentamiento", this);
			return false; 
		}
		else if (cboZona.getId() == -1) {
			JAMUtil.showDialog("Debe Ingresar la zona de la Ciudad", this);
			return false; 
		}
		else if (txtCodPostal.getText().trim().equalsIgnoreCase("")) {
			// The message reuses the label text, for example "Debe Ingresar el Cod.  Postal :", so
			// renaming a label changes its message.
			JAMUtil.showDialog("Debe Ingresar el "+lblCodPostal.getText(), this);
			return false; 
		}
		else if (txtAsentamiento.getText().trim().equalsIgnoreCase("")) {
			JAMUtil.showDialog("Debe Ingresar el "+lblAsentamiento.getText(), this);
			return false; 
		}
		else if (txtMunicipio.getText().trim().equalsIgnoreCase("")) {
			JAMUtil.showDialog("Debe Ingresar el "+lblMunicipio.getText(), this);
			return false; 
		}
		else if (txtEstado.getText().trim().equalsIgnoreCase("")) {
			JAMUtil.showDialog("Debe Ingresar el "+lblEstado.getText(), this);
			return false; 
		}
		else if (txtCiudad.getText().trim().equalsIgnoreCase("")) {
			JAMUtil.showDialog("Debe Ingresar la "+lblCiudad.getText(), this);
			return false; 
		}
		else
			return true;
	}
	
	/**
	 * Any exception while reading the id is treated as no record chosen, which sends
	 * doEventoBtoAceptar down the insert path.
	 */
	private int getCboFiltroId() {
		try {
			return cboFiltro.getId();
		}
		catch (Exception  e) {
			return -1;
		}
	}

	/**
	 * Doubles single quotes so the value can be embedded in an SQL string literal.
	 */
	private static String sqlText(String value) {
		// For example, O'Brien becomes O''Brien, which the database reads back as the original
		// text inside quotes.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Returns false after validation fails or the database call throws (showing a dialog in the
	 * second case), and true once the statement has run.
	 */
	public boolean doEventoBtoAceptar() {
		if (!getValida()) return false;
		String arrSql[] = new String[1];
		// With no chosen record a new row is inserted; otherwise the chosen row is updated by its
		// id. Type and zone are written as combo descriptions rather than ids, which is why
		// doEventCboFiltro has to map them back.
		if (getCboFiltroId() == -1) {
			arrSql[0] = "insert into SOCUSUA42_TBL_CODPOSTALES(" +
			"rela_socusua50," +
			"socusua42_codpostal," +
			"socusua42_asentamiento," +
			"socusua42_asentamiento_tipo," +
			"socusua42_municipio," +
			"socusua42_estadoprovincia," +
			"socusua42_ciudad," +
			"socusua42_zona) values(" +
			cboPais.getId()+
			",'"+sqlText(txtCodPostal.getText().trim()) +
			"','"+sqlText(txtAsentamiento.getText().trim())+
			"','"+sqlText(cboTipos.getDescription().trim())+
			"','"+sqlText(txtMunicipio.getText().trim())+
			"','"+sqlText(txtEstado.getText().trim())+
			"','"+sqlText(txtCiudad.getText().trim())+
			"','"+sqlText(cboZona.getDescription().trim())+"')";
		}
		else {
			// The update leaves socusua42_codpostal unchanged, so the record stays under the
			// postal code it was loaded with, and the country id is written unquoted as a number.
			arrSql[0] = "update socusua42_tbl_codpostales set " +
			"rela_socusua50 = "+cboPais.getId()+","+
			"socusua42_asentamiento = '"+sqlText(txtAsentamiento.getText().trim())+"'," +
			"socusua42_asentamiento_tipo = '"+sqlText(cboTipos.getDescription().trim())+"'," +
			"socusua42_municipio = '"+sqlText(txtMunicipio.getText().trim())+"'," +
			"socusua42_estadoprovincia = '"+sqlText(txtEstado.getText().trim())+"'," +
			"socusua42_ciudad = '"+sqlText(txtCiudad.getText().trim())+"'," +
			"socusua42_zona = '"+sqlText(cboZona.getDescription().trim())+"' " +
			"where id_socusua42 = "+cboFiltro.getId();
		}
		try {
			// The single statement goes through the same batch call used for queries in startUP;
			// its returned rowsets are not used.
			JAMClienteDB.getRowSets(arrSql);
			return true;
		}
		catch (Exception e) {
			JAMUtil.showDialog("No se pudieron actualizar los datos. Reintente por favor",this);
			return false;
		}
	}

	/**
	 * Query failures propagate to the caller; txtCodPostal is set first, so it keeps the argument
	 * even then.
	 */
	public void startUP(String argCodPostal) throws Exception {
		txtCodPostal.setText(argCodPostal);
		String arrSql[] = new String[4];
		// All four queries go in one call, and the results come back in the same index order: 0 is
		// the stored records, 1 zones, 2 types, 3 countries.
		arrSql[0] = "Select * from SOCUSUA42_TBL_CODPOSTALES where socusua42_codpostal = '"+sqlText(argCodPostal)+"'";
		arrSql[1] = "Select * from CBO_SOCUSUA42_ZONAS";
		arrSql[2] = "Select * from CBO_SOCUSUA42_TIPOS";
		arrSql[3] = "Select * from CBO_PAISES";
		JAMRowSet[] rstSql = JAMClienteDB.getRowSets(arrSql);
		// Each model is given the rowset, its id column and its display column; zone and type
		// share the same column names because they come from the same lookup structure.
		cboZona.setModel(new JAMComboView(rstSql[1], "ID_SOCSYST10", "SOCSYST10_FILTRO_DES", true));
		cboTipos.setModel(new JAMComboView(rstSql[2], "ID_SOCSYST10", "SOCSYST10_FILTRO_DES", true));
		cboPais.setModel(new JAMComboView(rstSql[3], "ID_SOCUSUA50", "SOCUSUA50_DESCRI", true));
		// When records exist, the filter combo is enabled and set to the first row's id, so the
		// first stored record is shown; when none exist, it is disabled and cleared, ignoring any
		// failure from positionAt.
		if (rstSql[0].getRowcount()>0) {
			cboFiltro.setModel(new JAMComboView(rstSql[0], "ID_SOCUSUA42", "SOCUSUA42_ASENTAMIENTO", true));
			cboFiltro.setEnabled(true);
			rstSql[0].first();
			cboFiltro.positionAt(rstSql[0].getInt("ID_SOCUSUA42"));
		}
		else {
			try {
				cboFiltro.positionAt(-1);
			}
			catch (Exception e) {}
			cboFiltro.setEnabled(false);
		}
		// Called explicitly so the fields are filled or cleared whether or not the positionAt
		// calls above fired the combo's listener.
		doEventCboFiltro();
	}
	
}
