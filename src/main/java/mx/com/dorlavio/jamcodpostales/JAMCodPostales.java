/*
 * A Swing panel for entering a Mexican-style postal code. It combines a text field, an info button
 * and a combo that lists the settlements stored for that code in SOCUSUA42_TBL_CODPOSTALES.
 * Pressing Enter queries the table for the typed code, loads the rows into the combo and selects
 * the first row; a leading "+" first opens a registration form. That form is an internal-frame
 * form when the panel is built with a JAMForm, and a JDialog otherwise. The field idSocUsua42
 * switches the query from matching the code to matching a row id. The country rowset loaded at
 * construction supplies country ids and codes.
 */
package mx.com.dorlavio.jamcodpostales;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.sql.SQLException;

import javax.swing.JPanel;

import mx.com.dorlavio.jamcomponents.JAMCursor;
import mx.com.dorlavio.jamcomponents.JAMLibKernel;
import mx.com.dorlavio.jamcomponents.jambuttons.JAMButtonVe;
import mx.com.dorlavio.jamcomponents.jamcombo.JAMCombo;
import mx.com.dorlavio.jamcomponents.jamcombo.JAMComboView;
import mx.com.dorlavio.jamcomponents.jamform.JAMForm;
import mx.com.dorlavio.jamcomponents.visual.JAMInputText;
import mx.com.dorlavio.jamcomponents.visual.JAMLabel;
import mx.com.dorlavio.jamdb.JAMClienteDB;
import mx.com.dorlavio.jamsrv.JAMRowSet;
import mx.com.dorlavio.jamsrv.JAMUtil;

public class JAMCodPostales extends JPanel {
  private static final long serialVersionUID = 1L;
  private JAMLabel lblCodPostal = null;
  private JAMCombo cboCodPostales = null;
  private JPanel pnlCodPostalNro = null;
  private JAMButtonVe btoVeCodPostal = null;
  private JAMInputText txtCodPostal = null;
  /**
   * Empty rowset with the table's columns, fetched lazily on the first clear and reused for every
   * later clear.
   */
  private JAMRowSet rstCodPostalesVacios = null;
  private JAMForm objThisVOS = null;
  private Frame objThisJAVA = null;
  /**
   * -1 makes the lookup match the typed code; any other value makes it match this row id. Only
   * setCodPostal(int) sets it, and it restores -1 right after.
   */
  private int idSocUsua42 = -1;
  /**
   * Country rows from CBO_PAISES, loaded once in initialize; stays null if that query fails.
   */
  private JAMRowSet rstPais = null;
  /**
   * True only when built with a non-null JAMForm; selects which owner receives dialogs and which
   * registration form is opened.
   */
  private boolean logThisVos = false;

  private JAMLabel getLblCodPostal() {
    if (this.lblCodPostal == null) {
      this.lblCodPostal = new JAMLabel(1);
      this.lblCodPostal.setPreferredSize(new Dimension(120, 21));
      this.lblCodPostal.setIconInput(1);
      this.lblCodPostal.setText("Cod. Postal :");
    }
    return this.lblCodPostal;
  }

  private JAMCombo getCboCodPostales() {
    if (this.cboCodPostales == null) {
      this.cboCodPostales = new JAMCombo();
      this.cboCodPostales.setPreferredSize(new Dimension(190, 21));
    }
    return this.cboCodPostales;
  }

  private JPanel getPnlCodPostalNro() {
    if (this.pnlCodPostalNro == null) {
      this.pnlCodPostalNro = new JPanel();
      this.pnlCodPostalNro.setLayout(JAMUtil.JAMBorderLayout(5, 5));
      this.pnlCodPostalNro.setPreferredSize(new Dimension(220, 21));
      // Button on the east, label on the west, code field filling the center.
      this.pnlCodPostalNro.add(getBtoVeCodPostal(), BorderLayout.EAST);
      this.pnlCodPostalNro.add(getLblCodPostal(), BorderLayout.WEST);
      this.pnlCodPostalNro.add(getTxtCodPostal(), BorderLayout.CENTER);
    }
    return this.pnlCodPostalNro;
  }

  public void setWidthCodPostal(int argWidth) {
    // The panel exists here because every constructor runs initialize, which builds it.
    this.pnlCodPostalNro.setPreferredSize(new Dimension(argWidth, 21));
  }

  public void setWdthLabel(int argWidth) {
    this.lblCodPostal.setPreferredSize(new Dimension(argWidth, 21));
  }

  private JAMButtonVe getBtoVeCodPostal() {
    if (this.btoVeCodPostal == null) {
      this.btoVeCodPostal = new JAMButtonVe();
      this.btoVeCodPostal.setPreferredSize(new Dimension(31, 21));
      this.btoVeCodPostal.setText("");
      this.btoVeCodPostal.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          try {
            // Shows details only when the combo holds rows, reading the row the combo's rowset is
            // currently on; any exception simply shows nothing.
            if (JAMCodPostales.this.cboCodPostales.getRowset().getRowcount() != 0L) {
              String strCadena = "Estado : " + JAMCodPostales.this.cboCodPostales.getRowset().getString("SOCUSUA42_ESTADOPROVINCIA") + JAMUtil.getCrlf();
              strCadena = strCadena + "Municipio : " + JAMCodPostales.this.cboCodPostales.getRowset().getString("SOCUSUA42_MUNICIPIO") + JAMUtil.getCrlf();
              strCadena = strCadena + "Ciudad : " + JAMCodPostales.this.cboCodPostales.getRowset().getString("SOCUSUA42_CIUDAD") + JAMUtil.getCrlf();
              strCadena = strCadena + "ASENTAMIENTO : " + JAMCodPostales.this.cboCodPostales.getRowset().getString("SOCUSUA42_ASENTAMIENTO") + JAMUtil.getCrlf();
              strCadena = strCadena + "Tipo : " + JAMCodPostales.this.cboCodPostales.getRowset().getString("SOCUSUA42_ASENTAMIENTO_TIPO") + JAMUtil.getCrlf();
              strCadena = strCadena + "Zona : " + JAMCodPostales.this.cboCodPostales.getRowset().getString("SOCUSUA42_ZONA");
              if (JAMCodPostales.this.logThisVos) JAMUtil.showDialogInf(strCadena, JAMCodPostales.this.objThisVOS); else
                JAMUtil.showDialogInf(strCadena, JAMCodPostales.this.objThisJAVA);
            }
          }
          catch (Exception eg)
          {
          }
        }
      });
    }
    return this.btoVeCodPostal;
  }

  private JAMInputText getTxtCodPostal() {
    if (this.txtCodPostal == null) {
      this.txtCodPostal = new JAMInputText(50);
      this.txtCodPostal.setPreferredSize(new Dimension(80, 21));
      // Receives the Frame owner, which is why the constructors assign the owner fields before
      // calling initialize; it is null unless the Frame constructor was used.
      this.txtCodPostal.setContenedor(this.objThisJAVA);
      this.txtCodPostal.addKeyListener(new KeyAdapter() {
        public void keyPressed(KeyEvent e) {
          // A leading "+" opens the dialog to register a new postal code
          if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            if (JAMCodPostales.this.txtCodPostal.getText().startsWith("+")) {
              try {
                if (JAMCodPostales.this.logThisVos) {
                  JAMCodPostalesAltaVOS objAlta = new JAMCodPostalesAltaVOS();
                  // The text after the "+" prefills the form, e.g. "+44100" passes "44100".
                  objAlta.startUP(JAMCodPostales.this.txtCodPostal.getText().substring(1));
                  JAMLibKernel.JAMFormCall(objAlta, true);
                  // On accept the "+" is stripped so the lookup below searches "44100"; otherwise
                  // the text keeps the "+", which matches no stored code unless one was saved that
                  // way, and the lookup then clears the field and combo.
                  if (objAlta.getAcepta()) JAMCodPostales.this.txtCodPostal.setText(JAMCodPostales.this.txtCodPostal.getText().substring(1));
                  objAlta.dispose();
                }
                else {
                  JAMCodPostalesAltaJAVA objAlta = new JAMCodPostalesAltaJAVA(JAMCodPostales.this.objThisJAVA);
                  objAlta.startUP(JAMCodPostales.this.txtCodPostal.getText().substring(1));
                  objAlta.setModal(true);
                  objAlta.setAlwaysOnTop(true);
                  objAlta.setResizable(false);
                  JAMUtil.setCentraDialog(objAlta);
                  // The dialog is modal, so setVisible(true) returns only after it is hidden,
                  // letting getAcepta read the user's choice.
                  objAlta.setVisible(true);
                  if (objAlta.getAcepta()) JAMCodPostales.this.txtCodPostal.setText(JAMCodPostales.this.txtCodPostal.getText().substring(1)); 
                  objAlta.dispose();
                }
              } catch (Exception eg) { JAMUtil.showDialog("No se pudo grabar el Nvo Cod. Postal " + eg.getMessage() + ". Reintente ", JAMCodPostales.this.getThis());
                // On failure the lookup below is skipped and the typed text is left as it was.
                return;
              }
            }
            // Runs on every Enter, with or without a leading "+".
            JAMCodPostales.this.doEventCboCodPostalesPosition(); 
          }
        }
      });
      this.txtCodPostal.addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
          // A single click empties both the combo and the field before new input.
          if (e.getClickCount() == 1) {
            JAMCodPostales.this.doEventCboCodPostalesLimpiar();
            JAMCodPostales.this.txtCodPostal.setCursor(new Cursor(Cursor.TEXT_CURSOR));
          }
        }
      });
    }
    return this.txtCodPostal;
  }

  public static void main(String[] args)
  {
  }

  public void setLimpiar()
  {
    doEventCboCodPostalesLimpiar();
  }

  public void setJamEnabled(boolean logEnabled) {
    // The field is made read-only rather than disabled.
    this.txtCodPostal.setEditable(logEnabled);
    this.btoVeCodPostal.setEnabled(logEnabled);
    this.cboCodPostales.setEnabled(logEnabled);
  }

  /**
   * Queries by row id instead of code, selects that row, then resets the id to -1 so later Enter
   * presses match typed codes again.
   */
  public void setCodPostal(int argIdCodPostal) {
    this.idSocUsua42 = argIdCodPostal;
    this.txtCodPostal.setText("");
    doEventCboCodPostalesPosition();
    this.cboCodPostales.positionAt(this.idSocUsua42);
    this.idSocUsua42 = -1;
    try
    {
      // Copies the stored code of the selected row into the field; if nothing was found the
      // exception is ignored and the field stays empty.
      this.txtCodPostal.setText(this.cboCodPostales.getRowset().getString("socusua42_codpostal"));
    } catch (Exception e) {
    }
  }
  /**
   * Loads the settlements for the given code, then selects the given row id among them.
   */
  public void setCodPostal(String argCodPostal, int argIdCodPostal) {
    this.txtCodPostal.setText(argCodPostal);
    doEventCboCodPostalesPosition();
    this.cboCodPostales.positionAt(argIdCodPostal);
  }
  /**
   * Selects the settlement named argDatos[0] under the given code, inserting it first if missing.
   * argDatos[1] and [2] fill municipio and estado; argDatos[3] is both the country description
   * looked up in rstPais and the ciudad value.
   */
  public void setCodPostal(String argCodPostal, String[] argDatos) throws Exception {
    this.txtCodPostal.setText(argCodPostal);
    doEventCboCodPostalesPosition();
    int intIdTmp = -1;
    JAMRowSet rstTmp = this.cboCodPostales.getRowset();
    if (rstTmp != null)
      intIdTmp = rstTmp.findID("SOCUSUA42_ASENTAMIENTO", argDatos[0], "ID_SOCUSUA42");
    // No matching settlement, so a row is inserted with the fixed type 'Colonia' and zone
    // 'Urbano'.
    if (intIdTmp == -1) {
      int intIdPaisTmp = this.rstPais.findID("SOCUSUA50_DESCRI", argDatos[3], "ID_SOCUSUA50");
      // Throws when argDatos[3] matches no SOCUSUA50_DESCRI in the country rowset.
      if (intIdPaisTmp == -1) throw new IOException("Error al localizar PAIS en el Maestro.");

      String[] arrSql = new String[1];
      // Text values pass through escapeSql; the country id is an int and is concatenated directly.
      arrSql[0] = ("insert into SOCUSUA42_TBL_CODPOSTALES(rela_socusua50,socusua42_codpostal,socusua42_asentamiento,socusua42_asentamiento_tipo,socusua42_municipio,socusua42_estadoprovincia,socusua42_ciudad,socusua42_zona) values(" + intIdPaisTmp + ",'" + escapeSql(argCodPostal) + "','" + escapeSql(argDatos[0]) + "','Colonia','" + escapeSql(argDatos[1]) + "','" + escapeSql(argDatos[2]) + "','" + escapeSql(argDatos[3]) + "','Urbano')");

      JAMClienteDB.getRowSets(arrSql);
      // The earlier lookup may have found no rows and cleared the field, so the code is set again
      // before reloading.
      this.txtCodPostal.setText(argCodPostal);
      doEventCboCodPostalesPosition();
      rstTmp = this.cboCodPostales.getRowset();
      // Re-reads the reloaded rowset to get the new row's id.
      intIdTmp = rstTmp.findID("SOCUSUA42_ASENTAMIENTO", argDatos[0], "ID_SOCUSUA42");
    }
    this.cboCodPostales.positionAt(intIdTmp);
  }

  public JAMCodPostales()
  {
    initialize();
  }

  public JAMCodPostales(Frame argFrame)
  {
    // A null frame leaves both owners null and logThisVos false, as with the no-argument
    // constructor.
    if (argFrame != null) {
      this.logThisVos = false;
      this.objThisJAVA = argFrame;
    }
    initialize();
  }

  public JAMCodPostales(JAMForm argFormCall)
  {
    if (argFormCall != null) {
      this.logThisVos = true;
      this.objThisVOS = argFormCall;
    }
    initialize();
  }

  public Component getThis()
  {
    // Owner used for error messages, such as the failed registration dialog.
    if (this.logThisVos) return this.objThisVOS;
    return this.objThisJAVA;
  }

  public String getCodPostalInput()
  {
    return this.txtCodPostal.getText();
  }

  public JAMRowSet getRowSet()
  {
    // The rowset is returned only while a settlement is selected; otherwise null.
    if (this.cboCodPostales.getId() != -1)
      return this.cboCodPostales.getRowset();
    return null;
  }

  public int getPais() throws Exception {
    if (this.cboCodPostales.getId() != -1)
      return this.cboCodPostales.getRowset().getInt("RELA_SOCUSUA50");
    return -1;
  }

  public String getPaisCodigo() throws Exception {
    try {
      // Looks up the selected row's country in rstPais and returns its CODIGO; any exception, such
      // as a null rstPais, yields null.
      JAMRowSet rstTmp = this.rstPais.findRst("ID_SOCUSUA50", getPais());
      return rstTmp.getString("CODIGO"); } catch (Exception e) {
    }
    return null;
  }

  public int getIdLocalidad()
  {
    return this.cboCodPostales.getId();
  }

  public String getDescriLocalidad() {
    return this.cboCodPostales.getDescription();
  }

  public String getMunicipio() throws SQLException {
    return this.cboCodPostales.getRowset().getString("SOCUSUA42_MUNICIPIO");
  }

  public boolean getValida() {
    // Valid only when the field is non-empty and a settlement is selected.
    if ((this.txtCodPostal.getText().equalsIgnoreCase("")) || (getIdLocalidad() == -1)) return false;

    return true;
  }

  public String getEstadoFederativo() throws SQLException {
    // Trimmed, unlike the municipio returned above.
    return this.cboCodPostales.getRowset().getString("SOCUSUA42_ESTADOPROVINCIA").trim();
  }

  public void setTouchScreen(boolean argTouchKey) {
    this.txtCodPostal.setTouchScreen(argTouchKey);
  }

  private void initialize()
  {
    setSize(678, 21);
    setLayout(JAMUtil.JAMBorderLayout(5, 5));
    // Combo fills the center; the label, field and button group sits on the west.
    add(getCboCodPostales(), BorderLayout.CENTER);
    add(getPnlCodPostalNro(), BorderLayout.WEST);
    try {
      // A failed country query is ignored, leaving rstPais null.
      this.rstPais = JAMClienteDB.getRowSets(new String[] { "Select * from CBO_PAISES" })[0];
    } catch (Exception e) {
    }
  }

  // Doubles single quotes so the value can be embedded in a SQL string literal
  private static String escapeSql(String argValor) {
    // String.valueOf turns null into "null"; e.g. O'Brien becomes O''Brien.
    return String.valueOf(argValor).replace("'", "''");
  }

  /**
   * Resets to the no-selection state: idSocUsua42 returns to -1, the combo gets an empty model,
   * and the field is cleared even if loading the empty rowset fails.
   */
  private void doEventCboCodPostalesLimpiar() {
    try {
      JAMCursor.setCursorOn(this.txtCodPostal);
      this.idSocUsua42 = -1;
      if (this.rstCodPostalesVacios == null) {
        String[] arrSql = new String[1];
        // Asks for zero rows, giving a rowset that has the table's columns and no data.
        arrSql[0] = "select first 0 * from SOCUSUA42_TBL_CODPOSTALES";
        this.rstCodPostalesVacios = JAMClienteDB.getRowSets(arrSql)[0];
      }
      this.cboCodPostales.setModel(
        new JAMComboView(this.rstCodPostalesVacios, "ID_SOCUSUA42", "SOCUSUA42_ASENTAMIENTO", true));
    }
    catch (Exception e) {
    }
    JAMCursor.setCursorOff(this.txtCodPostal);
    this.txtCodPostal.setText("");
  }

  /**
   * Fetches rows by code or by id, installs them in the combo with ID_SOCUSUA42 as id and
   * SOCUSUA42_ASENTAMIENTO as text, and selects the first row. Errors restore the cursor and show
   * a message.
   */
  private void doEventCboCodPostalesPosition()
  {
    try
    {
      JAMCursor.setCursorOn(this.txtCodPostal);
      String[] arrSql = new String[1];
      JAMRowSet[] arrRst = null;
      if (this.idSocUsua42 == -1) {
        arrSql[0] = ("select * from SOCUSUA42_TBL_CODPOSTALES where socusua42_codpostal = '" + escapeSql(this.txtCodPostal.getText()) + "'");

        arrRst = JAMClienteDB.getRowSets(arrSql);
      }
      else {
        arrSql[0] = ("select * from SOCUSUA42_TBL_CODPOSTALES where id_socusua42 = " + this.idSocUsua42);
        arrRst = JAMClienteDB.getRowSets(arrSql);
      }
      this.cboCodPostales.setModel(new JAMComboView(arrRst[0], "ID_SOCUSUA42", "SOCUSUA42_ASENTAMIENTO", true));

      if (arrRst[0].getRowcount() != 0L) {
        // Moves to the first row so getInt reads its id.
        arrRst[0].first();
        this.cboCodPostales.positionAt(arrRst[0].getInt("ID_SOCUSUA42"));
      }
      else {
        // No rows: clears the combo, empties the field and resets idSocUsua42.
        doEventCboCodPostalesLimpiar();
      }
      JAMCursor.setCursorOff(this.txtCodPostal);
    } catch (Exception eg) {
      JAMCursor.setCursorOff(this.txtCodPostal);
      JAMUtil.showDialog("Error al recueprar combo de codigos postales");
    }
  }
}
