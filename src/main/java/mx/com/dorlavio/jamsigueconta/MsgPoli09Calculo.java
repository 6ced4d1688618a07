package mx.com.dorlavio.jamsigueconta;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

import mx.com.dorlavio.jamcomponents.JAMCursor;
import mx.com.dorlavio.jamcomponents.JAMLibKernel;
import mx.com.dorlavio.jamcomponents.jambuttons.JAMButtonAlta;
import mx.com.dorlavio.jamcomponents.jamgrid.JAMGrid;
import mx.com.dorlavio.jamcomponents.jamgrid.JAMSortedView;
import mx.com.dorlavio.jamdb.JAMClienteDB;
import mx.com.dorlavio.jamsigueconta.events.MsgPoli09CalculoPressedEvent;
import mx.com.dorlavio.jamsigueconta.events.MsgPoli09CalculoPressedEventAntes;
import mx.com.dorlavio.jamsigueconta.events.MsgPoli09CalculoPressedListener;
import mx.com.dorlavio.jamsigueconta.events.MsgPoli09CalculoPressedListenerAntes;
import mx.com.dorlavio.jamsrv.JAMRowSet;
import mx.com.dorlavio.jamsrv.JAMUtil;

/**
 * Clase para Encapsular el Calculo de Impuestos en una poliza 
 */
public class MsgPoli09Calculo extends JSplitPane {
	private static final long serialVersionUID = 1L;
	public static final String   VENTAS                        = "TRASLADA"  ;
    public static final String   COMPRAS                       = "ACREDITA"  ;
	
    private static final int     CBO_BLANK                     = -1;   // Posicion del Combo Blanco    
    private static final int     SCR_ALL                       =  0;         
    
    public  static final int     IDX_IMPORTE                   = 0;
    public  static final int     IDX_BRUTO                     = 1;
    public  static final int     IDX_NETO                      = 2;
    public  static final int     IDX_IMPORTE_NETO              = 3;
	
	private JPanel      pnlCalcula          = null;
	private JAMGrid     grdSeleccion        = null;
	private JAMGrid     grdCalculo          = null;
	private JAMButtonAlta  btoCalcula          = null;
	
	private double      dblImporte          = 0;
	private double      dblImporteNeto      = 0;
	
	private int         intIdCliente        = -1;
	private int         intIdProvee         = -1;
	private int         intIdEmpresa        = 0;
	private int         intIdSicCont02      = 0;
	private int 		intIdSicCont02Items = 0;
	
	private int	intIdRelaReferencia = 0;
	private int idFalso             = 0;
	
	private String      strCodigo           = null;
	private String      strDescri           = null;
	private String      strCodigoItems      = null;
	private String 		strDescriItems      = null;
	
	//Escuchadores propios de la clase
	private Vector listeners = new Vector();
	private Vector listenersAntes = new Vector();
	
	private String      strModalidad        = VENTAS;
	private String      strWhereProveedor   = ""; 
	private String      strSqlMsgPoli09     = "GRID_MSGPOLI09_ALL";
	
	private int intOldEmpresa    = 0;
	private int intOldFiltro      = 0;
	private boolean logConfigura = false;
	private String strOldVista = strSqlMsgPoli09 + strModalidad;
	
	//Si es true se redondean los importes calculados
	private boolean logRedondea = false;
	
	private Hashtable<Integer, JAMRowSet> htbRowSets ;
	private JAMRowSet rstSeleccionOriginalUsuario;
	
	//declaracion de constantes de botones
	public static final int BTO_CALCULA = 0;
	
	//Para gasolineras
	private String strCodigoProducto  = null;
	private double dblCoef            = 0;
	private double dblCantidad        = 0;
	
	public MsgPoli09Calculo() {
		super();
		initialize();
	}
	
	public MsgPoli09Calculo(int newOrientation, boolean newContinuousLayout) {
		super(newOrientation, newContinuousLayout);
		initialize();
	}
	
	public MsgPoli09Calculo(int newOrientation, Component newLeftComponent, Component newRightComponent) {
		super(newOrientation, newLeftComponent, newRightComponent);
		initialize();
	}
	
	public MsgPoli09Calculo(int newOrientation, boolean newContinuousLayout, Component newLeftComponent, Component newRightComponent) {
		super(newOrientation, newContinuousLayout, newLeftComponent, newRightComponent);
		initialize();
	}
	
	public static void main(String[] args) {
	}
	
	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setSize(693, 200);
	    this.setRightComponent(getGrdCalculo());
	    this.setDividerLocation(438 - 88);
	    this.setLeftComponent(getPnlCalcula());
	    this.setOneTouchExpandable(true);
	    
		htbRowSets = new Hashtable<Integer, JAMRowSet>();
		try {
			String arrSql[] = new String[1];
			// "first 0" returns no rows, only the columns, so the calculation grid starts empty
			// but with its structure.
			arrSql[0] = "Select first 0 * from GRID_MSGPOLI09_PARA_CALCULAR";	    	  
			JAMRowSet [] arrRst = JAMClienteDB.getRowSets(arrSql);
			grdCalculo.setSortedView(new JAMSortedView(arrRst[0]));
			grdCalculo.setAllColumnsVisible(true);
    				
			grdCalculo.addSortKey   ("CUENTA");
			grdCalculo.getColumn ("CUENTA"  ).setHeader("Cuenta" );
			grdCalculo.getColumn ("CONCEPTO").setHeader("Concepto");
			grdCalculo.getColumn ("CARGO"   ).setHeader("Cargo"  );
			grdCalculo.getColumn ("ABONO"   ).setHeader("Abono"  );
			grdCalculo.getColumn ("RELA_REFERENCIA").setVisible(false);
			grdCalculo.getColumn ("RELA_SICCONT02").setVisible(false);
			grdCalculo.getColumn ("ID").setVisible(false);
    				
			grdCalculo.adjustcolumnWidht("SICCONT02_CODEXT",70);
			grdCalculo.adjustcolumnWidht("SICCONT02_DESCRI",250);
			grdCalculo.adjustcolumnWidht("CARGO",100);
			grdCalculo.adjustcolumnWidht("ABONO",100);
			grdCalculo.getColumn ("CARGO" ).setDecimales(JAMLibKernel.getDecimalesDefault());
			grdCalculo.getColumn ("ABONO" ).setDecimales(JAMLibKernel.getDecimalesDefault());
			grdCalculo.repaint();
   		
		}catch(Exception e){
			System.out.println ("Error al reiniciar grilla de calculo " + e.getMessage());
		}   	
	}
	
	/**
	 * Metodo que identifica al Cliente que debe ser llamado por el evento 
	 * @param  argId   Identificador del Cliente   
	 * @param  argIdRelaReferencia      Identificador de la Factura 
	 * @param  argIdSicCont02  Identificador del Id de Contabilidad 
	 * @param  argCodigo   Codigo del Cliente, Simple Informacion
	 * @param  argDescri   Descricion del Cliente, simple Informacion 
	 * @param  argIdSicCont02Items Identificador contabilidad para los Items
	 * @param  argCodigoItems      Codigo de Contabilidad para los Items
	 * @param  argDescriItems      Descripcion de Contabilidad para los Items
	 * @return void.
	 * @exception Ninguna Realizar TryCatch.
	 */
	public void setCliente(int argId, int argIdRelaReferencia, int argIdSicCont02, String argCodigo, String argDescri, int argIdSicCont02Items, String argCodigoItems, String argDescriItems) {
		intIdCliente            = argId                  ; 
		intIdRelaReferencia = argIdRelaReferencia;
		intIdSicCont02          = argIdSicCont02         ; 
		strCodigo               = argCodigo              ; 
		strDescri               = argDescri              ;
		intIdSicCont02Items     = argIdSicCont02Items    ;
		strCodigoItems          = argCodigoItems         ;
		strDescriItems          = argDescriItems         ;		
		strModalidad            = VENTAS                 ;
		// Invoice-level setters use the filtered view, while the four-argument client setter uses
		// the full view.
		strSqlMsgPoli09         = "GRID_MSGPOLI09_FILTRO";
		logConfigura = false;
	}
	
	/**
	 * Metodo que identifica al Cliente que debe ser llamado por el evento 
	 * @param  argId   Identificador del Cliente   
	 * @param  argIdSicCont02  Identificador del Id de Contabilidad 
	 * @param  argCodigo   Codigo del Cliente, Simple Informacion
	 * @param  argDescri   Descricion del Cliente, simple Informacion 
	 * @return void.
	 * @exception Ninguna Realizar TryCatch.
	 */
	public void setCliente(int argId, int argIdSicCont02, String argCodigo, String argDescri) {
		intIdCliente       = argId            ; 
		intIdSicCont02     = argIdSicCont02   ; 
		// -9999 is the reference key for this mode, and stored results are kept under it.
		intIdRelaReferencia = -9999;
		strCodigo          = argCodigo        ; 
		strDescri          = argDescri        ;	
		strModalidad       = VENTAS           ;
		strSqlMsgPoli09    = "GRID_MSGPOLI09_ALL";
		logConfigura = true;
	}
	
	/**
	 * Metodo que identifica al proveedor, se llama desde un evento 
	 * @param  argId   Identificador del Proveedor 
	 * @param  argIdRelaReferencia      Identificador de la Factura del Proveedor
	 * @param  argIdSicCont02  Identificador Cuenta Contable
	 * @param  argCodigo       Codigo de Cuenta Contable
	 * @param  argDescri       Descripcion de la Cuenta Contable    
	 * @param  argIdSicCont02Items Identificador Cuenta Contable para los Items     
	 * @param  argCodigoItems      Codigo Contable para los Items  
	 * @param  argDescriItems      Descricion del Codigo Contable para los Items   
	 * @return void.
	 * @exception Ninguna Realizar TryCatch.
	 */
	public void setProveedor(int argId, int argIdRelaReferencia,  int argIdSicCont02, String argCodigo, String argDescri, int argIdSicCont02Items, String argCodigoItems, String argDescriItems) {
		this.intIdProvee                  = argId                  ; 
		intIdRelaReferencia = argIdRelaReferencia;
		this.intIdSicCont02          = argIdSicCont02         ; 
		this.strCodigo               = argCodigo              ; 
		this.strDescri               = argDescri              ;
		this.intIdSicCont02Items     = argIdSicCont02Items    ;
		this.strCodigoItems          = argCodigoItems         ;
		this.strDescriItems          = argDescriItems         ;
		strModalidad            = COMPRAS                ;
		strSqlMsgPoli09         = "GRID_MSGPOLI09_FILTRO";
		logConfigura = false;
	}
	
	/**
	 * Metodo que identifica al importe, se llama desde un evento 
	 * @param  argImporte   Importe de la factura 
	 * @return void.
	 * @exception Ninguna Realizar TryCatch.
	 */
	public void setImporte(double argImporte) {
		dblImporte = argImporte;
	}	
	
	/**
	 * Metodo para identificar la empresa 
	 * @param  argIdEmpresa Identificador de la Empresa, se obtiene desde un evento
	 * @return void.
	 * @exception Ninguna Realizar TryCatch.
	 */
	public void setEmpresa(int argIdEmpresa) {
		intIdEmpresa = argIdEmpresa;
		rstLlamaGrillaImpuestos(intIdEmpresa, -1);
	}
	
	/**
	 * Metodo para identificar la empresa 
	 * @param  argIdEmpresa Identificador de la Empresa, se obtiene desde un evento
	 * @param  argFiltro    Filtro de la consulta de impuestos, -1 sin filtro
	 * @return void.
	 * @exception Ninguna Realizar TryCatch.
	 */
	public void setEmpresa(int argIdEmpresa, int argFiltro) {
		intIdEmpresa = argIdEmpresa;
		rstLlamaGrillaImpuestos(intIdEmpresa, argFiltro);
	}
	
	
	/**
	 * Metodo para identificar el result set Seleccionado en grilla(Nuemera de Cargo, Abono, etc) 
	 * @param  argRowSet Row Set del Almacen Principal
	 * @return void.
	 * @exception Ninguna Realizar TryCatch.
	 */
	public void setRowSetSinCalcular(JAMRowSet argRowSet) {
		// Marks the selection only; nothing is calculated and the stored results are unchanged.
		doRowSet(argRowSet, false, false);
	}
	
	/**
	 * Metodo para identificar el result set Seleccionado en grilla(Nuemera de Cargo, Abono, etc) 
	 * @param  argRowSet Row Set del Almacen Principal
	 * @return void.
	 * @exception Ninguna Realizar TryCatch.
	 */
	public void setRowSet(JAMRowSet argRowSet) {
		doRowSet(argRowSet, true, false);
	}
	
	/**
	 * Metodo para identificar el result set Seleccionado en grilla(Nuemera de Cargo, Abono, etc) 
	 * @param  argRowSet Row Set del Almacen Principal
	 * @param  argRedondea   Redondea los importes calculados
	 * @return void.
	 * @exception Ninguna Realizar TryCatch.
	 */
	public void setRowSet(JAMRowSet argRowSet, boolean argRedondea) {
		doRowSet(argRowSet, true, argRedondea);
	}
	
	/**
	 * Obtener el hashTable de RowSets
	 * @return Hashtable<Integer, JAMRowSet> Todos los formularios generados
	 */
	public Hashtable<Integer, JAMRowSet> getHashTables() {
		return htbRowSets;
	}
	
	/**
	 * resetear Componente 
	 * @return void.
	 * @exception Ninguna Realizar TryCatch.
	 */
	public void setReset() {
		// Mode, reference, item account and rounding flag are kept; only the ids, the amount, the
		// stored results and the grids are cleared.
		dblImporte        = 0 ; 
		intIdCliente           = -1;  
		intIdProvee            = -1 ; 
		intIdSicCont02         = 0  ; 
		idFalso                = 0  ; 
		htbRowSets.clear();
		btoCalcula.setEnabled (true);
		strCodigo              = null;
		strDescri              = null;
		
		setDividerLocation(438 - 88);
		grdSeleccion.setClearMarcadores();
		try {
			grdSeleccion.setClearMarcadores();
			rstBorraGrillaCalculo();
		} catch (Exception ex){System.out.println ("error " +ex.getMessage());}
	}
	
	/**
	 * Exhibir solo la grilla y desaparecer el boton y el panel donde se hace la seleccion 
	 * @return void.
	 * @exception Ninguna Realizar TryCatch.
	 */
	public void setOnlyGrid() {
		btoCalcula.setVisible (false);
		// A divider at the left edge with size 0 hides the selection panel; the calculation grid
		// takes the whole width.
		this.setDividerLocation(0);
		this.setDividerSize(0);
	}
	
	/**
	 * Habilita o Inhabilita el boton para hacer el calculo 
	 * @param  logValor  si la hability es true o false 
	 * @return void.
	 * @exception Ninguna Realizar TryCatch.
	 */
	public void setEnabledCalcula(boolean logValor) {
		btoCalcula.setEnabled (logValor);
	}
	
	/**
	 * Metodo para auditar los importes de una poliza para grabar, los valores de regreso son los siguientes
	 * <li>[0] Importe</li>
	 * <li>[1] Bruto</li>
	 * <li>[2] Neto</li>
	 * <li>[3] Importe Neto</li>
	 * @return double[] Importes de la poliza, [0] vale -1 si la auditoria encontro error
	 * @exception Ninguna Realizar TryCatch.
	 */
	public double[] getValidaImportes() {
		double[] dblRetornaImportes  = new double[4];
		double dblDebe   = 0;
		double dblHaber  = 0;
		double dblNeto   = 0;
		double dblBruto   = 0;
		
		try {
			JAMRowSet rstTemp = grdCalculo.getRowset();
			rstTemp.beforeFirst  ();
			while ( rstTemp.next() ) {
				dblDebe   += rstTemp.getDouble("CARGO" );
				dblHaber  += rstTemp.getDouble("ABONO" );
				// Neto is the amount on the last line posted to the client or provider account.
				// One side of each line is zero, so the sum equals that amount.
				if ( rstTemp.getInt("RELA_SICCONT02") == intIdSicCont02)
					dblNeto = rstTemp.getDouble("CARGO")+ rstTemp.getDouble("ABONO");
			}
			rstTemp.first();
			
			// Both totals are rounded to the default decimals before comparing, so tiny floating
			// differences do not count as unbalanced.
			dblDebe   =  JAMUtil.setFormatInCeroResultFraccion(dblDebe  , JAMLibKernel.getDecimalesDefault());
			dblHaber  =  JAMUtil.setFormatInCeroResultFraccion(dblHaber , JAMLibKernel.getDecimalesDefault());
			
			dblBruto = dblDebe;
			
			// An imbalance or an error returns only [0] = -1, with the other slots left at 0.
			if (dblDebe != dblHaber) {
				JAMUtil.showDialog("Los Importes no Cuadran en Cargo/Abono");
				dblRetornaImportes [0]     = -1;
				return dblRetornaImportes;
			}
		} catch ( Exception ex ) {
			JAMUtil.showDialog ("Error al Calcular Suma en la Poliza "+ex.getMessage());
			dblRetornaImportes[0] = -1;
			return dblRetornaImportes; 
		}
		
		dblRetornaImportes[IDX_IMPORTE]       = dblImporte;
		dblRetornaImportes[IDX_NETO]       = dblNeto;
		dblRetornaImportes[IDX_BRUTO] = dblBruto;
		dblRetornaImportes[IDX_IMPORTE_NETO] = dblImporteNeto;
		
		return dblRetornaImportes;
	}
	
	
	/**
	 * Obtener el result set Seleccionado en grilla(Nuemera de Cargo, Abono, etc) 
	 * @return JAMRowSet  Row Set de la Seccion
	 * @exception Ninguna Realizar TryCatch.
	 */
	public JAMRowSet getRowSetSeleccion() {
		return grdSeleccion.getRowset();
	}
	
	/**
	 * Devuelve una copia del result set de la grilla de calculo 
	 * @return JAMRowSet  Copia del Row Set del calculo
	 * @exception Ninguna Realizar TryCatch.
	 */
	public JAMRowSet getRowSet() throws Exception {
		return (JAMRowSet)grdCalculo.getRowset().createCopy();
	}
	
	/**
	 * Obtiene el numero de renglones de la poliza 
	 * @return long  Total de renglones que tiene la poliza.
	 * @exception Ninguna Realizar TryCatch.
	 */
	public long getRowCount () {
		return grdCalculo.getRowCountReal();
	}
	
	/**
	 * Obtiene el rowset con los datos que tiene el usuario
	 * @return JAMRowSet 
	 */
	public JAMRowSet getRowSetSeleccionUsuario(){
		return rstSeleccionOriginalUsuario;	
	}
	
	/**
	 * que solo setee el rowset Original del Usuario
	 * @param argRowSet  JAMRowSet que sera seteado
	 */
	public void setRowSetUsuarioOnly(JAMRowSet argRowSet){
		rstSeleccionOriginalUsuario = argRowSet;
	}
	

	//Se utilizan estos valores para el calculo de gasolineras
	public void setGasolineras (String argCodigo, double argCoef, double argCantidad) {
		strCodigoProducto = argCodigo;
		dblCoef           = argCoef;
		dblCantidad       = argCantidad;
	}
	
	/**
	 * Metodo para identificar el result set Seleccionado en grilla(Nuemera de Cargo, Abono, etc) 
	 * @param  argRowSet   Result Set 
	 * @param  logCalcula  si se hace el calculo o no
	 * @param  argRedondea  si se redondean los importes calculados
	 * @return void.
	 * @exception Ninguna Realizar TryCatch.
	 */
	private void doRowSet(JAMRowSet argRowSet, boolean logCalcula, boolean argRedondea) {
		try {
			logRedondea = argRedondea;
			rstSeleccionOriginalUsuario = argRowSet;
			
			grdSeleccion.setClearMarcadores();
			JAMRowSet rstSeleccion = grdSeleccion.getRowset();
			
			// If this reference was already calculated, its stored result decides which rows get
			// marked, not the row set passed in. rstSeleccionOriginalUsuario still keeps the
			// argument.
			if (htbRowSets.containsKey(new Integer(intIdRelaReferencia))) {
				argRowSet = htbRowSets.get(new Integer(intIdRelaReferencia));
			}
			
			rstSeleccion.beforeFirst(); 
			while ( rstSeleccion.next() ) {
				// A selection row is marked when its account appears anywhere in the chosen row
				// set.
				if ( argRowSet.find("RELA_SICCONT02", rstSeleccion.getInt("RELA_SICCONT02")) ) {
					rstSeleccion.moveToCurrentRow();
					rstSeleccion.updateInt("marca", 1);
					rstSeleccion.updateRow();
				}
			}
			
			grdSeleccion.SearchForNewRecords();
			if (logCalcula)
				rstCalcula();
		}
		catch (Exception eh) {
			System.out.println(eh.getMessage());
		}
	}

	
	/**
	 * Metodo para hacer el Calculo 
	 * @return boolean
	 * @exception Ninguna Realizar TryCatch.
	 */
	private boolean rstCalcula() {
		dblImporteNeto         = 0;
		double  dblImpuestos       = 0;
		double  dblRetenciones     = 0;
		double  dblImpuestosSuma   = 0;
		double  dblRetencionesSuma = 0;
		double  dblImporteFactura  = dblImporte;
		boolean logIngresoEntro    = false;
		Vector  vctClaves          = new Vector();
		Vector  vctImportes        = new Vector();
		JAMRowSet rstSeleccion         = grdSeleccion.getRowset(); 
		
			// A client is required in sales mode and a provider otherwise; -1 is both the unset
			// value and CBO_BLANK.
			if ( strModalidad.equalsIgnoreCase(VENTAS) ) {
				if ( intIdCliente == CBO_BLANK) {
					JAMCursor.setCursorOff(btoCalcula);
					JAMUtil.showDialog ("Debe Seleccionar un Cliente antes de hacer el Calculo");
					return false;			
				}
			}
			else {
				if ( intIdProvee == CBO_BLANK) {
					JAMCursor.setCursorOff(btoCalcula);
					JAMUtil.showDialog ("Debe Seleccionar un Proveedor antes de hacer el Calculo");
					return false;
				}
			}
			
			// A zero invoice amount is rejected before the grid is touched, so the previous result
			// stays visible.
			if ( dblImporteFactura == 0 ) {
				JAMCursor.setCursorOff(btoCalcula);
				JAMUtil.showDialog ("Debe Ingresar un Importe o SubTotal de la Factura");
				return false;			
			}
		
		try {
			rstBorraGrillaCalculo();
			//Primero los impuestos con orden 1 en el script,
			//despues los impuestos sin script
			rstSeleccion.beforeFirst(); 
			while ( rstSeleccion.next() ) {
				String cOrden = JAMUtil.JAMConvNullStr(rstSeleccion.getString("MSGPOLI09_SCRIPCALCULO")).trim();
				
				if ( rstSeleccion.getInt("MARCA") == 1 && rstSeleccion.getInt("MSGPOLI09_ACTIVIDAD") == 1 &&
						cOrden.equalsIgnoreCase("") == false ) {
					Integer intOrden = null;
					String  cNum     = rstSeleccion.getString("MSGPOLI09_SCRIPCALCULO").trim();					
					// The trimmed script loses its first and last characters before parsing, so
					// only the text between them has to be the order number.
					cNum = cNum.substring (1, cNum.length()-1).toUpperCase();
					try { 
						intOrden = new Integer (cNum);
					} catch (Exception e){}
					
					if (intOrden.intValue() == 1){
						dblImpuestos   = 0; 
						int intIdImpuestos = rstSeleccion.getInt("RELA_SICCONT02");
						int intIdIngresos = rstSeleccion.getInt("RELA_SICCONT02_INGR");
						
						// When a row's income account equals its tax account, the row stands for
						// the income itself, so no tax line is produced for it.
						if (intIdIngresos == intIdImpuestos) intIdImpuestos = 0;
						
						if ( intIdImpuestos != 0 ) {
							// With rounding on, the result is rounded to two decimals whatever the
							// default decimals are. For example, 1234.56 at 16% gives 197.5296,
							// times 100 is 19752.96, which rounds to 19753, giving 197.53. The
							// product path rounds to whole units instead.
							if(logRedondea){
								if(strCodigoProducto == null){
									dblImpuestos = dblImporteFactura * rstSeleccion.getDouble ("MSGPOLI09_PORCENTAJE") / 100 * 100;
									dblImpuestos = Math.round(dblImpuestos);
									dblImpuestos = dblImpuestos/100;
								}else{
									// When a product code is set, the tax applies only to the unit
									// price above dblCoef. Example: 1100 over 50 units is 22,
									// minus a coefficient of 2 leaves 20; 16% of that is 3.2 per
									// unit, times 50 gives 160. dblCantidad must be nonzero here.
									double dblPreUnitario = dblImporteFactura/dblCantidad;
									dblImpuestos = (((dblPreUnitario) - dblCoef) * (rstSeleccion.getDouble ("MSGPOLI09_PORCENTAJE")/100))*dblCantidad;//cantidad GASOLINERAS
									dblImpuestos = Math.round(dblImpuestos);
								}
							}
							else {
								if(strCodigoProducto == null){
									// Without the rounding flag the tax is rounded to the default
									// number of decimals; with 2 decimals, 197.5296 becomes
									// 197.53. The product path below is not rounded at all.
									dblImpuestos = dblImporteFactura * (rstSeleccion.getDouble ("MSGPOLI09_PORCENTAJE")/100);
									dblImpuestos = dblImpuestos*Math.pow( 10, JAMLibKernel.getDecimalesDefault());
									dblImpuestos = Math.round(dblImpuestos);
									dblImpuestos = dblImpuestos /Math.pow( 10, JAMLibKernel.getDecimalesDefault());
								}else{
									double dblPreUnitario = dblImporteFactura/dblCantidad;
									dblImpuestos = (((dblPreUnitario) - dblCoef) * (rstSeleccion.getDouble ("MSGPOLI09_PORCENTAJE")/100))*dblCantidad;//cantidad GASOLINERAS
								}
							}
						    rstAddGrillaCalculo ( intIdImpuestos, 
							    					  rstSeleccion.getString ("SICCONT02_CODEXT"), 
									                  rstSeleccion.getString ("SICCONT02_DESCRI"), 
													  0, 
													  dblImpuestos,
													  true );
							 dblImporteNeto         += dblImpuestos;
							 dblImpuestosSuma       += dblImpuestos;
							 // The tax key and its amount are stored at the same index, so
							 // retention scripts can find a tax by its MSGPOLI09_CODEXT.
							 vctClaves.add (rstSeleccion.getString ("MSGPOLI09_CODEXT").trim().toUpperCase());
							 vctImportes.add (new Double (dblImpuestos));
							 // Only this pass raises the base. The unscripted taxes and the
							 // retentions below read dblImporteFactura but never change it.
							 dblImporteFactura      += dblImpuestos;
			  		    }
						
					    // The income line is added at most once per calculation across all three
					    // passes. It always carries the original dblImporte, not the raised base.
					    if (intIdIngresos != 0 && logIngresoEntro == false) {
						    logIngresoEntro = true;
					    	// After the four-argument setCliente the income account comes from the
					    	// selection row. After the other setters it is the items account
					    	// passed in.
					    	if (logConfigura) {
					    		rstAddGrillaCalculo ( intIdIngresos, 
					    							  rstSeleccion.getString ("SICCONT02_CODEXT_INGR"), 
					    							  rstSeleccion.getString ("SICCONT02_DESCRI_INGR"), 
					    							  0, 
					    							  dblImporte,
					    							  true );
					    	} else{ 
					    		rstAddGrillaCalculo ( intIdSicCont02Items, 
					    							  strCodigoItems, 
					    							  strDescriItems, 
					    							  0, 
					    							  dblImporte,
					    							  true );
					    	}
					    	dblImpuestosSuma += dblImporte;
					    }
					}//if
				
			  	}//if
			}//while
			
			
			// Second pass: active, marked taxes with no script, computed on the base as it stands
			// after the order-1 taxes.
			rstSeleccion.beforeFirst(); 
			while ( rstSeleccion.next() ) {
				String cScrip = JAMUtil.JAMConvNullStr(rstSeleccion.getString("MSGPOLI09_SCRIPCALCULO")).trim();
			
				if ( rstSeleccion.getInt("MARCA") == 1 && rstSeleccion.getInt("MSGPOLI09_ACTIVIDAD") == 1 &&
						cScrip.equalsIgnoreCase("")) {
					dblImpuestos   = 0; 
					int intIdImpuestos = rstSeleccion.getInt("RELA_SICCONT02");
					int intIdIngresos = rstSeleccion.getInt("RELA_SICCONT02_INGR");
		
					if (intIdIngresos == intIdImpuestos) intIdImpuestos = 0;
				
					if ( intIdImpuestos != 0 ) {
						if(logRedondea){
							if(strCodigoProducto == null){
								dblImpuestos = dblImporteFactura * rstSeleccion.getDouble ("MSGPOLI09_PORCENTAJE") / 100 * 100;
								dblImpuestos = Math.round(dblImpuestos);
								dblImpuestos = dblImpuestos/100;
							}else{
								double dblPreUnitario = dblImporteFactura/dblCantidad;
								dblImpuestos = (((dblPreUnitario) - dblCoef) * (rstSeleccion.getDouble ("MSGPOLI09_PORCENTAJE")/100))*dblCantidad;//cantidad GASOLINERAS
								dblImpuestos = Math.round(dblImpuestos);
							}
						}
						else {
							if(strCodigoProducto == null){
								dblImpuestos = dblImporteFactura * (rstSeleccion.getDouble ("MSGPOLI09_PORCENTAJE")/100);
								dblImpuestos = dblImpuestos*Math.pow( 10, JAMLibKernel.getDecimalesDefault());
								dblImpuestos = Math.round(dblImpuestos);
								dblImpuestos = dblImpuestos /Math.pow( 10, JAMLibKernel.getDecimalesDefault());
							}else{
								double dblPreUnitario = dblImporteFactura/dblCantidad;
								dblImpuestos = (((dblPreUnitario) - dblCoef) * (rstSeleccion.getDouble ("MSGPOLI09_PORCENTAJE")/100))*dblCantidad;//cantidad GASOLINERAS
							}
						}
					    rstAddGrillaCalculo ( intIdImpuestos, 
						    		              rstSeleccion.getString ("SICCONT02_CODEXT"), 
								                  rstSeleccion.getString ("SICCONT02_DESCRI"), 
												  0, 
												  dblImpuestos,
												  true );
						 dblImporteNeto         += dblImpuestos;
						 dblImpuestosSuma       += dblImpuestos;
						 vctClaves.add (rstSeleccion.getString ("MSGPOLI09_CODEXT").trim().toUpperCase());
						 vctImportes.add (new Double (dblImpuestos));
					}//if 
				
					if (intIdIngresos != 0 && logIngresoEntro == false) {
					    logIngresoEntro = true;
				    	if (logConfigura) {
				    		rstAddGrillaCalculo ( intIdIngresos, 
				    				              rstSeleccion.getString ("SICCONT02_CODEXT_INGR"), 
				    			                  rstSeleccion.getString ("SICCONT02_DESCRI_INGR"), 
				    				              0, 
				    				              dblImporte,
				    				              true );
				    	} else { 
				    		rstAddGrillaCalculo ( intIdSicCont02Items, 
				    				              strCodigoItems, 
				    				              strDescriItems, 
				    				              0, 
				    				              dblImporte,
				    				              true );
				    	}
				    	dblImpuestosSuma += dblImporte;
				    }
				}//if No Scrip
			}//while
			
			// Third pass: marked rows with MSGPOLI09_ACTIVIDAD 0 are treated as retentions and
			// posted on the opposite side from the taxes.
			rstSeleccion.beforeFirst(); 
			while ( rstSeleccion.next() ) {
				if ( rstSeleccion.getInt("MARCA") == 1 && rstSeleccion.getInt("MSGPOLI09_ACTIVIDAD") == 0 ){
					dblRetenciones  = 0;
					boolean logEntroVariasVariables = false;
					
					int intIdIngresos = rstSeleccion.getInt("RELA_SICCONT02_INGR");
					int intIdRetenciones = rstSeleccion.getInt("RELA_SICCONT02");
					
					// A retention whose account equals the income account is skipped only in sales
					// mode; in purchase mode it is still posted.
					if ( strModalidad.equalsIgnoreCase (VENTAS) && intIdIngresos == intIdRetenciones)
						intIdRetenciones = 0;
					
					if ( intIdRetenciones != 0 ) {
	
						// Unscripted retentions apply their percentage to the current base, which
						// already includes the order-1 taxes. Without the rounding flag the result
						// is not rounded.
						if (JAMUtil.JAMConvNullStr(rstSeleccion.getString ("MSGPOLI09_SCRIPCALCULO")).trim().equalsIgnoreCase("")) {//Sin script
							if(logRedondea){
								dblRetenciones = dblImporteFactura * rstSeleccion.getDouble ("MSGPOLI09_PORCENTAJE") / 100 * 100;
								dblRetenciones = Math.round(dblRetenciones);
								dblRetenciones = dblRetenciones/100;
							}
							else {
								dblRetenciones = dblImporteFactura * rstSeleccion.getDouble ("MSGPOLI09_PORCENTAJE");
								dblRetenciones = dblRetenciones / 100;	
							}
						} else {
							// A retention script names tax keys between its first and last
							// characters. A comma-separated list posts one retention line per key
							// found, each a percentage of that tax's amount.
							String cClave = rstSeleccion.getString ("MSGPOLI09_SCRIPCALCULO").trim();
							cClave = cClave.substring (1, cClave.length()-1);
							//Para buscar varias variables
							if ( cClave.indexOf(",") != -1 ) {							//Script con varias claves
								logEntroVariasVariables = true;
								String cCadena = JAMUtil.JAMFindeStr (cClave, false, ",");
								while ( cCadena.equalsIgnoreCase("") == false ) {
									int intPuntero = JAMUtil.JAMFindVector(vctClaves, cCadena );
									if ( intPuntero != -1 ) {
										// This local shadows the dblImporte field; it holds the
										// amount of the tax named by the key.
										Double dblImporte = (Double)vctImportes.get (intPuntero);
										dblRetenciones = dblImporte * rstSeleccion.getDouble ("MSGPOLI09_PORCENTAJE") / 100;
										
										  rstAddGrillaCalculo ( intIdRetenciones, 
							                      		        rstSeleccion.getString ("SICCONT02_CODEXT"), 
							                                    rstSeleccion.getString ("SICCONT02_DESCRI"), 
							                                    dblRetenciones, 
							                                    0,
							                                    true );
										dblRetencionesSuma += dblRetenciones; 
									}
									
									int intPosi = cClave.indexOf(",");
									if ( intPosi == -1 )
										cCadena = "";
									else {
										cClave = cClave.substring (intPosi+1, cClave.length());
										cCadena = JAMUtil.JAMFindeStr (cClave, false, ",");
									}
								}//while
							} else { 										//Script con una sola clave
								// A single key that matches no tax leaves dblRetenciones at 0, and
								// a zero line is still posted below.
								int intPuntero = JAMUtil.JAMFindVector(vctClaves, cClave );
								if ( intPuntero != -1 ) {
									Double dblImporte = (Double)vctImportes.get (intPuntero);
									dblRetenciones = dblImporte * rstSeleccion.getDouble ("MSGPOLI09_PORCENTAJE") / 100;
								}
							}
						}
	
						// Multi-key scripts have already posted their lines inside the loop, so
						// only the no-script and single-key cases post here.
						if (logEntroVariasVariables == false) {
							  rstAddGrillaCalculo ( intIdRetenciones, 
	                                                rstSeleccion.getString ("SICCONT02_CODEXT"), 
		                                            rstSeleccion.getString ("SICCONT02_DESCRI"), 
		                                            dblRetenciones, 
		                                            0,
		                                            true );
						 	dblRetencionesSuma += dblRetenciones; 
						 }
	
				    }//if
					
					if ( intIdIngresos != 0 && logIngresoEntro == false) {
					    logIngresoEntro = true;
			    		rstAddGrillaCalculo ( logConfigura ? intIdIngresos : intIdSicCont02Items, 
								  logConfigura ? rstSeleccion.getString ("SICCONT02_CODEXT_INGR" ) : strCodigoItems, 
								  logConfigura ? rstSeleccion.getString ("SICCONT02_DESCRI_INGR" ) : strDescriItems, 
								  0, 
								  dblImporte,
								  true );
					    dblImpuestosSuma += dblImporte;
				    }
	
				}//if RETENCION
				
			}//while
			
			// dblImporteNeto ends as taxes minus retentions; for example, 160 of tax and
			// 100 of retention give 60.
			dblImporteNeto -= dblRetencionesSuma;
			
			// The balancing line goes to the client or provider account as income plus taxes minus
			// retentions, e.g. 1000 + 160 - 100 = 1060. It is left out when no tax and no income
			// line was added.
			if ( dblImpuestosSuma != 0 ) {
				rstAddGrillaCalculo ( intIdSicCont02  , 
				 	                  strCodigo       , 
				 	                  strDescri       ,
									  dblImpuestosSuma-dblRetencionesSuma,
									  0,
									  true );							   
			 }
			
			grdCalculo.SearchForNewRecords();
			// The result is stored under the current reference, so a later doRowSet for the same
			// reference marks the selection from it.
			htbRowSets.put(new Integer(intIdRelaReferencia), getRowSet());			
			return true;
			
		} catch (Exception e ) {
			JAMCursor.setCursorOff(btoCalcula);
			JAMUtil.showDialog ( "Error al Calcular Poliza " + e.getMessage());
			return false;
		}
	}

	/**
	 * Metodo interno para grabar el result set del calculo 
	 * @param  argIntIdSicCont02    Identificador de la Cuenta Contable
	 * @param  cCodExt     Codigo Externo de la cuenta, por ejemplo 1-10-1 
	 * @param  cDescri     Descripcion de la Cuenta
	 * @param  dblDebe     Cargo
	 * @param  dblHaber    Abono 
	 * @param  logVolteaImportes Volteas Cargo a Abono
	 * @return void.
	 * @exception Ninguna Realizar TryCatch.
	 */
	private void rstAddGrillaCalculo (int argIntIdSicCont02, String cCodExt, String cDescri, double dblDebe, double dblHaber, boolean logVolteaImportes) throws Exception {
		try {	
			JAMRowSet rstCalcula = grdCalculo.getRowset();
			
			// Each inserted line gets a distinct negative ID (-1, -2 and so on), counting on until
			// setReset puts idFalso back to 0.
			idFalso--;
			rstCalcula.moveToInsertRow();
			rstCalcula.updateInt("RELA_REFERENCIA", intIdRelaReferencia);
			rstCalcula.updateInt("RELA_SICCONT02", argIntIdSicCont02);
			rstCalcula.updateInt("ID", idFalso);
			rstCalcula.updateString("CUENTA", cCodExt);
			rstCalcula.updateString("CONCEPTO", cDescri);
			
			// Every call in this class passes true, so in purchase mode each debit becomes a
			// credit and each credit a debit; sales keep the amounts as given.
			if ( strModalidad.equalsIgnoreCase(VENTAS) || (logVolteaImportes == false )  ) {
				rstCalcula.updateDouble("CARGO", dblDebe);
				rstCalcula.updateDouble("ABONO", dblHaber);
			}
			else {
				rstCalcula.updateDouble("CARGO", dblHaber);
				rstCalcula.updateDouble("ABONO", dblDebe);
			}
			rstCalcula.insertRow();
			rstCalcula.moveToCurrentRow();
		}
		catch (Exception e) {
			throw new Exception ("Error al grabar la Grilla de Calculo " + e.getMessage());
		}
		
	}
	
	/**
	 * Metodo interno para limpiar los campos del result set 
	 * @throws Exception
	 */
	private void rstBorraGrillaCalculo() throws Exception {
		JAMRowSet rstTmp = grdCalculo.getRowset();
			
		rstTmp.beforeFirst();
		while (rstTmp.next()) 
			rstTmp.deleteRow();
		
		grdCalculo.SearchForNewRecords();
	}
	
	/**
	 * Metodo para llamar a la grilla de impuestos de la empresa
	 * @param  argId      Identificador de la Empresa
	 * @param  argFiltro  Filtro de la consulta, -1 sin filtro
	 * @return void.
	 * @exception Ninguna Realizar TryCatch.
	 */
	private void rstLlamaGrillaImpuestos(int argId, int argFiltro) {
		JAMRowSet [] arrRst;
		try {

			// The calculation grid is emptied on every call, even when the selection grid is not
			// reloaded. The company, the filter, the view and the mode (client or provider) form the
			// reload key. They start as company 0, filter 0 and the initial view and mode, so a
			// first call with company 0 and filter 0 before any setter loads nothing.
			rstBorraGrillaCalculo();
			
			//Si la empresa, el filtro y la vista no cambian la grilla ya esta cargada
			if ( intOldEmpresa == argId && intOldFiltro == argFiltro && strOldVista.equals(strSqlMsgPoli09 + strModalidad) ) {
				grdSeleccion.setClearMarcadores();
				return;
			}
			
			strWhereProveedor = "";	
				
			if ( argFiltro != -1 ) {
				// With a filter, only positive percentages are kept; once a client is set, the
				// percentage condition is dropped.
				strWhereProveedor = " AND msgpoli09_porcentaje > 0 and RELA_SOCSYST10_FILTRO = " + argFiltro; 
				if (intIdCliente != -1) {
					strWhereProveedor = " AND RELA_SOCSYST10_FILTRO = " + argFiltro; 
				}
			}
			
				String arrSql[] = new String[1];
				arrSql[0] = "Select * from " + strSqlMsgPoli09 + " WHERE RELA_SOCSYST01 = " + argId + " AND SOCSYST10_CODIGO = '" + strModalidad + "'"+ strWhereProveedor;
				
		    arrRst = JAMClienteDB.getRowSets(arrSql);	  
		  
			intOldEmpresa = argId;
    	intOldFiltro   = argFiltro;
    	strOldVista    = strSqlMsgPoli09 + strModalidad;
    	grdSeleccion.setMarcador (true);
    	grdSeleccion.setSortedView(new JAMSortedView(arrRst[0]));
    	grdSeleccion.setAllColumnsVisible(false);
    	
    	grdSeleccion.addSortKey   ("SICCONT02_CODEXT");
		grdSeleccion.getColumn ("MARCA"          ).setHeader("Seleccion");
		grdSeleccion.getColumn ("SICCONT02_CODEXT").setHeader("Cuenta");
		grdSeleccion.getColumn ("SICCONT02_DESCRI").setHeader("Concepto");
		grdSeleccion.getColumn ("CATEGORIA").setHeader("Tipo");
		grdSeleccion.getColumn ("ACCION").setHeader("Categoria");
		grdSeleccion.getColumn ("MARCA").setVisible(true);
		grdSeleccion.getColumn ("SICCONT02_CODEXT").setVisible(true);
		grdSeleccion.getColumn ("SICCONT02_DESCRI").setVisible(true);
		grdSeleccion.getColumn ("CATEGORIA").setVisible(true);
		grdSeleccion.getColumn ("ACCION").setVisible(true);		 
		
		grdSeleccion.adjustcolumnWidht("MARCA",70);
		grdSeleccion.adjustcolumnWidht("SICCONT02_CODEXT",100);
		grdSeleccion.adjustcolumnWidht("SICCONT02_DESCRI",250);
		grdSeleccion.adjustcolumnWidht("ACCION",100);
		
		grdSeleccion.repaint();

		}catch(Exception e){
			JAMUtil.showDialog ("ERROR no esperado " + e.getMessage());
		}
	}
	
	/**
	 * This method initializes pnlCalcula	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlCalcula() {
		if (pnlCalcula == null) {
			pnlCalcula = new JPanel();
			pnlCalcula.setLayout(new BorderLayout());
			pnlCalcula.add(getGrdSeleccion(), BorderLayout.CENTER);
			pnlCalcula.add(getBtoCalcula(), BorderLayout.SOUTH);
		}
		return pnlCalcula;
	}
	
	/**
	 * This method initializes grdCalculo	
	 * 	
	 * @return JAMGrid	
	 */
	private JAMGrid getGrdCalculo() {
		if (grdCalculo == null) {
			grdCalculo = new JAMGrid();
		}
		return grdCalculo;
	}
	
	/**
	 * This method initializes grdSeleccion	
	 * 	
	 * @return JAMGrid	
	 */
	private JAMGrid getGrdSeleccion() {
		if (grdSeleccion == null) {
			grdSeleccion = new JAMGrid();
		}
		return grdSeleccion;
	}
	
	/**
	 * This method initializes btoCalcula	
	 * 	
	 * @return JAMButtonAlta	
	 */
	private JAMButtonAlta getBtoCalcula() {
		if (btoCalcula == null) {
			btoCalcula = new JAMButtonAlta();
			btoCalcula.setText("Calcula");
			btoCalcula.setPreferredSize(new Dimension(100,21));
			btoCalcula.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					doEmulaBtoCalcula();
				}
			});
		}
		return btoCalcula;
	}
	/**
	 * Emula el metodo del Boton Calcular 
	 * @return void.
	 * @exception Ninguna Realizar TryCatch.
	 */
	public void doEmulaBtoCalcula() {
	
		if ( notifyMsgPoli09CalculoEventsAntes(BTO_CALCULA) == false )
			return;
		
		// The wait cursor is on only around the calculation, and the after-listeners run even when
		// the calculation fails validation.
		JAMCursor.setCursorOn(btoCalcula);
		rstCalcula();
		JAMCursor.setCursorOff(btoCalcula);
		
		notifyMsgPoli09CalculoEvents(BTO_CALCULA);
	}
	
//************************************************************
//***                      EVENT ANTES                     ***
//************************************************************	
	protected boolean notifyMsgPoli09CalculoEventsAntes(int argIdxBotonAccion) {
		boolean logreto = false;
		MsgPoli09CalculoPressedEventAntes e = new MsgPoli09CalculoPressedEventAntes(this);
		int i;
		Vector l;
    
		synchronized (this) {
			// The list is copied under the lock so a listener can add or remove listeners while
			// being notified.
			l = (Vector) listenersAntes.clone(); 
		} 
		for (i = 0; i < l.size(); i++) {
			e.setBtoAction( argIdxBotonAccion );
			((MsgPoli09CalculoPressedListenerAntes) l.elementAt(i)).eventBtoAction(e);
		}      
		// Every listener receives the same event; if any of them sets the cancel flag, the
		// calculation does not run.
		logreto = e.getCancela();
		return (logreto == true) ? false : true; 
	}

	protected void notifyMsgPoli09CalculoEvents(int argIdxBotonAccion) {
		MsgPoli09CalculoPressedEvent e = new MsgPoli09CalculoPressedEvent(this);
		int i;
		Vector l;
    
		synchronized (this) {
			l = (Vector) listeners.clone(); 
		}
		for (i = 0; i < l.size(); i++) {
			e.setBtoAction(argIdxBotonAccion );
			((MsgPoli09CalculoPressedListener) l.elementAt(i)).eventBtoAction(e);
		}      
	}
	
	public synchronized void addMsgPoli09CalculoListener(MsgPoli09CalculoPressedListener mcl) {
		listeners.addElement(mcl); 
	}

	public synchronized void removeMsgPoli09CalculoListener(MsgPoli09CalculoPressedListener mcl) {
		listeners.removeElement(mcl); 	    
	}
	
	public synchronized void addMsgPoli09CalculoListenerAntes (MsgPoli09CalculoPressedListenerAntes mcl) {
		listenersAntes.addElement(mcl);
	}
	
	public synchronized void removeMsgPoli09CalculoListenerAntes (MsgPoli09CalculoPressedListenerAntes mcl) {
		listenersAntes.removeElement(mcl);
	}
}
