/*
 * Builds one header row and its detail lines in memory and then writes them to the database
 * together. Construction loads the lookup row sets either by running queries or from an array that
 * another instance returned from getRowSets, and it picks "MXN" as the default currency with its
 * SICCONT04_COMPRA rate. A caller sets origin and type with setCatalogosFiltros, then creates or
 * rewrites the header with setConceptoFecha, adds lines with setCtaPoliza, checks the balance with
 * getValidPoliza and saves with doWritePoliza. setCtaPoliza reads the header id from rstMsgPoli01,
 * so setConceptoFecha must come first. New lines and their reference rows get negative ids
 * counting down from -2, and htbMsgPoli13 keeps each line's reference rows under that line's id.
 */
package mx.com.dorlavio.jamsigueconta;

import java.util.Date;
import java.util.Hashtable;

import mx.com.dorlavio.cfd.contabilidad.jam02variables;
import mx.com.dorlavio.jamcomponents.JAMLibKernel;
import mx.com.dorlavio.jamcomponents.visual.JAMInputNumber;
import mx.com.dorlavio.jamdb.JAMClienteDB;
import mx.com.dorlavio.jamsrv.JAMDataActionsGroup;
import mx.com.dorlavio.jamsrv.JAMRowSet;
import mx.com.dorlavio.jamsrv.JAMUtil;

public class MsgPoli01CreaPoliza {

    private static final long serialVersionUID = 1L;

    private static final int CBO_BLANK = -1;
    /**
     * These values match the slots of the array returned by getImportesTotalCargoAbono: slot 0
     * holds the DEBE total and slot 1 holds the HABER total.
     */
    public static final int CARGO_SAL = 0;
    public static final int ABONO_SAL = 1;
    /**
     * Column codes passed to setCtaPoliza and looked up as SOCSYST10_CODIGO in rstTipoColumna;
     * only CARGO sends the amount to DEBE.
     */
    public static final String CARGO = "0";
    public static final String ABONO = "1";

    /**
     * Decremented before each use, so the first line added gets -2 and the next gets -3. The value
     * is also the key of the line's entry in htbMsgPoli13.
     */
    private int idFalsoMsgPoli02 = -1;
    /**
     * Pre-decremented for every reference row, so the ids keep falling across all lines of this
     * instance, starting at -2.
     */
    private int idFalsoMsgPoli13 = -1;

    /**
     * Context values that setConceptoFecha copies into the header row.
     */
    private int intEmpresa = 0, intRelaWFlo01 = 0, intRelaSocUsua02 = 0;

    private int intIdOrigen = 0;
    private int intIdTipoPoliza = 0;
    /**
     * Header id embedded in every header and detail query. The value -1 marks a new header, so
     * setConceptoFecha inserts the row instead of updating it and does not clear the detail lines.
     */
    private int intIdTroncal = 0;
    /**
     * Id the header actually carries after setConceptoFecha; it stays 0 until that call succeeds.
     */
    private int intIdRealMsgPoli01 = 0;
    /**
     * Zero means no adjustment account, and doAplicaAjusteAPeso then fails instead of adding a
     * balancing line.
     */
    private int intIdCuentaDeAjuste = 0;

    private JAMRowSet rstOrigenPoliza = null;
    private JAMRowSet rstTipoReferencia = null;
    private JAMRowSet rstTipoEntidades = null;
    private JAMRowSet rstTipoPoliza = null;
    private JAMRowSet rstMsgPoli01 = null;
    private JAMRowSet rstMsgPoli02 = null;
    private JAMRowSet rstTipoColumna = null;
    private JAMRowSet rstMoneda = null;

    /**
     * When not null, the slots must follow the order of getRowSets: reference, entity, origin,
     * column, type, currency.
     */
    private JAMRowSet[] rstRowSetsBasicos = null;

    /**
     * Filled only by getPreValidaPoliza; both slots stay 0.0 until the first validation.
     */
    private double[] dblImportesCargoAbono = new double[2];
    /**
     * These defaults remain if no currency can be found during initialize.
     */
    private int intIdMoneda = -1;
    private double dblCotiza = 1.00;

    /**
     * Maps a temporary line id to the row set that holds that line's reference rows.
     */
    private Hashtable<Integer, JAMRowSet> htbMsgPoli13 = new Hashtable<Integer, JAMRowSet>();

    /**
     * intEmpresa and intIdTroncal stay 0 here, so the company and header queries run with 0.
     */
    public MsgPoli01CreaPoliza() {
        initialize();
    }

    public MsgPoli01CreaPoliza(int argEmpresa, int argRelaWFlo01, int argRelaSocUsua02, int argIdMsgPoli01) {
        starUp(argEmpresa, argRelaWFlo01, argRelaSocUsua02, argIdMsgPoli01);
    }

    /**
     * Reuses the lookup row sets of another instance, so only the header and the detail are
     * queried again.
     */
    public MsgPoli01CreaPoliza(int argEmpresa, int argRelaWFlo01, int argRelaSocUsua02, int argIdMsgPoli01, JAMRowSet[] argRowSets) {
        rstRowSetsBasicos = argRowSets;
        starUp(argEmpresa, argRelaWFlo01, argRelaSocUsua02, argIdMsgPoli01);
    }

    /**
     * The fields must be set before initialize, because its queries embed intEmpresa and
     * intIdTroncal.
     */
    private void starUp(int argEmpresa, int argRelaWFlo01, int argRelaSocUsua02, int argIdMsgPoli01) {
        intIdTroncal = argIdMsgPoli01;
        // A 0 argument becomes -1, which setConceptoFecha reads as a request to create a new
        // header.
        if (intIdTroncal == 0) {
            intIdTroncal = -1;
        }
        intEmpresa = argEmpresa;
        intRelaWFlo01 = argRelaWFlo01;
        intRelaSocUsua02 = argRelaSocUsua02;
        initialize();
    }

    private void initialize() {

        String[] arrStrSql = null;

        if (rstRowSetsBasicos == null) {

            // All eight queries go in one getRowSets call, and the result array follows the order
            // of this array.
            arrStrSql = new String[8];
            arrStrSql[0] = "Select * from CBO_TIPOREFERENCIASPOLIZAS";
            arrStrSql[1] = "Select * from CBO_ARCO_ENTIDADES";
            arrStrSql[2] = "Select * from CBO_TIPOACCIONPOLIZAS";
            arrStrSql[3] = "Select * from CBO_COLUMNAS_POLIZAS";
            arrStrSql[4] = "Select * from CBO_TIPOSPOLIZAS WHERE rela_socsyst01 = " + intEmpresa + " order by SOCSYST10_CODIGO";
            arrStrSql[5] = "SELECT RELA_SOCWFLO01, RELA_SOCUSUA02_ACCION, " +
                "RELA_SOCSYST10_ACCION, RELA_SOCSYST01, RELA_SOCSYST10, ID_MSGPOLI01," +
                " MSGPOLI01_DESCRIPCION, MSGPOLI01_FCTA, MSGPOLI01_DOCNRO" +
                " FROM MSGPOLI01_CAB_POLIZAS where ID_MSGPOLI01 = " + intIdTroncal;

            arrStrSql[6] = "SELECT RELA_MSGPOLI01, RELA_SICCONT02, " +
                "RELA_SOCSYST10_COLUM, RELA_SOCSYST10_ARCO, RELA_SOCSYST10_MONEDA, RELA_SOCSYST10_REFE," +
                " RELA_SICEGRE01, RELA_SICINGR01, RELA_SOCUSUA02, RELA_SRHMAIN10," +
                " ID_MSGPOLI02, MSGPOLI02_REFERENCIA, MSGPOLI02_DEBE, MSGPOLI02_HABER, MSGPOLI02_COTIZA" +
                " FROM MSGPOLI02_DET_POLIZAS where RELA_MSGPOLI01 = " + intIdTroncal;

            arrStrSql[7] = "Select * from CBO_MONEDAS_COTIZACION where rela_socsyst01 = " + intEmpresa;

            try {
                JAMRowSet[] rstTmp = JAMClienteDB.getRowSets(arrStrSql);
                rstTipoReferencia = rstTmp[0];
                rstTipoEntidades = rstTmp[1];
                rstOrigenPoliza = rstTmp[2];
                rstTipoColumna = rstTmp[3];
                rstTipoPoliza = rstTmp[4];
                rstMsgPoli01 = rstTmp[5];
                rstMsgPoli02 = rstTmp[6];
                rstMoneda = rstTmp[7];
            } catch (Exception e) {
                JAMUtil.showDialog("Error al Recuperar Datos : " + e.getMessage());
            }
        } else {
            rstTipoReferencia = rstRowSetsBasicos[0];
            rstTipoEntidades = rstRowSetsBasicos[1];
            rstOrigenPoliza = rstRowSetsBasicos[2];
            rstTipoColumna = rstRowSetsBasicos[3];
            rstTipoPoliza = rstRowSetsBasicos[4];
            rstMoneda = rstRowSetsBasicos[5];
            // true reloads both the header and the detail for intIdTroncal.
            doCargaCabeceraYDetallePoliza(true);
        }

        // If anything here fails, intIdMoneda stays -1 and dblCotiza stays 1.00, and the reason is
        // shown.
        try {
            if (rstMoneda.getRowcount() == 0) {
                throw new Exception("No se han configurado las Monedas y cotizaciones");
            }
            // getInt and getDouble below read from the row that find located.
            if (!rstMoneda.find("SOCSYST10_CODIGO", "MXN")) {
                throw new Exception("No se ha configurado la Moneda del País");
            }
            intIdMoneda = rstMoneda.getInt("ID_SOCSYST10");
            dblCotiza = rstMoneda.getDouble("SICCONT04_COMPRA");
        } catch (Exception e) {
            //--- no hay cotizacion
            JAMUtil.showDialog(e.getMessage());
        }
    }

    /**
     * With true, the header and the detail are both queried again. With false, only the detail is
     * queried, which replaces rstMsgPoli02 and drops any lines not yet written; getValidPoliza
     * uses that after a failure.
     */
    private void doCargaCabeceraYDetallePoliza(boolean logAccion) {

        String[] arrStrSql = null;

        if (logAccion) {

            //--- carga datos completos
            arrStrSql = new String[2];
            arrStrSql[0] = "SELECT RELA_SOCWFLO01, RELA_SOCUSUA02_ACCION, " +
                "RELA_SOCSYST10_ACCION, RELA_SOCSYST01, RELA_SOCSYST10, ID_MSGPOLI01," +
                " MSGPOLI01_DESCRIPCION, MSGPOLI01_FCTA, MSGPOLI01_DOCNRO" +
                " FROM MSGPOLI01_CAB_POLIZAS where ID_MSGPOLI01 = " + intIdTroncal;

            arrStrSql[1] = "SELECT RELA_MSGPOLI01, RELA_SICCONT02, " +
                "RELA_SOCSYST10_COLUM, RELA_SOCSYST10_ARCO, RELA_SOCSYST10_MONEDA, RELA_SOCSYST10_REFE," +
                " RELA_SICEGRE01, RELA_SICINGR01, RELA_SOCUSUA02, RELA_SRHMAIN10," +
                " ID_MSGPOLI02, MSGPOLI02_REFERENCIA, MSGPOLI02_DEBE, MSGPOLI02_HABER, MSGPOLI02_COTIZA" +
                " FROM MSGPOLI02_DET_POLIZAS where RELA_MSGPOLI01 = " + intIdTroncal;

            try {
                JAMRowSet[] rstTmp = JAMClienteDB.getRowSets(arrStrSql);
                rstMsgPoli01 = rstTmp[0];
                rstMsgPoli02 = rstTmp[1];
            } catch (Exception e) {
                JAMUtil.showDialog("Error al Recuperar Datos : " + e.getMessage());
            }
        } else {

            //--- carga solo el detalle de la poliza

            arrStrSql = new String[1];
            arrStrSql[0] = "SELECT RELA_MSGPOLI01, RELA_SICCONT02, " +
                "RELA_SOCSYST10_COLUM, RELA_SOCSYST10_ARCO, RELA_SOCSYST10_MONEDA, RELA_SOCSYST10_REFE," +
                " RELA_SICEGRE01, RELA_SICINGR01, RELA_SOCUSUA02, RELA_SRHMAIN10," +
                " ID_MSGPOLI02, MSGPOLI02_REFERENCIA, MSGPOLI02_DEBE, MSGPOLI02_HABER, MSGPOLI02_COTIZA" +
                " FROM MSGPOLI02_DET_POLIZAS where RELA_MSGPOLI01 = " + intIdTroncal;

            try {
                JAMRowSet[] rstTmp = JAMClienteDB.getRowSets(arrStrSql);
                rstMsgPoli02 = rstTmp[0];
            } catch (Exception e) {
                JAMUtil.showDialog("Error al Recuperar Datos : " + e.getMessage());
            }

        }

    }

    public void setCatalogosFiltros(String argCodigoOrigenPoliza, String argCodigoTipoPoliza) {

        try {
            // findID returns -1 when no row matches. That -1 is kept in the field, so a failed
            // lookup still reaches the header through setConceptoFecha.
            intIdOrigen = rstOrigenPoliza.findID("SOCSYST10_CODIGO", argCodigoOrigenPoliza, "ID_SOCSYST10");
            if (intIdOrigen == -1) {
                throw new Exception("No se ha localizado el Origen de la Poliza, verifique SOCUSUA10, clave AC40");
            }
            intIdTipoPoliza = rstTipoPoliza.findID("SOCSYST10_CODIGO", argCodigoTipoPoliza, "ID_SOCSYST10");
            if (intIdTipoPoliza == -1) {
                throw new Exception("No se ha localizado el Tipo de Poliza, verifique Configuracion de la Empresa");
            }
        } catch (Exception e) {
            JAMUtil.showDialog(e.getMessage());
        }

    }

    /**
     * Changes only the date of the first header row, so the header should already exist, for
     * example after setConceptoFecha.
     */
    public boolean setFecha(Date argDate) {
        try {
            rstMsgPoli01.first();
            rstMsgPoli01.moveToCurrentRow();
            rstMsgPoli01.updateDateTime("MSGPOLI01_FCTA", argDate);
            rstMsgPoli01.updateRow();
            return true;
        } catch (Exception e) {
            JAMUtil.showDialog("Error al Grabar la Cabecera de la Poliza " + e.getMessage());
            return false;
        }
    }

    /**
     * Unlike the other setters this method throws instead of showing a dialog. It affects only
     * lines added after the call, because setCtaPoliza copies intIdMoneda and dblCotiza into each
     * line.
     */
    public void setMoneda(int argIdMoneda) throws Exception {
            // The search column and the result column are the same, so the result is argIdMoneda
            // itself when it exists and -1 otherwise; on -1 the field keeps that value.
            intIdMoneda = rstMoneda.findID("ID_SOCSYST10", argIdMoneda, "ID_SOCSYST10");
            if (intIdMoneda == -1) {
                throw new Exception("No se encontro la Moneda ingresada en la Poliza por el Módulo");
            }
            dblCotiza = rstMoneda.getDouble("SICCONT04_COMPRA");
    }

    /**
     * Returns the header id, or -1 after showing a dialog.
     */
    public int setConceptoFecha(String argConcepto, Date argDate) {
    
        try {
            // An empty header row set gets a new row whose id is intIdTroncal, which is -1 for a
            // new header. Otherwise the first row is rewritten and keeps its stored id.
            if (rstMsgPoli01.getRowcount() == 0) {
                intIdRealMsgPoli01 = intIdTroncal;
                rstMsgPoli01.moveToInsertRow();
                rstMsgPoli01.updateInt("ID_MSGPOLI01", intIdRealMsgPoli01);
                rstMsgPoli01.updateNull("MSGPOLI01_DOCNRO");
            } else {
                rstMsgPoli01.first();
                intIdRealMsgPoli01 = rstMsgPoli01.getInt("ID_MSGPOLI01");
                rstMsgPoli01.moveToCurrentRow();
            }
            rstMsgPoli01.updateInt("RELA_SOCWFLO01", intRelaWFlo01);
            rstMsgPoli01.updateInt("RELA_SOCUSUA02_ACCION", intRelaSocUsua02);
            rstMsgPoli01.updateInt("RELA_SOCSYST10_ACCION", intIdOrigen);
            rstMsgPoli01.updateInt("RELA_SOCSYST01", intEmpresa);
            rstMsgPoli01.updateInt("RELA_SOCSYST10", intIdTipoPoliza);
            rstMsgPoli01.updateString("MSGPOLI01_DESCRIPCION", argConcepto);
            rstMsgPoli01.updateDateTime("MSGPOLI01_FCTA", argDate);
            // Insert or update is chosen by intIdTroncal, not by the row count checked above.
            if (intIdTroncal == -1) {
                rstMsgPoli01.insertRow();
                rstMsgPoli01.moveToCurrentRow();
            } else {
                rstMsgPoli01.updateRow();
            }
            // For an existing header every stored line is deleted, so the detail is rebuilt
            // entirely from later setCtaPoliza calls.
            if (intIdTroncal != -1) {
                rstMsgPoli02.beforeFirst();
                while (rstMsgPoli02.next()) {
                    rstMsgPoli02.deleteRow();
                }
            }
            return intIdRealMsgPoli01;
        } catch (Exception e) {
            JAMUtil.showDialog("Error al Grabar la Cabecera de la Poliza " + e.getMessage());
            return -1;
        }

    }

    /**
     * argColumna equal to CARGO puts the amount in DEBE; any other value puts it in HABER.
     * argIdCuenta is stored as the account, RELA_SICCONT02. Returns the temporary line id, or -1
     * after showing a dialog.
     */
    public int setCtaPoliza(String argColumna, int argIdCuenta, double argImporte, String[][] argReferencias, String[] argEntidades) {

        try {

            // Zero is accepted; only amounts below zero are rejected.
            if (argImporte < 0) {
                throw new Exception("No puede ingresar un Importe Negativo en la Contabilidad");
            }

            // The line takes its RELA_MSGPOLI01 from the first header row, which setConceptoFecha
            // must have filled.
            rstMsgPoli01.first();
            idFalsoMsgPoli02--;
            rstMsgPoli02.moveToInsertRow();
            rstMsgPoli02.updateInt("RELA_MSGPOLI01", rstMsgPoli01.getInt("ID_MSGPOLI01"));
            rstMsgPoli02.updateInt("RELA_SICCONT02", argIdCuenta);
            // An unknown column code stores -1 here, while the DEBE or HABER choice below still
            // follows argColumna.
            rstMsgPoli02.updateInt("RELA_SOCSYST10_COLUM", rstTipoColumna.findID("SOCSYST10_CODIGO", argColumna, "ID_SOCSYST10"));
            // The currency and rate are copied at the time of the call. For example, a setMoneda
            // call after three lines changes only the fourth line onward.
            rstMsgPoli02.updateInt("RELA_SOCSYST10_MONEDA", intIdMoneda);
            rstMsgPoli02.updateInt("ID_MSGPOLI02", idFalsoMsgPoli02);
            rstMsgPoli02.updateDouble("MSGPOLI02_COTIZA", dblCotiza);
            if (argColumna.equalsIgnoreCase(CARGO)) {
                rstMsgPoli02.updateDouble("MSGPOLI02_DEBE", argImporte);
                rstMsgPoli02.updateDouble("MSGPOLI02_HABER", 0);
            } else {
                rstMsgPoli02.updateDouble("MSGPOLI02_DEBE", 0);
                rstMsgPoli02.updateDouble("MSGPOLI02_HABER", argImporte);
            }
            // Every optional column is first set to null, and the branches below overwrite only
            // the ones that apply.
            rstMsgPoli02.updateNull("RELA_SOCSYST10_ARCO");
            rstMsgPoli02.updateNull("RELA_SICEGRE01");
            rstMsgPoli02.updateNull("RELA_SICINGR01");
            rstMsgPoli02.updateNull("RELA_SOCUSUA02");
            rstMsgPoli02.updateNull("RELA_SRHMAIN10");
            rstMsgPoli02.updateNull("RELA_SOCSYST10_REFE");
            rstMsgPoli02.updateNull("MSGPOLI02_REFERENCIA");
            // argEntidades[0] is the entity code and argEntidades[1] is the id as text. A
            // non-numeric id makes new Integer throw, and the catch shows that message. The code
            // must exist in rstTipoEntidades and must also be one of the four names below.
            if (argEntidades != null) {
                int intIdEnti = rstTipoEntidades.findID("SOCSYST10_CODIGO", argEntidades[0], "ID_SOCSYST10");
                if (intIdEnti == -1) {
                    throw new Exception("ERROR de Datos : Debe Verificar Tipo de Entidades del SOCSYST10, clave RP20");
                }
                int intIdEntidad = new Integer(argEntidades[1]).intValue();
                rstMsgPoli02.updateInt("RELA_SOCSYST10_ARCO", intIdEnti);
                if (argEntidades[0].equalsIgnoreCase("CLIENTE")) {
                    rstMsgPoli02.updateInt("RELA_SICINGR01", intIdEntidad);
                } else if (argEntidades[0].equalsIgnoreCase("PROVEEDOR")) {
                    rstMsgPoli02.updateInt("RELA_SICEGRE01", intIdEntidad);
                } else if (argEntidades[0].equalsIgnoreCase("EMPLEADO")) {
                    rstMsgPoli02.updateInt("RELA_SRHMAIN10", intIdEntidad);
                } else if (argEntidades[0].equalsIgnoreCase("OTROS")) {
                    rstMsgPoli02.updateInt("RELA_SOCUSUA02", intIdEntidad);
                } else {
                    throw new Exception("ERROR de Datos : Debe Verificar Tipo de Entidades del SOCSYST10, clave RP20");
                }
            }
            // argReferencias[0] holds the reference type code and its text, which are stored on
            // the line itself; further rows go to doReferencias.
            if (argReferencias != null) {
                int intIdRefe = rstTipoReferencia.findID("SOCSYST10_CODIGO", argReferencias[0][0], "ID_SOCSYST10");
                if (intIdRefe == -1) {
                    throw new Exception("ERROR de Datos : Debe Verificar Tipo de Referencia del SOCSYST10, clave TR40");
                }
                rstMsgPoli02.updateInt("RELA_SOCSYST10_REFE", intIdRefe);
                rstMsgPoli02.updateString("MSGPOLI02_REFERENCIA", argReferencias[0][1]);
                if (argReferencias.length > 1) {
                    // This runs while the line is still in insert mode, and idFalsoMsgPoli02
                    // already holds this line's id, so the reference rows are tied to it.
                    doReferencias(argReferencias);
                }
            }
            rstMsgPoli02.insertRow();
            rstMsgPoli02.moveToCurrentRow();
            return idFalsoMsgPoli02;
        } catch (Exception e) {
            JAMUtil.showDialog("Error al Grabar el detalle de la Poliza " + e.getMessage());
            return -1;
        }
    }

    /**
     * Adds reference rows for the line whose id is idFalsoMsgPoli02, in a row set fetched once per
     * line and kept in htbMsgPoli13. Each row's type comes from getValidaReferencias on its own
     * code. An index missing from argReferencias throws ArrayIndexOutOfBoundsException, which
     * setCtaPoliza shows in a dialog.
     */
    private void doReferencias(String[][] argReferencias) throws Exception {

        JAMRowSet rstMsgPoli13 = null;
        if (htbMsgPoli13.contains(new Integer(idFalsoMsgPoli02))) {
            rstMsgPoli13 = htbMsgPoli13.get(new Integer(idFalsoMsgPoli02));
        } else {
            String strSql = "Select * from MSGPOLI13_DET_REFERENCIAS where RELA_MSGPOLI02 = " + idFalsoMsgPoli02;
            rstMsgPoli13 = JAMClienteDB.getRowSets(new String[] { strSql })[0];
            htbMsgPoli13.put(new Integer(idFalsoMsgPoli02), rstMsgPoli13);
        }

        int intIdSocSyst10 = 0;

        // Invoice types add three rows, taken from argReferencias[1], [2] and [3], so the array
        // needs at least four rows.
        if (argReferencias[0][0].equalsIgnoreCase("FACTCOMP") || argReferencias[0][0].equalsIgnoreCase("FACTVENT")) {
            intIdSocSyst10 = jam02variables.doXmlReferencias.getValidaReferencias(rstTipoReferencia, argReferencias[1][0]);
            rstMsgPoli13.moveToInsertRow();
            rstMsgPoli13.updateInt("RELA_MSGPOLI02", idFalsoMsgPoli02);
            rstMsgPoli13.updateInt("RELA_SOCSYST10", intIdSocSyst10);
            rstMsgPoli13.updateNull("RELA_SICCONT02_BANCO");
            rstMsgPoli13.updateNull("RELA_SOCSYST10_BANCO");
            // The id is pre-decremented, so each of the three rows gets its own id.
            rstMsgPoli13.updateInt("ID_MSGPOLI13", --idFalsoMsgPoli13);
            rstMsgPoli13.updateString("MSGPOLI13_REFERENCIA", argReferencias[1][1]);
            rstMsgPoli13.updateInt("MSGPOLI13_ORIGEN", 1);
            rstMsgPoli13.updateDateTime("MSGPOLI13_FAPL", JAMLibKernel.getFecha());
            rstMsgPoli13.insertRow();
            rstMsgPoli13.moveToCurrentRow();

            intIdSocSyst10 = jam02variables.doXmlReferencias.getValidaReferencias(rstTipoReferencia, argReferencias[2][0]);
            rstMsgPoli13.moveToInsertRow();
            rstMsgPoli13.updateInt("RELA_MSGPOLI02", idFalsoMsgPoli02);
            rstMsgPoli13.updateInt("RELA_SOCSYST10", intIdSocSyst10);
            rstMsgPoli13.updateNull("RELA_SICCONT02_BANCO");
            rstMsgPoli13.updateNull("RELA_SOCSYST10_BANCO");
            rstMsgPoli13.updateInt("ID_MSGPOLI13", --idFalsoMsgPoli13);
            rstMsgPoli13.updateString("MSGPOLI13_REFERENCIA", argReferencias[2][1]);
            rstMsgPoli13.updateInt("MSGPOLI13_ORIGEN", 1);
            rstMsgPoli13.updateDateTime("MSGPOLI13_FAPL", JAMLibKernel.getFecha());
            rstMsgPoli13.insertRow();
            rstMsgPoli13.moveToCurrentRow();

            intIdSocSyst10 = jam02variables.doXmlReferencias.getValidaReferencias(rstTipoReferencia, argReferencias[3][0]);
            rstMsgPoli13.moveToInsertRow();
            rstMsgPoli13.updateInt("RELA_MSGPOLI02", idFalsoMsgPoli02);
            rstMsgPoli13.updateInt("RELA_SOCSYST10", intIdSocSyst10);
            rstMsgPoli13.updateNull("RELA_SICCONT02_BANCO");
            rstMsgPoli13.updateNull("RELA_SOCSYST10_BANCO");
            rstMsgPoli13.updateInt("ID_MSGPOLI13", --idFalsoMsgPoli13);
            rstMsgPoli13.updateString("MSGPOLI13_REFERENCIA", argReferencias[3][1]);
            rstMsgPoli13.updateInt("MSGPOLI13_ORIGEN", 1);
            rstMsgPoli13.updateDateTime("MSGPOLI13_FAPL", JAMLibKernel.getFecha());
            rstMsgPoli13.insertRow();
            rstMsgPoli13.moveToCurrentRow();
        } else if (argReferencias[0][0].equalsIgnoreCase("TBANCARIA")) {

            intIdSocSyst10 = jam02variables.doXmlReferencias.getValidaReferencias(rstTipoReferencia, argReferencias[0][0]);
            rstMsgPoli13.moveToInsertRow();
            rstMsgPoli13.updateInt("RELA_MSGPOLI02", idFalsoMsgPoli02);
            rstMsgPoli13.updateInt("RELA_SOCSYST10", intIdSocSyst10);
            rstMsgPoli13.updateInt("RELA_SICCONT02_BANCO", new Integer(argReferencias[1][1]));
            rstMsgPoli13.updateInt("RELA_SOCSYST10_BANCO", new Integer(argReferencias[2][1]));
            rstMsgPoli13.updateInt("ID_MSGPOLI13", --idFalsoMsgPoli13);
            rstMsgPoli13.updateString("MSGPOLI13_REFERENCIA", argReferencias[0][1]);
            rstMsgPoli13.updateInt("MSGPOLI13_ORIGEN", 1);
            rstMsgPoli13.updateDateTime("MSGPOLI13_FAPL", JAMLibKernel.getFecha());
            rstMsgPoli13.insertRow();
            rstMsgPoli13.moveToCurrentRow();

        } else if (argReferencias[0][0].equalsIgnoreCase("CHEQUE")) {

            intIdSocSyst10 = jam02variables.doXmlReferencias.getValidaReferencias(rstTipoReferencia, argReferencias[0][0]);
            rstMsgPoli13.moveToInsertRow();
            rstMsgPoli13.updateInt("RELA_MSGPOLI02", idFalsoMsgPoli02);
            rstMsgPoli13.updateInt("RELA_SOCSYST10", intIdSocSyst10);
            rstMsgPoli13.updateInt("RELA_SICCONT02_BANCO", new Integer(argReferencias[1][1]));
            rstMsgPoli13.updateNull("RELA_SOCSYST10_BANCO");
            rstMsgPoli13.updateInt("ID_MSGPOLI13", --idFalsoMsgPoli13);
            rstMsgPoli13.updateString("MSGPOLI13_REFERENCIA", argReferencias[0][1]);
            rstMsgPoli13.updateInt("MSGPOLI13_ORIGEN", 1);
            rstMsgPoli13.updateDateTime("MSGPOLI13_FAPL", JAMLibKernel.getFecha());
            rstMsgPoli13.insertRow();
            rstMsgPoli13.moveToCurrentRow();

        }

        // A type matching none of the branches adds no rows, but the row set is still stored under
        // the line's id.
        htbMsgPoli13.put(new Integer(idFalsoMsgPoli02), rstMsgPoli13);
    }

    /**
     * Writes the header and the detail as one JAMDataActionsGroup transaction; the HEADER entry
     * names the header table and the detail column that points to it. The reference rows in
     * htbMsgPoli13 are not part of this group; callers get them through getRstMsgPoli13.
     */
    public boolean doWritePoliza() {
        JAMDataActionsGroup write = new JAMDataActionsGroup();
        try {
            write.addAction(rstMsgPoli01, new String[] { "NAME=MSGPOLI01;ID_MSGPOLI01" });
            write.addAction(rstMsgPoli02, new String[] { "NAME=MSGPOLI02;ID_MSGPOLI02", "HEADER=MSGPOLI01;RELA_MSGPOLI01" });
            JAMClienteDB.setTransaction(write);
            return true;
        } catch (Exception e) {
            JAMUtil.showDialog(e.getMessage());
            return false;
        }
    }

    /**
     * On failure the detail is queried again and every row is deleted in memory, so the lines must
     * be added again before retrying. Errors during this cleanup are ignored, and the method
     * returns false either way.
     */
    public boolean getValidPoliza() {
        try {
            getPreValidaPoliza();
            return true;
        } catch (Exception e) {
            JAMUtil.showDialog(e.getMessage());
            try {
                doCargaCabeceraYDetallePoliza(false);
                rstMsgPoli02.beforeFirst();
                while (rstMsgPoli02.next()) {
                    rstMsgPoli02.deleteRow();
                }
            } catch (Exception ee) {
            }
            return false;
        }
    }

    /**
     * Sums DEBE and HABER over all lines and rounds each total to 2 decimals before storing it.
     * For example, lines of 100.00 DEBE and 99.60 HABER store {100.00, 99.60}, and since they
     * differ the adjustment is tried.
     */
    private void getPreValidaPoliza() throws Exception {

        double dblDebe = 0;
        double dblHaber = 0;

        rstMsgPoli02.beforeFirst();
        while (rstMsgPoli02.next()) {
            dblDebe += rstMsgPoli02.getDouble("MSGPOLI02_DEBE");
            dblHaber += rstMsgPoli02.getDouble("MSGPOLI02_HABER");
        }
        dblDebe = JAMUtil.setFormatInCeroResultFraccion(dblDebe, 2);
        dblHaber = JAMUtil.setFormatInCeroResultFraccion(dblHaber, 2);

        dblImportesCargoAbono[0] = dblDebe;
        dblImportesCargoAbono[1] = dblHaber;
        // The comparison is exact but happens after rounding, so differences below the 2nd decimal
        // do not count.
        if (dblDebe != dblHaber) {
            doAplicaAjusteAPeso();
        }

    }

    /**
     * Adds a balancing line to intIdCuentaDeAjuste on the smaller side when the totals differ by
     * less than 1. With CARGO 100.00 and ABONO 99.60 it adds an ABONO line of 0.40; a difference
     * of 1.00 or more throws. dblImportesCargoAbono keeps the totals from before the adjustment.
     */
    private void doAplicaAjusteAPeso() throws Exception {
        String strModoPoliza = "";
        // These are the totals that getPreValidaPoliza stored just before calling this method.
        double[] dblTmp = getImportesTotalCargoAbono();
        JAMInputNumber dbl = new JAMInputNumber(12, JAMInputNumber.JAMDBL);

        try {
            if (intIdCuentaDeAjuste == 0) {
                throw new Exception("No cuadra la Poliza CARGO : " + dblTmp[0] + " ABONO : " + dblTmp[1] + JAMUtil.getCrlf() +
                    "No se pudo hacer el ajuste porque le falta configurar la cuenta de cuadre.");
            } else if (dblTmp[0] > dblTmp[1]) {
                strModoPoliza = ABONO;
                dbl.setNumber((dblTmp[0] - dblTmp[1]), 2);
            } else {
                strModoPoliza = CARGO;
                dbl.setNumber((dblTmp[1] - dblTmp[0]), 2);
            }
            // The bound is strict, so a difference of exactly 1.00 is rejected.
            if (dbl.getNumber() < 1) {
                setCtaPoliza(strModoPoliza, intIdCuentaDeAjuste, dbl.getNumber(), null, null);
            } else {
                throw new Exception("No cuadra la Poliza CARGO : " + dblTmp[0] + " ABONO : " + dblTmp[1]);
            }
        } catch (Exception e) {
            // Only the message is passed on, and getValidPoliza shows it.
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Returns the field array itself, so a change by the caller also changes this object's totals.
     */
    public double[] getImportesTotalCargoAbono() {
        return dblImportesCargoAbono;
    }

    public JAMRowSet getRstMsgPoli01() {
        return rstMsgPoli01;
    }

    public JAMRowSet getRstMsgPoli02() {
        return rstMsgPoli02;
    }

    /**
     * Returns null for a line id that has no reference rows.
     */
    public JAMRowSet getRstMsgPoli13(int argIdMsgPoli02) {
        return htbMsgPoli13.get(new Integer(argIdMsgPoli02));
    }

    /**
     * The order matches the order initialize expects in rstRowSetsBasicos, so the result can be
     * passed to the constructor of another instance.
     */
    public JAMRowSet[] getRowSets() {
        JAMRowSet[] rstReto = new JAMRowSet[6];

        rstReto[0] = rstTipoReferencia;
        rstReto[1] = rstTipoEntidades;
        rstReto[2] = rstOrigenPoliza;
        rstReto[3] = rstTipoColumna;
        rstReto[4] = rstTipoPoliza;
        rstReto[5] = rstMoneda;

        return rstReto;
    }

    /**
     * Does not use this instance's fields. Each query selects the same columns as the row sets
     * being merged, filtered on id -1. Slot 0 holds the merged header and slot 1 the merged
     * detail; the method returns null after showing a dialog.
     */
    public JAMRowSet[] doMarger(MsgPoli01CreaPoliza argSource, MsgPoli01CreaPoliza argTarget) {

        String strSql = "";
        JAMRowSet[] rstReto = new JAMRowSet[2];

        try {

            strSql = "SELECT RELA_SOCWFLO01, RELA_SOCUSUA02_ACCION, " +
                "RELA_SOCSYST10_ACCION, RELA_SOCSYST01, RELA_SOCSYST10, ID_MSGPOLI01," +
                " MSGPOLI01_DESCRIPCION, MSGPOLI01_FCTA, MSGPOLI01_DOCNRO" +
                " FROM MSGPOLI01_CAB_POLIZAS where ID_MSGPOLI01 = -1";

            rstReto[0] = JAMUtil.JAMMergeRowSets(strSql, argSource.getRstMsgPoli01(), argTarget.getRstMsgPoli01());

            strSql = "SELECT RELA_MSGPOLI01, RELA_SICCONT02, " +
                "RELA_SOCSYST10_COLUM, RELA_SOCSYST10_ARCO, RELA_SOCSYST10_MONEDA, RELA_SOCSYST10_REFE," +
                " RELA_SICEGRE01, RELA_SICINGR01, RELA_SOCUSUA02, RELA_SRHMAIN10," +
                " ID_MSGPOLI02, MSGPOLI02_REFERENCIA, MSGPOLI02_DEBE, MSGPOLI02_HABER, MSGPOLI02_COTIZA" +
                " FROM MSGPOLI02_DET_POLIZAS where ID_MSGPOLI02 = -1";
            rstReto[1] = JAMUtil.JAMMergeRowSets(strSql, argSource.getRstMsgPoli02(), argTarget.getRstMsgPoli02());

            return rstReto;
        } catch (Exception e) {
            JAMUtil.showDialog("Error al grabar el Merger de las Polizas Automaticas " + e.getMessage());
            return null;
        }

    }

    public int getIdMsgPoli01() {
        return intIdRealMsgPoli01;
    }

    /**
     * Must be set before getValidPoliza; while it is 0, an unbalanced set of lines cannot be
     * adjusted.
     */
    public void setCuentaDeAjuste(int argCuentaDeAjuste) {
        intIdCuentaDeAjuste = argCuentaDeAjuste;
    }

    public static void main(String[] args) {

    }

}
