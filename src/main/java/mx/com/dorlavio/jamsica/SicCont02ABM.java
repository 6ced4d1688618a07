package mx.com.dorlavio.jamsica;

import java.awt.Dimension;
import java.io.Serializable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import mx.com.dorlavio.jamcomponents.JAMCursor;
import mx.com.dorlavio.jamcomponents.JAMLibKernel;
import mx.com.dorlavio.jamcomponents.events.JAMGridEditablePressedEvent;
import mx.com.dorlavio.jamcomponents.events.JAMGridEditablePressedListener;
import mx.com.dorlavio.jamcomponents.jambuttons.JAMButtonAcceso;
import mx.com.dorlavio.jamcomponents.jamcombo.JAMCombo;
import mx.com.dorlavio.jamcomponents.jamcombo.JAMComboTree;
import mx.com.dorlavio.jamcomponents.jamcombo.JAMComboView;
import mx.com.dorlavio.jamcomponents.jamcombo.JAMHierarchicalView;
import mx.com.dorlavio.jamcomponents.jamform.JAMForm;
import mx.com.dorlavio.jamcomponents.jamgrid.JAMGridEditable;
import mx.com.dorlavio.jamcomponents.jamgrid.JAMSortedView;
import mx.com.dorlavio.jamcomponents.visual.JAMInputText;
import mx.com.dorlavio.jamcomponents.visual.JAMLabel;
import mx.com.dorlavio.jamdb.JAMClienteDB;
import mx.com.dorlavio.jamsica.events.SicCont02ABMPressedEvent;
import mx.com.dorlavio.jamsica.events.SicCont02ABMPressedListener;
import mx.com.dorlavio.jamsrv.JAMRowSet;
import mx.com.dorlavio.jamsrv.JAMUtil;

/**
 * 
 * <p>Titulo: CUENTAS CONTABLES</p>
 * <p>Descripción: Permite a los usuarios ingresar una asignación de cuentas contables a las diferentes empresas de los 
 * clientes.</p> 
 * <p>Comentarios: Tambien sirve para el Catalogo de Cuentas Bancarias de Clientes</p> 
 * 
 * <br>
 * Los listeners registrados con addSicCont02ABMListener reciben el rowset del combo
 * de subcuentas cada vez que este se carga.
 * 
 * <br>
 * Los Parametros del constructor llevan la siguiente informacion : 1.- El frame original, 
 * 2.- Un arreglo con los nombres de tablas y campos, accedido mediante las constantes IDX_*
 * (tabla detalle, tabla de la grilla, campo de relacion con la troncal, ID, fecha y
 * opcionalmente codigo, banco y moneda), 3.- La condicion SQL para filtrar los tipos de asiento (opcional).
 * 
 * <br>
 * catalogo = new SicCont02ABM(this,new String[]{
 * "tblActividades","tblActividadesCuentas"
 * ,"ID_SICCONT02","ID_SICCONT73"
 * ,"SICCONT73_FECHA"}
 * , " and socsyst10_filtro_des = 'cargo' ");
 * 
 * <p><b>Características Importantes : </b></p>
 * <ul>
 * <li>Trabaja con clase JAMForm</li>
 * </ul>
 * 
 * <p><b>Que Necesita la Clase para Funcionar : <i>Base de Datos y Driver</i>.</b></p>
 * 
 */

public class SicCont02ABM extends JPanel implements Serializable  {

	private static final long serialVersionUID = 1L;
	
	private static final int 		SCR_ALL = 0;
	private static final int 		SCR_ALTA = 1;
	private static final int 		SCR_CTAS = 2;
	private static final int 		FLAG_ALTA= -1;
	/**IDX para acceso del arreglo DE STRINGS*/
	public static final int 		IDX_TBL_DET = 0;
	/**IDX para acceso del arreglo DE STRINGS*/
	public static final int 		IDX_TBL_GRD = 1;
	/**IDX para acceso del arreglo DE STRINGS*/
	public static final int 		IDX_RELA_TRONCAL = 2;
	/**IDX para acceso del arreglo DE STRINGS*/
	public static final int 		IDX_ID = 3;
	/**IDX para acceso del arreglo DE STRINGS*/ 
	public static final int 		IDX_FECHA = 4;  
	/**IDX para acceso del arreglo DE STRINGS*/
	public static final int 		IDX_CODIGO = 5;  
	/**IDX para acceso del arreglo DE STRINGS*/
	public static final int 		IDX_BANCO = 6;  
	/**IDX para acceso del arreglo DE STRINGS*/
	public static final int 		IDX_MONEDA = 7;  
	
	
	public static final int intDefaultWidth = 681;
	public static final int intDefaultHeight = 236;  

	private JAMForm objThis = null;
	
	private JPanel pnlEmpresas = null;
	private JPanel pnlTipoAsiento = null;
	private JPanel pnlCtas = null;
	private JPanel pnlCombos = null;

	private JAMLabel lblSubCtas = null;
	private JAMLabel lblEmpresas = null;
	private JAMLabel lblTipoAsiento = null;

	public JAMCombo cboEmpresas = null;
	private JAMCombo cboTipoAsiento = null;
	private JAMComboTree cboTreeSubCtas = null;
		
	private JAMButtonAcceso btoADCtas = null;
	private JAMButtonAcceso btoADTipoCtas = null;
	private JAMButtonAcceso btoADEmpresas = null;

	private JAMGridEditable grdRelaCtas = null;

	private JAMRowSet rstTroncal;
	private JAMRowSet TreeRowSetz;
	private JAMRowSet rstDetActivos;
	/**Vector de IDs de las empresas cuyos detalles ya fueron cargados*/
	private Vector vctIDCtas = new Vector();
	/**Vector contenedores de los rowsets de Detalle de cada empresa*/
	private Vector rstDetCtas = new Vector();
	/**Vector contenedores de los rowsets de Visualizacion de cada empresa*/
	private Vector rstGrdCtas = new Vector();
    /* This is the vector where we store our listeners */
    private Vector listeners =new Vector();
    /** ID de la tabla Troncal para filtrar los detallados */
	private int idTroncal;
	/**ID temporal del detalle*/
	private int idFalsoDetCtas = 0;
	private int idFalsoDetPrec = 0;
	private int idActNivel;
	private int intRegistoUnico = 0;
	/**Nombres de tablas y campos, accedidos mediante las constantes IDX_* */
	private String[] arrStrTablaCampos = new String[5];
	/**
	 * Appended verbatim to the type query. Empty means no filter.
	 */
	private String cSqlWhereTipoAsiento = "";
	/**
	 * Extra condition appended to both detail queries. Empty unless positionAt(int,int) sets it.
	 */
	private String cIdTroncal = "";
    
    /**
     * Type codes allowed at most once in the grid. Null disables that check.
     */
    private String[] arrTiposUnicos = null; 
	private JPanel pnlDatos = null;
	private JPanel pnlCodigo = null;
	private JPanel pnlCodigoInput = null;
	private JAMLabel lblCodigo = null;
	private JAMInputText txtCodigo = null;  
	private JPanel pnlCentro = null;
	private JPanel pnlBancos = null; 
	private JAMLabel lblBancos = null;
	private JAMCombo cboBancos = null;
	private JPanel pnlMonedas = null;
	private JAMLabel lblMonedas = null;
	private JAMCombo cboMonedas = null;
	private JPanel pnlSoloBancos = null;
	
	
	public SicCont02ABM(){
		
		/*llamada al metodo para construir el objeto fisico*/
		initialize();
		
	}
	
	public  SicCont02ABM( JAMForm argForm
			,String[] argTablaCampos ) {
		
		objThis=argForm;
		arrStrTablaCampos = argTablaCampos;
		initialize();	
}
/**
 * 
 * Constructor 
 *
 * @param argForm Frame que contiene el panel.
 * @param argTablaCampos Arreglo de nombres direccionado por las constantes IDX_*: Tabla DET, tblGrid, 
 *		campo de relacion, ID y Fecha de Alta para ser registrado en la tabla Detalle. 
 * @param argSqlWhereTipoAsiento String que tiene el Where String SQL para setear el FILTRO
 * 		de Valores correspondientes que se desean ver en los combos.
 *    
 * 
 */
public  SicCont02ABM( JAMForm argForm
				,String[] argTablaCampos
				,String argSqlWhereTipoAsiento ) {
    
		objThis=argForm;
		arrStrTablaCampos = argTablaCampos;
		cSqlWhereTipoAsiento = argSqlWhereTipoAsiento;
		initialize();	
}	
	
/**
 * 
 * Constructor 
 *
 * @param argForm Frame que contiene el panel.
 * @param argTablaCampos Arreglo de nombres direccionado por las constantes IDX_*: Tabla DET, tblGrid, 
 *		campo de relacion, ID y Fecha de Alta para ser registrado en la tabla Detalle. 
 * @param argSqlWhereTipoAsiento String que tiene el Where String SQL para setear el FILTRO
 * 		de Valores correspondientes que se desean ver en los combos.
 * @param argRegistroUnico valor guardado para la configuracion de registro unico.
 *    
 * 
 */	
public  SicCont02ABM( JAMForm argForm
					,String[] argTablaCampos
					,String argSqlWhereTipoAsiento
					,int argRegistroUnico ) {
	    
			objThis=argForm;
			arrStrTablaCampos = argTablaCampos;
			cSqlWhereTipoAsiento = argSqlWhereTipoAsiento;
			intRegistoUnico = argRegistroUnico;
			initialize();	
	}
	
public  SicCont02ABM( JAMForm argForm
					,String[] argTablaCampos
					,String argSqlWhereTipoAsiento
					,int argRegistroUnico
					,String[] argTiposUnicos ) {
	    
			objThis=argForm;
			arrStrTablaCampos = argTablaCampos;
			cSqlWhereTipoAsiento = argSqlWhereTipoAsiento;
			intRegistoUnico = argRegistroUnico;
			arrTiposUnicos = argTiposUnicos; 
			initialize();	
		}
	
/** This method initializes this
 *
 */
private void initialize() {
	// The grid is added before the combo models are loaded. Building the grid also builds every
	// combo through getPnlDatos, so they must exist before rstLlamaRowSets sets their models.
	this.setLayout(JAMUtil.JAMBorderLayout(0, 5));
	this.setSize(new Dimension(597, 208));
	this.setBorder(BorderFactory.createLineBorder(new java.awt.Color(153,204,255),1));
 	this.add(getGrdRelaCtas(), java.awt.BorderLayout.CENTER);
 	
 	// Combo models are loaded only when a form was supplied. The no-argument constructor leaves
 	// the combos empty.
 	if (objThis != null ){
		rstLlamaRowSets();
	}//fin IF objThis != null
}



private JAMButtonAcceso getBtoADCtas() {
	if (btoADCtas == null) {
		btoADCtas = new JAMButtonAcceso(objThis,5);
		btoADCtas.setPreferredSize(new Dimension(21, 21)); 
	}
	return btoADCtas;
}  

private JAMButtonAcceso getBtoADTipoCtas() {
	if (btoADTipoCtas == null) {
		btoADTipoCtas = new JAMButtonAcceso(objThis,4);
		btoADTipoCtas.setPreferredSize(new Dimension(21, 21));
	}
	return btoADTipoCtas;
}
/**
 * 
 * Mandar llamar al boton de acceso a la configuracion de las empresas
 *
 * <br><b><i>Parametros :</i></b>
 * <li>ninguno</li>
 * 
 */	
private JAMButtonAcceso getBtoADEmpresas() {
	if (btoADEmpresas == null) {
		btoADEmpresas = new JAMButtonAcceso(objThis,3);
		btoADEmpresas.setPreferredSize(new Dimension(21, 21));
	}
	return btoADEmpresas;
}

/**
 * 
 * Define cual seria el listener que se ejecutara cuando se manda llamar al mismo. El actionPerformed
 * se crea por default con el objeto cboEmpresas.
 *
 * <br><b><i>Parametros :</i></b>
 * <li>ninguno</li>
 *
 * <br><br><br><i>Ejemplo de llamada :</i><br><br>
 * <b>Desde el Frame : 
 * <br>
 * <b>cboEmpresas.removeActionListener( cboEmpresas.getActionListeners()[0])
 * 
 */	
private JAMCombo getCboEmpresas() {
	if (cboEmpresas == null) {
		cboEmpresas = new JAMCombo();		
		cboEmpresas.addActionListener(new java.awt.event.ActionListener()  {
			public void  actionPerformed(java.awt.event.ActionEvent e) {
				// Changing the company clears the entry fields and loads that company's accounts,
				// from the cache if already loaded.
				RstLimpiaPantalla(SicCont02ABM.SCR_CTAS);
				rstRecuperaDetalleCuentas(cboEmpresas.getId());
			}
		});
	}
	return cboEmpresas;
}  

/**
 * 
 * Define cual seria el listener que se ejecutara cuando se manda llamar al mismo. El actionPerformed
 * se crea por default con el objeto cboTipoAsiento.
 *
 * <br><b><i>Parametros :</i></b>
 * <li>ninguno</li>
 *
 * <br><br><br><i>Ejemplo de llamada :</i><br><br>
 * <b>Desde el Frame : 
 * <br>
 * <b>cboTipoAsiento.removeActionListener( cboTipoAsiento.getActionListeners()[0])
 * 
 */	
private JAMCombo getCboTipoAsiento() {
	if (cboTipoAsiento == null) {
		cboTipoAsiento = new JAMCombo();
		cboTipoAsiento.addActionListener(new java.awt.event.ActionListener()  {
			public void  actionPerformed(java.awt.event.ActionEvent e) {
				goEventCboTipoAsiento();
			}
		});
	}
	return cboTipoAsiento;
}  

/**
 * 
 * Define que evento tiene el cbotipoAsiento: muestra el panel de bancos y monedas
 * solo cuando el tipo seleccionado es BANCOS.
 *
 * <br><b><i>Parametros :</i></b>
 * <li>ninguno</li>
 * 
 */	
private void goEventCboTipoAsiento(){
	try {
		// The bank and currency panel is shown only when the selected type's code is BANCOS (any
		// case). Any exception, such as no type row selected, leaves the layout as it is.
		if (cboTipoAsiento.getRowset().getString("SOCSYST10_CODIGO").equalsIgnoreCase("BANCOS")) {
			// Both bank and currency start unselected each time the BANCOS type is chosen, so old
			// values are not carried over.
			getCboBancos().positionAt(-1);
			getCboMonedas().positionAt(-1);
			pnlCentro.add(getPnlSoloBancos(), java.awt.BorderLayout.NORTH);
		} else {
			pnlCentro.remove(getPnlSoloBancos());
		}
		/* mover el frame para forzar el repintado */
		objThis.setLocation(objThis.getX()-1, objThis.getY()-1);
		objThis.setLocation(objThis.getX()+1, objThis.getY()+1);
	} catch (Exception e) { }
}
	
/**
 * 
 * Define la instancia del Treecombo para Subcuentas 
 *
 * <br><b><i>Parametros :</i></b>
 * <li>El objeto</li>
 *
 * <br>
 * 
 */	
private JAMComboTree getCboTreeSubCtas() {
	if (cboTreeSubCtas == null) {
		cboTreeSubCtas = new JAMComboTree();
	}
	return cboTreeSubCtas;
}  

/**
 * 
 * Metodo get que crea la instancia de la TABLA para el manejo de Cuentas.
 *
 * <br><b><i>Parametros :</i></b>
 * <li>--</li>
 *
 * <br>
 * 
 */	
private JAMGridEditable getGrdRelaCtas() {
	if (grdRelaCtas == null) {
		if (this==null) {
			/* la tabla es independiente*/	
			grdRelaCtas = new JAMGridEditable();
		} else {
			/* se liga la tabla al frame*/
			grdRelaCtas = new JAMGridEditable(getPnlDatos(),null);
		}//fin IF THIS=NULL 
		grdRelaCtas.addJAMGridEditableListener(new JAMGridEditablePressedListener()	{
			public void eventJAMGridEditable(JAMGridEditablePressedEvent e) {
				// Event types: 0 starts a new row, 1 shows the selected row, 2 saves.
				// setCancela(true) cancels the grid action.
				switch (e.getTipoEvent()) {
				case 0 : // alta
						try {

							RstLimpiaPantalla(SicCont02ABM.SCR_CTAS);
						} catch (Exception ex) {
							JAMUtil.showDialog(ex.getMessage());
							e.setCancela(true);
						}// FIN DEL TRY
					break;
				case 1 : // visualizar
						try {
							JAMRowSet rstLee = grdRelaCtas.getJAMGrid().getRowset();
							// The combos are positioned from the selected grid row. The type must
							// be set before goEventCboTipoAsiento so that the bank panel matches
							// that row.
							cboEmpresas.positionAt(rstLee.getInt("RELA_SOCSYST01"));
							cboTipoAsiento.positionAt(rstLee.getInt("RELA_SOCSYST10"));							
							cboTreeSubCtas.positionById(rstLee.getInt("RELA_SICCONT02"));
							
							goEventCboTipoAsiento();
							try {
								// Code, bank and currency are optional fields. A missing index or
								// column only skips that field.
								txtCodigo.setText(rstLee.getString(arrStrTablaCampos[IDX_CODIGO]));
							} catch (Exception err1) { }
							try {
								cboBancos.positionAt(rstLee.getInt(arrStrTablaCampos[IDX_BANCO]));
							} catch (Exception err1) { }
							try {
								cboMonedas.positionAt(rstLee.getInt(arrStrTablaCampos[IDX_MONEDA]));
							} catch (Exception err1) { }
						} catch (Exception ex) {
							JAMUtil.showDialog(ex.getMessage());
							e.setCancela(true);
						}// FIN DEL TRY
					break;
				case 2 : // grabar
						try {
							if (rstValidaGrillaDetCuentas(e.getAlta())) {
								rstGrabaGrillaDetCuentas(e.getAlta());
							} else {
								e.setCancela(true);
							}//FIN IF VALIDA
						} catch (Exception ex) {
							JAMUtil.showDialog(ex.getMessage());
							e.setCancela(true);
						}// FIN DEL TRY
					break;
				}//FIN SWITCH EVENTOS
			}
		});
	}
	return grdRelaCtas;
}

/**
 * 
 * Valida la inserccion de la Cuenta para el detalle 
 *
 * <br><b><i>Parametros :</i></b>
 * <li>true si es alta</li>
 * 
 */	
private boolean rstValidaGrillaDetCuentas(boolean logFlagAlta){
	// A combo ID of -1 means nothing is selected. Account, company and type are all required.
	if (cboTreeSubCtas.getId() == -1 ){
		JAMUtil.showDialog("Debe elegir una Sub. Cuenta");
		return false;
	}//fin IF SUBCUENTA
	if (cboEmpresas.getId() == -1 ){
		JAMUtil.showDialog("Debe Elegir una Empresa Cliente");
		return false;
	}//fin IF EMPRESA
	if (cboTipoAsiento.getId() == -1 ){
		JAMUtil.showDialog("Debe Elegir un tipo de Asiento");
		return false;
	}//fin IF TIPO ASIENTO

	/*Buscar Tipo Cuentas unicos*/
	int intIdBack = 0;
	JAMRowSet rstLee = grdRelaCtas.getJAMGrid().getRowset();
	// Each code in arrTiposUnicos may appear only once in the grid. On an edit, the only match
	// allowed is the row being edited (intIdBack).
	if (arrTiposUnicos != null ) {
		try{
			if (!logFlagAlta){
				intIdBack = rstLee.getInt(this.arrStrTablaCampos[IDX_ID]);
			}
			for (int i=0 ;i < arrTiposUnicos.length ;i++){  
				// rstTmp is the same rowset object as rstLee, so this scan moves the grid's own
				// cursor. That is why edits record intIdBack first and call find(...) to return to
				// the row being edited before every exit.
				JAMRowSet rstTmp = rstLee;
				rstTmp.beforeFirst();
				while(rstTmp.next()) {
					if ( rstTmp.getString("SOCSYST10_CODIGO").equalsIgnoreCase(arrTiposUnicos[i])
							&& cboTipoAsiento.getRowset().getString("SOCSYST10_CODIGO").equalsIgnoreCase(arrTiposUnicos[i])){
						if (logFlagAlta) {
							JAMUtil.showDialog("No puede Repetir el Tipo de Cuenta en esta Funcion");
							return false;	
						} else {
							if (rstTmp.getInt(this.arrStrTablaCampos[IDX_ID]) != intIdBack){
								JAMUtil.showDialog("No puede Repetir el Tipo de Cuenta en esta Funcion");
								rstLee.find(arrStrTablaCampos[IDX_ID], intIdBack);
								return false;
							}//FIN IF OTRO REGISTRO
						}// FIN IF ALTA
					}// FIN IF TIPO UNICO	
				}//FIN WHILE RECORRE SET
			}// FIN FOR DE TIPOS BLOQUEADOS 
			if (!logFlagAlta){
				rstLee.find(arrStrTablaCampos[IDX_ID], intIdBack);
			}// FIN IF ALTA
		} catch (Exception ex){
			JAMUtil.showDialog("ERROR al Filtrar Valores Unicos. Razon posible : No esta defintido el campo" 
						+ JAMUtil.getCrlf() + "de la SOCSYST10 : " + ex.getMessage());
			return false;
		} //fin try/catch
	}// FIN IF TIPO BLOQUEADO != NULL
	
	/*Buscar Hijos de la cuenta*/
	if (cboTreeSubCtas.RetornaJAMTree().getSelectedNode().getChildCount() != 0) {
		JAMUtil.showDialog("Debe Seleccionar una CUENTA Final. La seleccionada tiene cuentas todavia");
		return false;
	}
	// VALIDAR CUENTAS MAYOR SIN HIJOS 
	try {
		if (cboTreeSubCtas.RetornaJAMTree().getSelectedNode().getChildCount() == 0) { 
			// A leaf account whose SOCSYST06_ACCION is 1 is a MAYOR account and is rejected. If
			// reading it fails, the error is only shown and validation goes on.
			if (cboTreeSubCtas.getRowSet().getInt("SOCSYST06_ACCION") == 1 ) {
				JAMUtil.showDialog("La cuenta seleccionada es de MAYOR y no tiene SUBCUENTAS");
				return false;
			}// FIN IF ACCION == 1
		} 
	} catch ( Exception ex){
		objThis.showDialog("ERROR. AL recuperar el MAYOR " + ex.getMessage());
	}//FIN TRY/CATCH
	
	
	
	/*Buscar Cuenta Repetida con el mismo Tipo de Asiento*/
	try {
		// This is the same rowset object as the grid's, not a copy. The loop below leaves the grid
		// cursor on its last row unless find(...) restores it.
		JAMRowSet rstTmp = rstLee;
		if (!logFlagAlta){
			intIdBack = rstLee.getInt(this.arrStrTablaCampos[IDX_ID]);
		}
		rstTmp.beforeFirst();
		while(rstTmp.next()) {
			// The same account may not appear twice with the same type code. On an edit, the row
			// being edited is excluded by its ID.
			if ( rstTmp.getString("SOCSYST10_CODIGO")
					.equalsIgnoreCase(cboTipoAsiento.getRowset().getString("SOCSYST10_CODIGO"))
					&& rstTmp.getInt("RELA_SICCONT02") == cboTreeSubCtas.getId()){
				if (logFlagAlta) {
					JAMUtil.showDialog("No puede Repetir la Cuenta con el mismo tipo");
					rstLee.find(arrStrTablaCampos[IDX_ID], intIdBack);
					return false;	
				} else {
					if (rstTmp.getInt(this.arrStrTablaCampos[IDX_ID]) != intIdBack){
						JAMUtil.showDialog("No puede Repetir la Cuenta con el mismo tipo");
						rstLee.find(arrStrTablaCampos[IDX_ID], intIdBack);
						return false;
					}// FIN IF OTRO REGISTRO
				}// FIN IF ALTA
			}// FIN IF CUENTA REPETIDA	
		}//FIN WHILE RECORRE SET
		if (!logFlagAlta) { 
			rstLee.find(arrStrTablaCampos[IDX_ID], intIdBack);
		}// FIN IF ALTA
	} catch (Exception ex){
		objThis.showDialog("ERROR. AL validar Unicidad de la CUENTA " + ex.getMessage());
		return false;
	} //fin try/catch
	
	try {
		// For BANCOS, code text, bank and currency are required. If reading the type or these
		// fields throws, the record is accepted.
		if (cboTipoAsiento.getRowset().getString("SOCSYST10_CODIGO").equalsIgnoreCase("BANCOS")) {
			if (txtCodigo.getText().trim().equalsIgnoreCase("")) {
				objThis.showDialog("Debe Ingresar No. de Cuenta en el Campo Código");
				return false;
			}
			if (cboBancos.getId() == -1) {
				objThis.showDialog("Debe Ingresar el Banco que Concuerde con la Cta. del Catálogo");
				return false;
			} 
			if (cboMonedas.getId() == -1) {
				objThis.showDialog("Debe Ingresar la moneda del Banco Seleccionado");
				return false;
			}  
		}  
	} catch (Exception ex) {
		return true;
	}// FINAL TRY/CATCH  
	
	return true;
}//FIN METODO QUE valida el Detalle de cuentas

/**
 * 
 * Configura las lecturas de las cuentas ligadas a los asientos desde la tabla de Detalle 
 *
 * <br><b><i>Parametros :</i></b>
 * <li>ninguno </li>
 * 
 */
private void evtVisualizaCtas(){
	try{
		// The tree and type are shown from the current grid row. A failure only shows a message.
		cboTreeSubCtas.positionById (grdRelaCtas.getJAMGrid().getRowset().getInt("rela_siccont02"));
		cboTipoAsiento.positionAt(grdRelaCtas.getJAMGrid().getRowset().getInt("RELA_SOCSYST10"));
	} catch (Exception ex) {
		JAMUtil.showDialog("ERROR al leer grilla de Cuentas");
	}//FIN TRY/CATCH
}

/* --------------------------------------------------------------- */
/* <Metodo> rstGrabaGrillaDetCuentas {}   						   */
/* Metodo que graba los combos en el rowset de la grilla			   */
/*   																   */
/* Parametros : Flag	contiene True si es alta					   */
/* --------------------------------------------------------------- */
private void rstGrabaGrillaDetCuentas(boolean logFlagAlta){
	
	JAMRowSet grdRowset = null;
	int tmpIDSegui = 0;
	int tmpIdxRst = 0;
	/*Pasar a grdRowset el rowset de la empresa seleccionada*/
	try {
		// The grid rowset is taken from the cache by the selected company's position in vctIDCtas,
		// so the company must have been loaded before saving.
		tmpIDSegui = cboEmpresas.getId();
		tmpIdxRst = JAMUtil.JAMFindVector(vctIDCtas,tmpIDSegui);
		grdRowset = (JAMRowSet)rstGrdCtas.get(tmpIdxRst);
	} catch ( Exception ex){
		objThis.showDialog(ex.getMessage());
	}//FIN TRY/CATCH
	
	try {
		if (logFlagAlta) {
			grdRowset.moveToInsertRow();
			// New rows get decreasing negative temporary IDs (first -1, then -2, ...). The edit
			// branch and the "> 0" tests below tell them apart from rows read from the database by
			// their positive IDs.
			idFalsoDetCtas--;
			grdRowset.updateInt(this.arrStrTablaCampos[IDX_RELA_TRONCAL]
									,this.idTroncal);
			grdRowset.updateInt("rela_SOCSYST01",cboEmpresas.getId());
			grdRowset.updateInt(arrStrTablaCampos[IDX_ID]
		                       ,idFalsoDetCtas);
		}else{
			// Only rows with a positive ID (already stored) go through moveToCurrentRow/updateRow.
			// A negative temporary-ID row is changed in place and is stored later, when getRowSets
			// copies it into the detail rowset.
			if (grdRowset.getInt(arrStrTablaCampos[IDX_ID]) > 0) {
				grdRowset.moveToCurrentRow();
			}//FIN IF 
		}//Fin IF
		grdRowset.updateInt("rela_SOCSYST10",cboTipoAsiento.getId());
		grdRowset.updateInt("rela_SICCONT02",cboTreeSubCtas.getId());
		grdRowset.updateString("SOCSYST10_CODIGO",cboTipoAsiento.getRowset().getString("SOCSYST10_CODIGO"));
		grdRowset.updateString("SOCSYST10_FILTRO_DES",cboTipoAsiento.getDescription());
		grdRowset.updateString("SICCONT02_CODIGO",cboTreeSubCtas.getRowSet().getString("SICCONT02_CODIGO"));
		grdRowset.updateString("SICCONT02_CODEXT",cboTreeSubCtas.getRowSet().getString("SICCONT02_CODEXT"));
		grdRowset.updateString("SICCONT02_DESCRI",cboTreeSubCtas.getRowSet().getString("SICCONT02_DESCRI"));
		
		// Optional columns: if the array has no entry for the field, or the rowset lacks the
		// column, the value is not written.
		try {
			grdRowset.updateString(arrStrTablaCampos[IDX_CODIGO]
			           ,txtCodigo.getText());
		} catch (Exception err1) {}// FIN DE VALOR NULO EN EL CODIGO
		try {
			grdRowset.updateIntCombo(arrStrTablaCampos[IDX_BANCO]
		           ,cboBancos.getId());
		} catch (Exception err1) {}// FIN DE VALOR NULO EN EL BANCO
		try {
			grdRowset.updateIntCombo(arrStrTablaCampos[IDX_MONEDA]
		           ,cboMonedas.getId());
		} catch (Exception err1) {}// FIN DE VALOR NULO EN LA MONEDA
		
				
		if (logFlagAlta) {
			grdRowset.insertRow();
			grdRowset.moveToCurrentRow();
		} else {
			if (grdRowset.getInt(arrStrTablaCampos[IDX_ID]) > 0 ) {
				grdRowset.updateRow();	
			}// FIN IF ALTA				
		}
		// The grid is refreshed so that an inserted row becomes visible.
		grdRelaCtas.getJAMGrid().SearchForNewRecords();
		rstGrdCtas.set(tmpIdxRst, grdRowset);
	}catch (Exception Ex) {
		objThis.showDialog(Ex.getMessage());
	}//FIN TRY / CATCH
}//FIN METODO rstGrabaGrillaDetCuentas
/* --------------------------------------------------------------- */
/* <Metodo> RstLimpiaPantalla {Cleaning}       	       				   */
/*																   */
/* Descripcion : limpia la pantalla.      						   	   */	
/*																   */
/* Parametros : EMPRESA,TIPO,CTA                           		   */
/* --------------------------------------------------------------- */
private void RstLimpiaPantalla(int argFlag) {
	// The SCR_ALL case has no break and falls through to the SCR_ALTA/SCR_CTAS cases. Clearing
	// everything therefore also clears the tree, type, bank, currency and code fields.
	switch (argFlag) {
		case SCR_ALL:
			cboEmpresas.positionById(-1);
			// continua limpiando el resto de los combos
		case SCR_ALTA:
		case SCR_CTAS:
			cboTreeSubCtas.positionById(-1);
			// A non-null name ("False") marks the type combo as locked by setCboTipo or
			// JAMSetEnabled(false), and a locked type keeps its value here.
			if (cboTipoAsiento.getName() == null) {
				cboTipoAsiento.positionById(-1);
			}// FIN IF NOMBRE NULO
			// The bank panel is removed first. goEventCboTipoAsiento then adds it back only if the
			// remaining type is BANCOS.
			pnlCentro.remove(getPnlSoloBancos());
			cboBancos.positionAt(-1);
			cboMonedas.positionAt(-1);
			goEventCboTipoAsiento();
			txtCodigo.setText("");
			
			
	}//FIN SWITCH	
	
}//FIN METODO RstLimpiaPantalla

/**
 * 
 * Metodo que baja los ROWSETS del detallado de las cuentas. 
 * Esta configurado para que baje tanto el treecombo como la gridCuentas para su siguiente modificacion.
 * @param argID Id de la empresa.
 * 
 */
private void rstRecuperaDetalleCuentas(int argID){
	try {
		
		JAMRowSet tmpGrdSegui = null;
		JAMRowSet tmpDetSegui = null;
		String arrSlqs[] = new String[3]; //cargar los rowsets necesarios
		
		// vctIDCtas, rstDetCtas and rstGrdCtas are parallel: index i in all three belongs to the
		// same company. Every add and remove here touches all three together, so the indices stay
		// aligned.
		int intTempFind = JAMUtil.JAMFindVector(vctIDCtas,argID);
		
		if ( intTempFind == -1 ) {
			/*El id de la empresa no se encuentra en el vector de IDs*/
			vctIDCtas.add(new Integer(cboEmpresas.getId()));
			rstDetCtas.add( null );  
			rstGrdCtas.add(null);
			intTempFind = vctIDCtas.size()-1;
		}//FIN IF
		
		tmpGrdSegui = ((JAMRowSet)rstGrdCtas.get(intTempFind));	
		tmpDetSegui = ((JAMRowSet)rstDetCtas.get(intTempFind));	
		
		// Company -1 loads the tree with both view arguments null. Any other company passes -1 and
		// the company ID.
		if (argID == -1 ) {
			arrSlqs[0] = "SELECT * FROM VW_SICCONT02(null,null)";
		} else {
			arrSlqs[0] = "Select * from  VW_SICCONT02(-1,"+cboEmpresas.getId()+")";	
		}// FIN IF ID == -1
		
		/*Construir Si necesita UNA RAMA*/
		String cRelaTroncal = "";
		// The grid query already selects rela_socsyst01. The troncal column is added only when it
		// is a different field, so the same column is not selected twice.
		if ( !arrStrTablaCampos[IDX_RELA_TRONCAL].equalsIgnoreCase("RELA_SOCSYST01")) {
			cRelaTroncal = ", " + arrStrTablaCampos[IDX_RELA_TRONCAL];
		}// FIN IF NO ES LA RELACION CON LA EMPRESA
		/*Construir Si el Campo de Codigo*/
		String cCodigo = "";
		// The optional code, bank and currency columns are appended only when the caller passed
		// exactly these field names. A shorter array throws on the index, which is caught, so
		// those columns are left out.
		try {
			if ( arrStrTablaCampos[IDX_CODIGO].equalsIgnoreCase("SICCONT72_CODIGO")) {
				cCodigo = cCodigo + ", " + arrStrTablaCampos[IDX_CODIGO];
			}// FIN IF ES el codigo 
		} catch (Exception err1) {}// FIN  TRY // no tiene el campo codigo
		
		try {
			if ( arrStrTablaCampos[IDX_BANCO].equalsIgnoreCase("RELA_SOCSYST10_BANCO")) {
				cCodigo = cCodigo + ", " + arrStrTablaCampos[IDX_BANCO];
			}// FIN IF ES el banco 
		} catch (Exception err1) {}// FIN IF TRY // no tiene el campo banco
		
		try {
			if ( arrStrTablaCampos[IDX_MONEDA].equalsIgnoreCase("RELA_SOCSYST10_MONEDA")) {
				cCodigo = cCodigo + ", " + arrStrTablaCampos[IDX_MONEDA];
			}// FIN IF ES la moneda 
		} catch (Exception err1) {}// FIN IF TRY // no tiene el campo moneda
		
				
		
		// Both queries run only the first time a company is selected. After that its cached grid
		// rowset is reused, with any unsaved edits, and only the subaccount tree is loaded again.
		if (tmpDetSegui == null) {
			
			// Both queries filter by company and troncal ID, plus cIdTroncal when
			// positionAt(int,int) has set it.
			arrSlqs[1] = "SELECT * " +
			"FROM "+arrStrTablaCampos[IDX_TBL_DET] +
			" WHERE RELA_SOCSYST01 = "+argID +
			" AND " + arrStrTablaCampos[IDX_RELA_TRONCAL] + " = "+idTroncal + cIdTroncal;
			
			arrSlqs[2] = "SELECT " + arrStrTablaCampos[IDX_ID] + cRelaTroncal + ", SOCSYST10_FILTRO_DES" +
			", SICCONT02_CODEXT, " +
			"SICCONT02_DESCRI, SICCONT02_CODIGO, SOCSYST10_CODIGO, " +
			"rela_SOCSYST10, rela_SICCONT02, rela_socsyst01" + cCodigo + " FROM "+arrStrTablaCampos[IDX_TBL_GRD]+
			" WHERE RELA_SOCSYST01 = "+argID +
			" AND " + arrStrTablaCampos[IDX_RELA_TRONCAL] + " = " + idTroncal + cIdTroncal;
			
			JAMRowSet[] arrRsts = JAMClienteDB.getRowSets(arrSlqs);
			
			/*Rowset del arbol de subcuentas*/
			JAMRowSet RwTreeSubCtas = arrRsts[0];
			
			// The tree is keyed by ID_SICCONT02 with parent RELA_SICCONT02, and quick search uses
			// SICCONT02_CODEXT.
			cboTreeSubCtas.SetModel(new JAMHierarchicalView("SubCuentas", "ID_SICCONT02", "RELA_SICCONT02", "DESCRIPCION", RwTreeSubCtas));
			cboTreeSubCtas.setFieldSpeadSearsh("SICCONT02_CODEXT");
			// Listeners receive the tree rowset only on a company's first load, not when a cached
			// company is reselected.
			notifySicCont02ABMEvents(RwTreeSubCtas);
				
			//recuperar valores
			tmpDetSegui = arrRsts[1];	
			tmpGrdSegui = arrRsts[2];
			//guardar valores
			rstDetCtas.set(intTempFind,tmpDetSegui);	
			rstGrdCtas.set(intTempFind,tmpGrdSegui);
			
		} else {
			cboTreeSubCtas.SetModel(new JAMHierarchicalView("SubCuentas", "ID_SICCONT02", "RELA_SICCONT02", "DESCRIPCION", JAMClienteDB.getRowSets(new String[] {arrSlqs[0]})[0]));
		}//Fin IF tmpDetSegui == null
		
		//recuperar Valores a visualizar
		rstCargaGrillaCuentas(tmpGrdSegui);
		
	}catch (Exception e) {
		/*Error al recuperar los datos*/
		int intTempFind = JAMUtil.JAMFindVector(vctIDCtas,argID);
		vctIDCtas.remove(intTempFind);
		rstDetCtas.remove(intTempFind);
		rstGrdCtas.remove(intTempFind);
		
		objThis.showDialog(e.getMessage());
	}//Fin TRY /CATCH
	
}//Fin Metodo rstRecuperaDetalleCuentas

/**
 * 
 * Metodo que recibe un rowset de la grilla del tipo de cuenta para visualizarlo 
 * @param rstGrilla Rowset que llena la tabla.
 * setAllColumnsVisible(false); para evitar problemas de desaparicion de los nombres
 * de las columnas generados por el algoritmo de ocultamiento de JAM-LIB
 * 
 */
private void rstCargaGrillaCuentas(JAMRowSet rstGrilla)
{
	grdRelaCtas.getJAMGrid().setSortedView(new JAMSortedView(rstGrilla));
	// All columns are hidden and then only the three below are shown, which keeps their headers
	// from being lost by the grid's hiding logic.
	grdRelaCtas.getJAMGrid().setAllColumnsVisible(false);

	grdRelaCtas.getJAMGrid().getColumn("SOCSYST10_FILTRO_DES").setVisible(true);
	grdRelaCtas.getJAMGrid().getColumn("SICCONT02_CODEXT").setVisible(true);
	grdRelaCtas.getJAMGrid().getColumn("SICCONT02_DESCRI").setVisible(true);
	
	grdRelaCtas.getJAMGrid().getColumn("SOCSYST10_FILTRO_DES").setHeader("Tipo Cuenta");
	grdRelaCtas.getJAMGrid().getColumn("SICCONT02_CODEXT").setHeader("Cuenta");
	grdRelaCtas.getJAMGrid().getColumn("SICCONT02_DESCRI").setHeader("Concepto");

	grdRelaCtas.getJAMGrid().adjustcolumnWidht("SOCSYST10_FILTRO_DES", 150);
	grdRelaCtas.getJAMGrid().adjustcolumnWidht("SICCONT02_CODEXT", 100);
	grdRelaCtas.getJAMGrid().adjustcolumnWidht("SICCONT02_DESCRI", 300);
	// When rows exist, the first one is selected and shown in the combos.
	if (grdRelaCtas.getJAMGrid().getRowCountReal() != 0) {
		grdRelaCtas.getJAMGrid().setSelectionRow(0,0);	
		evtVisualizaCtas();
	}// FIN IF DE LA VISUALIACION DEL DETALLE
	grdRelaCtas.setAllowDelete(true);
}//Fin Metodo rstCargaGrillaCuentas


/**
 * 
 * Metodo que baja los rowset de los combos de empresas, tipos de asiento, monedas y bancos 
 * 
 */
private void rstLlamaRowSets() {
	
	try{
		String arrSqls[] = new String[4]; //cargar los rowsets necesarios
		
		// When the ID field is ID_SICCONT72, the company list comes from the _ALL view; otherwise
		// it comes from the standard one.
		if (this.arrStrTablaCampos[IDX_ID].equalsIgnoreCase("ID_SICCONT72")) {
			arrSqls[0] = "Select * from CBO_CLIENTES_EMPRESAS_ALL"; // tabla clientes   
		} else {
			arrSqls[0] = "Select * from CBO_CLIENTES_EMPRESAS"; // tabla clientes   
		}
		 
		// The filter is appended verbatim after the view name. It must be valid SQL at that
		// position, and an empty string adds nothing.
		arrSqls[1] ="Select * from CBO_TIPO_ASIENTOS " + cSqlWhereTipoAsiento;//tipos de asiento
		arrSqls[2] ="Select * from CBO_MONEDAS";//monedas
		arrSqls[3] = "Select * from CBO_LISTA_BANCOS"; // bancos
		
		JAMRowSet[] arrRsts = JAMClienteDB.getRowSets(arrSqls);
		cboEmpresas.setModel(
				new JAMComboView(arrRsts[0],"ID_SOCSYST01", "ENTIDAD",true ));
		
		cboTipoAsiento.setModel(
				new JAMComboView(arrRsts[1],"ID_SOCSYST10", "DESCRIPCION",true ));
		/* Se considera siempre*/
		cboMonedas.setModel(
				new JAMComboView(arrRsts[2],"ID_SOCSYST10", "SOCSYST10_FILTRO_DES",true ));
		cboBancos.setModel(
				new JAMComboView(arrRsts[3],"ID_SOCSYST10", "SOCSYST10_FILTRO_DES",true ));
	} catch ( Exception e){
         e.printStackTrace();
	}//FIN TRY/CATCH
	
}//Fin Metodo rstLlamaRowSets

/**
 * 
 * Metodo que sincroniza los rowsets de detalle con los de la grilla de cada empresa
 * y los regresa en un arreglo ordenado igual que el vector de IDs.
 * @throws Exception  
 * 
 */
public JAMRowSet[] getRowSets() throws Exception
{       
	// The returned array is in the same order as vctIDCtas, one detail rowset per company loaded
	// since the last restart.
	JAMRowSet[] arrRowSet = new JAMRowSet[vctIDCtas.size()]; 
	for (int i=0; i<vctIDCtas.size(); i++) { 
		JAMRowSet tmpGrd  =((JAMRowSet)rstGrdCtas.get(i));
		JAMRowSet tmpDet = (JAMRowSet)rstDetCtas.get(i);
		// First pass deletes detail rows whose ID no longer exists in the grid rowset, which is
		// how rows deleted in the grid reach the detail table.
		tmpDet.beforeFirst(); 
		while (tmpDet.next()) {
			if (!tmpGrd.find(this.arrStrTablaCampos[IDX_ID], tmpDet.getInt(arrStrTablaCampos[IDX_ID]) )
					) {
				tmpDet.deleteRow();  
			}// FIN IF
		}// FIN WHILE
		tmpGrd.beforeFirst(); 
		boolean logFlagAlta = false;
		// Second pass copies every grid row into the detail rowset. Rows not found by ID,
		// including negative temporary IDs, are inserted; the rest are updated.
		while (tmpGrd.next()) {
			/*Asignar valores*/
			if (!tmpDet.find( arrStrTablaCampos[IDX_ID]
							, tmpGrd.getInt(arrStrTablaCampos[IDX_ID]) )) {
				logFlagAlta = true;
				tmpDet.moveToInsertRow(); 
				tmpDet.updateInt(arrStrTablaCampos[IDX_ID]
				                 ,tmpGrd.getInt(arrStrTablaCampos[IDX_ID]));  
				tmpDet.updateInt(this.arrStrTablaCampos[IDX_RELA_TRONCAL],tmpGrd.getInt(arrStrTablaCampos[IDX_RELA_TRONCAL]));  
				tmpDet.updateInt("rela_socsyst01",tmpGrd.getInt("rela_socsyst01"));
			}//FIN IF FIND
			tmpDet.updateInt("rela_SOCSYST10", tmpGrd.getInt("rela_SOCSYST10")); 
			tmpDet.updateInt("rela_SICCONT02", tmpGrd.getInt("rela_SICCONT02"));
			// The date field is stamped with the form's date on every row each time this runs, not
			// only on new rows.
			tmpDet.updateDateTime(arrStrTablaCampos[IDX_FECHA]
			                      ,objThis.JAMFecha());
			try {
				tmpDet.updateString(arrStrTablaCampos[IDX_CODIGO]
	                      ,tmpGrd.getString(arrStrTablaCampos[IDX_CODIGO]));
			} catch (Exception err1) {} // FIN IF NO EXISTE EL CAMPO
			try {
				tmpDet.updateIntCombo(arrStrTablaCampos[IDX_BANCO]
	                      ,tmpGrd.getInt(arrStrTablaCampos[IDX_BANCO]));
			} catch (Exception err1) {} // FIN IF NO EXISTE EL CAMPO
			try {
				tmpDet.updateIntCombo(arrStrTablaCampos[IDX_MONEDA]
	                      ,tmpGrd.getInt(arrStrTablaCampos[IDX_MONEDA]));
			} catch (Exception err1) {} // FIN IF NO EXISTE EL CAMPO
				
			
			if (logFlagAlta){
				// The flag is cleared after each insert so the next grid row starts as an update
				// unless its own find fails.
				logFlagAlta = false;
				tmpDet.insertRow();
				tmpDet.moveToCurrentRow(); 
			} else {
				tmpDet.updateRow();
			} //FIN IF LOGFALGALTA
		} // FIN Recorrer GRILLA

		/*almacenar el rowset*/
		 
		arrRowSet[i] = tmpDet;
	} // FIN FOR VECTOR
	return arrRowSet;   
}// FIN METODO 


/**
 * 
 * Metodo que limpia los vectores y re pinta el grid para otro uso sin problemas de direccionamiento
 * 
 */
private void restart() {
	// Dropping the cache forces every company to be queried again the next time it is selected.
	vctIDCtas = new Vector<Integer>();
	rstDetCtas = new Vector();
	rstGrdCtas = new Vector();
	grdRelaCtas.setEmulaEventos(JAMGridEditable.BTO_CANCELA);  
}// FIN RESTART
 


/**
 * 
 * metodo que limpia los vectores, vuelve a bajar los combos y los deja en blanco
 * 
 */
public void restartfull(){
    restart(); 
    rstLlamaRowSets();
    setCombosBlank();
}// FIN RESTARTFULL

/**
 * 
 * Metodo que cuenta los registros de la tabla. 
 * @return numero de registros
 * 
 */
public int getRowCountReal() 
{      
	return grdRelaCtas.getJAMGrid().getRowCountReal();
}// FIN getRowCount

/**
 * 
 * Metodo que setea el id de la tabla Troncal con el que se filtran los detallados,
 * limpiando los vectores y los combos. 
 * @param argIdTroncal Id configurado en la TABLA TRONCAL
 * 
 */
public void setIdTroncal(int argIdTroncal){
	// The troncal ID stays -1 while the vectors and combos are reset. Any load triggered during
	// the reset filters on -1, not on the old or the new ID.
	idTroncal = -1;
	this.restart();
	this.setCombosBlank();
	idTroncal = argIdTroncal;
}//FIN METODO

/**
 * 
 * Metodo que setea los combos para que sus valors sean nulos y de esta manera 
 * no carguen datos que no se encuentren relacionados con su id especifico. 
 *  
 */
private void setCombosBlank(){
	//setear las listas a null
	cboEmpresas.positionById(-1);
	cboTipoAsiento.positionById(-1);
	cboTreeSubCtas.positionById(-1);
	
}// FIN SET COMBOS BLANK 

/**
 * 
 * Metodo que posiciona la empresa, la bloquea y baja el detalle de sus cuentas. 
 * @param idEmpresa id de la empresa-del cliente a bajar los datos. 
 * 
 */
public void positionAt(int idEmpresa){
	cboEmpresas.positionAt(idEmpresa);
	cboEmpresas.setEnabled(false);
	rstRecuperaDetalleCuentas(cboEmpresas.getId());
}// FIN positionAt


/**
 * 
 *
 * @param idEmpresa id de la empresa-del cliente a bajar los datos. 
 * @param argId id del registro de detalle con el que se filtra
 *
 */
public void positionAt(int idEmpresa,int argId){
	
	// This extra condition is kept for every later load until it is replaced. It is set before
	// setIdTroncal so that the reload uses it.
	cIdTroncal = " and " + arrStrTablaCampos[IDX_ID] + " = " + argId;
	
	// Here the company ID is also used as the troncal ID.
	setIdTroncal(idEmpresa);
	cboEmpresas.positionAt(idEmpresa);
	cboEmpresas.setEnabled(false);
	rstRecuperaDetalleCuentas(cboEmpresas.getId());
}// FIN positionAt
/**
 * 
 * Setea la condicion SQL con la que se filtran los tipos de asiento del combo. 
 * @param  argSqlWhere condicion SQL.
 * 
 */
public void setSqlWhereTipoAsiento(String argSqlWhere){
	cSqlWhereTipoAsiento =argSqlWhere;
}//FIN SETSQLWHERE

/**
 * 
 * Setea el tipo de cuenta para poder mandarle un filtrado dentro del combo y pedirle unicamente el que requerimos ver. 
 * @param  argId Id del Catalogo SOCSYST10.
 * 
 */
public void setCboTipo(int argId){
	// The combo is reset to -1 before moving to argId. The name "False" then locks the type so
	// RstLimpiaPantalla will not clear it.
	cboTipoAsiento.positionById(-1);
	cboTipoAsiento.positionById(argId);
	cboTipoAsiento.setEnabled(false);
	cboTipoAsiento.setName("False");
}//FIN SETTIPO CUENTA
/**
 * 
 * Metodo que envia el ROwset del puntero en el cbo para poder manejarlo por afuera del cuadro
 * @return JAMRowSet del cbo del PUntero 
 * 
 */
public JAMRowSet getRstCboTipo(){
	return cboTipoAsiento.getRowset();
}// FIN METODO

public JAMRowSet getRstCboEmpresas(){
	return cboEmpresas.getRowset();
}// FIN METODO


public void JAMSetEnabled(boolean argFlag) {
	
	cboEmpresas.setEnabled(argFlag);
	cboTipoAsiento.setEnabled(argFlag);
	cboTreeSubCtas.setEnabled(argFlag);
	btoADCtas.setEnabled(argFlag);
	btoADEmpresas.setEnabled(argFlag);
	btoADTipoCtas.setEnabled(argFlag);
	grdRelaCtas.setEnabled(argFlag);
	// The combo name mirrors the enabled state: null means unlocked, and "False" means the type is
	// kept when the screen is cleared.
	if (argFlag) {cboTipoAsiento.setName(null);} else { cboTipoAsiento.setName("False");}
}// FIN METODO SET INACTIVO


/**Metodo llamado por el objeto manajdor para controlar los eventos que se generana aqui.*/
protected void notifySicCont02ABMEvents (JAMRowSet argRowSetSubCta)
{
	SicCont02ABMPressedEvent e = new SicCont02ABMPressedEvent(this);
    Vector l;
    // Listeners are copied under the lock, so a listener may add or remove listeners during
    // dispatch without changing this loop.
    synchronized (this) { l = (Vector) listeners.clone(); } 
    for (int i = 0; i < l.size(); i++){
                // Every listener receives the same event object, which carries the subaccount tree
                // rowset.
                e.setCboTreeSubCta(argRowSetSubCta);
                ((SicCont02ABMPressedListener) l.elementAt(i)).eventCboSubCuenta(e);
    } // fin FOr
}//FINNOTIFY

/* This is the standard method for a add listener */
public synchronized void addSicCont02ABMListener(SicCont02ABMPressedListener mcl){
	listeners.addElement(mcl);
} // Fins add listener



/* This is the standard method for a remove listener */
public synchronized void removeSicCont02ABMListener(SicCont02ABMPressedListener mcl){
    listeners.removeElement(mcl);
} // fin removelistenner

/**
 * 
 * INSTANCIAS / GET / ADD-REMOVE EVENT LISTENER... 
 * <br>
 */
private JPanel getPnlEmpresas() {
		if (pnlEmpresas == null) {
			pnlEmpresas = new JPanel();
			pnlEmpresas.setLayout(JAMUtil.JAMBorderLayout(5, 0));
			pnlEmpresas.setPreferredSize(new Dimension(220, 21));
			lblEmpresas = new JAMLabel();
			lblEmpresas.setBorder(BorderFactory.createLineBorder(new java.awt.Color(153,204,255),1));
			lblEmpresas.setPreferredSize(new Dimension(120, 21));
			lblEmpresas.setIconInput(1);
			lblEmpresas.setText(" Empresas :");
			pnlEmpresas.add(lblEmpresas, java.awt.BorderLayout.WEST);
			pnlEmpresas.add(getCboEmpresas(), java.awt.BorderLayout.CENTER);
			pnlEmpresas.add(getBtoADEmpresas(), java.awt.BorderLayout.EAST);
		}
		return pnlEmpresas;
	}

private JPanel getPnlTipoAsiento() {
	if (pnlTipoAsiento == null) {
		pnlTipoAsiento = new JPanel();
		pnlTipoAsiento.setLayout(JAMUtil.JAMBorderLayout(5, 0));
		pnlTipoAsiento.setPreferredSize(new Dimension(220, 21));
		lblTipoAsiento = new JAMLabel();
		lblTipoAsiento.setBorder(BorderFactory.createLineBorder(new java.awt.Color(153,204,255),1));
		lblTipoAsiento.setPreferredSize(new Dimension(120, 21));
		lblTipoAsiento.setIconInput(1);
		lblTipoAsiento.setText(" Tipo Asiento :");
		pnlTipoAsiento.add(lblTipoAsiento, java.awt.BorderLayout.WEST);
		pnlTipoAsiento.add(getCboTipoAsiento(), java.awt.BorderLayout.CENTER);
		pnlTipoAsiento.add(getBtoADTipoCtas(), java.awt.BorderLayout.EAST);
	}
	return pnlTipoAsiento;
}

private JPanel getPnlCtas() {
	if (pnlCtas == null) {
		pnlCtas = new JPanel();
		pnlCtas.setLayout(JAMUtil.JAMBorderLayout(5, 0));
		pnlCtas.setPreferredSize(new Dimension(220, 21));
		lblSubCtas = new JAMLabel();
		lblSubCtas.setText("Cuentas :");
		lblSubCtas.setPreferredSize(new Dimension(120, 21));
		lblSubCtas.setIconInput(1);
		lblSubCtas.setBorder(BorderFactory.createLineBorder(new java.awt.Color(153,204,255),1));
		pnlCtas.add(lblSubCtas, java.awt.BorderLayout.WEST);
		pnlCtas.add(getBtoADCtas(), java.awt.BorderLayout.EAST);
		pnlCtas.add(getCboTreeSubCtas(), java.awt.BorderLayout.CENTER);
	}
	return pnlCtas;
}

private JPanel getPnlCombos() { 
	if (pnlCombos == null) {
		pnlCombos = new JPanel();
		pnlCombos.setLayout(JAMUtil.JAMGridLayout(4, 1, 5, 5));
		pnlCombos.setPreferredSize(new Dimension(100, 104));
		pnlCombos.add(getPnlEmpresas(), null);
		pnlCombos.add(getPnlTipoAsiento(), null);
		pnlCombos.add(getPnlCtas(), null);
		pnlCombos.add(getPnlCodigo(), null);
	}
	return pnlCombos;
}//metodo que crea el panel de combos

/**
 * 
 * Configura la empresa por DEFAULT 
 *
 * <br><br><br><i>Ejemplo de llamada :</i><br><br>
 * <b>Desde el Frame : 
 * <br>
 * <b>  objCtas.setDefaultEmpresa(); </b>
 * 
 */
public boolean setDefaultEmpresa() {
	try {
		// A company ID set in the kernel has priority. It is selected, locked and loaded.
		if (JAMLibKernel.getIdSocSyst01() != 0) {
			/*Tiene configurado en el admin-libKernel*/
			JAMCursor.setCursorOn(cboEmpresas);
			cboEmpresas.setEnabled(false);
			cboEmpresas.positionAt(JAMLibKernel.getIdSocSyst01());
			rstRecuperaDetalleCuentas(cboEmpresas.getId());
			JAMCursor.setCursorOff(cboEmpresas);
			return true;
		} // FIN IF IDT DEFAULT
		/* Bajar el DEFAULT del usuario*/
		if (JAMLibKernel.JAMSegu().getParametroInt() > 0 ) {
			JAMCursor.setCursorOn(cboEmpresas);
			int idSocSys01 = cboEmpresas.getRowset().findID("RELA_SOCUSUA02", JAMLibKernel.JAMSegu().getParametroInt(), "ID_SOCSYST01");
			this.positionAt(idSocSys01);
			JAMCursor.setCursorOff(cboEmpresas);
			return true;
		} // fin idUsuario
	} catch (Exception  e){
		
	} //FIN TRY/CATCH
	JAMCursor.setCursorOff(cboEmpresas);
	return false; 
}// FIN 

/**
 * Configura la empresa por DEFAULT del usuario en el combo recibido
 *
 *
 * <p>Ejemplo de llamada :
 * <p>Desde el Frame : 
 * <p>   SicCont02ABM.setDefaultEmpresa(cboEmpresas); 
 */
public static boolean setDefaultEmpresa(JAMCombo argCombo) {
	boolean logdefault = false;
	try {
			/* Bajar el DEFAULT del usuario*/
		if (JAMLibKernel.JAMSegu().getParametroInt() > 0 ) {
			int idSocSys01 = argCombo.getRowset().findID("RELA_SOCUSUA02"
					, JAMLibKernel.JAMSegu().getParametroInt(), "ID_SOCSYST01");
			argCombo.positionAt(idSocSys01);
			logdefault = true;

		} // fin idUsuario
	} catch (Exception  e){
		logdefault = false;
	} //FIN TRY/CATCH
	return logdefault; 
}// FIN  
 
/**
 * This method initializes pnlDatos 
 * 	
 * @return javax.swing.JPanel	
 */
private JPanel getPnlDatos() {
	if (pnlDatos == null) {
		pnlDatos = new JPanel();
		pnlDatos.setLayout(JAMUtil.JAMBorderLayout(5, 5));
		pnlDatos.setSize(new Dimension(650, 287));
		pnlDatos.add(getPnlCombos(), java.awt.BorderLayout.NORTH);
		pnlDatos.add(getPnlCentro(), java.awt.BorderLayout.CENTER);
  
	}
	return pnlDatos;
}

/**
 * This method initializes pnlCodigo	
 * 	
 * @return javax.swing.JPanel	
 */
private JPanel getPnlCodigo() {
	if (pnlCodigo == null) {
		pnlCodigo = new JPanel();
		JPanel pnl = new JPanel();
		pnlCodigo.setLayout(JAMUtil.JAMBorderLayout(5, 5));
		pnlCodigo.setSize(new Dimension(462, 29));
		pnlCodigo.add(getPnlCodigoInput(), java.awt.BorderLayout.CENTER);
		pnlCodigo.add(pnl, java.awt.BorderLayout.EAST);
		pnl.setPreferredSize(new Dimension(200, 21));
	}
	return pnlCodigo;
}

/**
 * This method initializes pnlCodigoInput	
 * 	
 * @return javax.swing.JPanel	
 */
private JPanel getPnlCodigoInput() {
	if (pnlCodigoInput == null) {
		pnlCodigoInput = new JPanel();
		pnlCodigoInput.setLayout(JAMUtil.JAMBorderLayout(5, 5));
		pnlCodigoInput.add(getLblCodigo(), java.awt.BorderLayout.WEST);
		pnlCodigoInput.add(getTxtCodigo(), java.awt.BorderLayout.CENTER);
	}
	return pnlCodigoInput;
}

/**
 * This method initializes lblCodigo	
 * 	
 * @return JAMLabel	
 */
private JAMLabel getLblCodigo() {
	if (lblCodigo == null) {
		lblCodigo = new JAMLabel(1);
		lblCodigo.setPreferredSize(new Dimension(120, 21));
		lblCodigo.setIconInput(1);
		lblCodigo.setText("Codigo :");
	}
	return lblCodigo;
}

/**
 * This method initializes txtCodigo	
 * 	
 * @return JAMInputText	
 */
private JAMInputText getTxtCodigo() {
	if (txtCodigo == null) {
		txtCodigo = new JAMInputText(50);
	}
	return txtCodigo;
}

/**
 * This method initializes pnlCentro	
 * 	
 * @return javax.swing.JPanel	
 */
private JPanel getPnlCentro() {
	if (pnlCentro == null) {
		pnlCentro = new JPanel();
		pnlCentro.setLayout(JAMUtil.JAMBorderLayout(5, 5));
		// The bank panel starts attached. goEventCboTipoAsiento and RstLimpiaPantalla then add or
		// remove it according to the type.
		pnlCentro.add(getPnlSoloBancos(), java.awt.BorderLayout.NORTH);
	}
	return pnlCentro;
}

/**
 * This method initializes pnlBancos	
 * 	
 * @return javax.swing.JPanel	
 */
private JPanel getPnlBancos() {
	if (pnlBancos == null) {
		pnlBancos = new JPanel();
		pnlBancos.setLayout(JAMUtil.JAMBorderLayout(5, 5));
		pnlBancos.add(getLblBancos(), java.awt.BorderLayout.WEST);
		pnlBancos.add(getCboBancos(), java.awt.BorderLayout.CENTER);
	}
	return pnlBancos;
}

/**
 * This method initializes lblBancos	
 * 	
 * @return JAMLabel	
 */
private JAMLabel getLblBancos() {
	if (lblBancos == null) {
		lblBancos = new JAMLabel(1);
		lblBancos.setPreferredSize(new Dimension(120, 21));
		lblBancos.setIconInput(1);
		lblBancos.setText("Banco :");
	}
	return lblBancos;
}

/**
 * This method initializes cboBancos	
 * 	
 * @return JAMCombo	
 */
private JAMCombo getCboBancos() {
	if (cboBancos == null) {
		cboBancos = new JAMCombo();
	}
	return cboBancos;
}

/**
 * This method initializes pnlMonedas	
 * 	
 * @return javax.swing.JPanel	
 */
private JPanel getPnlMonedas() {
	if (pnlMonedas == null) {
		pnlMonedas = new JPanel();
		pnlMonedas.setLayout(JAMUtil.JAMBorderLayout(5, 5));
		pnlMonedas.add(getLblMonedas(), java.awt.BorderLayout.WEST);
		pnlMonedas.add(getCboMonedas(), java.awt.BorderLayout.CENTER);
	}
	return pnlMonedas;
}

/**
 * This method initializes lblMonedas	
 * 	
 * @return JAMLabel	
 */
private JAMLabel getLblMonedas() {
	if (lblMonedas == null) {
		lblMonedas = new JAMLabel(1);
		lblMonedas.setPreferredSize(new Dimension(120, 21));
		lblMonedas.setIconInput(1);
		lblMonedas.setText("Moneda :");
	}
	return lblMonedas;
}

/**
 * This method initializes cboMonedas	
 * 	
 * @return JAMCombo	
 */
private JAMCombo getCboMonedas() {
	if (cboMonedas == null) {
		cboMonedas = new JAMCombo();
	}
	return cboMonedas;
}

/**
 * This method initializes pnlSoloBancos	
 * 	
 * @return javax.swing.JPanel	
 */
private JPanel getPnlSoloBancos() {
	if (pnlSoloBancos == null) {
		pnlSoloBancos = new JPanel();
		pnlSoloBancos.setLayout(JAMUtil.JAMGridLayout(1, 2, 5, 5));
		pnlSoloBancos.setPreferredSize(new Dimension(100, 21));
		pnlSoloBancos.add(getPnlBancos(), null);
		pnlSoloBancos.add(getPnlMonedas(), null);
	}
	return pnlSoloBancos;
}


	  
}
