/*
 * Builds one Mexican electronic invoice (CFD/CFDI) for one database record and then carries it
 * through signing, storage and delivery. Construction runs the PRD_CFD query, downloads the
 * emitter's key and certificate files, picks the folio table for the modality, and fills a jamcfd
 * object with receipt, emitter, address and receiver data. doCreaXML chooses the signing algorithm
 * from the receipt date, writes the XML (stamped or not), saves seal and original string to the
 * folio row, then runs the print, PDF check, upload, mail and open steps that logFlags leaves on.
 * Mail, upload and PDF-open failures are kept in string fields for the getters, not thrown. objCfd
 * is only built when PRD_CFD returns a row, and every method that reaches objCfd depends on that.
 */
package mx.com.dorlavio.jamsica;

import java.io.File;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mx.com.dorlavio.cfd.jamcfd;
import mx.com.dorlavio.cfd.util.jam10seguridad;
import mx.com.dorlavio.cfd.util.jam20CFDException;
import mx.com.dorlavio.cfd.util.jam30QrCode;
import mx.com.dorlavio.jamcomponents.JAMDate;
import mx.com.dorlavio.jamcomponents.JAMLibKernel;
import mx.com.dorlavio.jamcomponents.files.JAMDownloadFile;
import mx.com.dorlavio.jamcomponents.files.JAMLoadFile;
import mx.com.dorlavio.jamcomponents.jammail.JAMMail;
import mx.com.dorlavio.jamcomponents.printer.JAMPrinterOut;
import mx.com.dorlavio.jamdb.JAMClienteDB;
import mx.com.dorlavio.jamsrv.JAMDataActionsGroup;
import mx.com.dorlavio.jamsrv.JAMRowSet;
import mx.com.dorlavio.jamsrv.JAMUtil;

/**
 * Sica Bussines Object de Procesamiento de CFD
 */

public class SicCont02CFD
{
   /** Constante modalidad PYMINGR01              */  public static final int PYMINGR01      = 0;
   /** Constante modalidad PYMVENT20              */  public static final int PYMVENT20      = 1;
   /** Constante modalidad ON2CFDS10              */  public static final int ON2CFDS10      = 2;
   /** Constante modalidad ERPDOCU20              */  public static final int ERPDOCU20      = 3;
   /** Constante modalidad SRHNOMI01              */  public static final int SRHNOMI01      = 4;
   /** Constante prefijo CFD                      */  public static final String PREFI_CFD   = "cfd-";
   /** Constante prefijo NOMINA                   */  public static final String PREFI_NOM   = "nom-";
   /** Cadena con el Nombre o siglas con que se genera los archivos Pdf y Xml       */  private String strPrefijo        = PREFI_CFD;

   /** Mensaje que se envia cuando el envio de correo falla.     */                     private static final String strMailErrorInfo = "Error al enviar los archivos via Mail. Si no esta seguro con el correo Emisor" + JAMUtil.getCrlf() + "Deje en blanco correo y clave en el domicilio del Emisor y se enviara via correo officenet2." + JAMUtil.getCrlf() + "Tambien cerciorese que tenga configurados los servidores. Vaya a la opcion mensajeria y alli a correos." + JAMUtil.getCrlf() + "Si esta usando un servidor de live, hotmail o gmail primero ingrese por el Browser a su correo y " + JAMUtil.getCrlf() + "este le pedira que confirme su clave y el acceso por correos no deseados. Es por unica vez.";
   /** Mensaje que se envia cuando no se puede abrir el Pdf.      */                     private static final String strPdfErrorInfo  = "No se ha configurado el camino donde se encuentra el programa Acrobat." + JAMUtil.getCrlf() + "Si no lo ha instalo, instale el Acrobat Reader y luego configure su camino" + JAMUtil.getCrlf() + "en el panel de control del sistema, en el menu principal." + JAMUtil.getCrlf() + "Los archivos xml y pdf se encuentran en el directorio JAMResource, subdirectorio" + JAMUtil.getCrlf() + "la instancia que su empresa ha registrado";

   /**
    * Indexes into logFlags, one per optional step of doCreaXML plus the stamping switch; rootInit
    * turns all six on and the setValida* setters change them before doCreaXML runs.
    */
   private static final int VAL_IMPRIMEPDF      = 0;
   private static final int VAL_ARCHIVOS        = 1;
   private static final int VAL_TRANSFIERE      = 2;
   private static final int VAL_ENVIACORREO     = 3;
   private static final int VAL_LLAMAPDF        = 4;
   private static final int VAL_TIMBRA          = 5;

   /** Variable  del Rowset principal de Datos.                */                         private JAMRowSet      rstCFD         = null;
   /** Variable recupera registro  del Folio  o Foliador.      */                         private JAMRowSet      rstFolio       = null;
   /** Variable Bussines Object del CFD                        */                         private jamcfd         objCfd         = null;
   /** Indica si se envia por correo                           */                         private boolean        logConCorreos  = false;
   /** String Correo del EMISOR                                */                         private String         strMailEmi     = null;
   /** String Correo del EMISOR  Password                      */                         private String         strMailEmiPwd  = null;
   /** Array de String Correos del CLIENTE                     */                         private String []      strMailRec     = null;
   /** String mensaje error para el correo                     */                         private String         strMailError   = null;
   /** String mensaje error para el CFDI                       */                         private String         strCfdiError   = null;
   /** String mensaje error para el la cuenta de ingresos      */                         private String         strCtaError    = null;
   /** String mensaje error para el Pdf                        */                         private String         strPdfError    = null;
   /** String mensaje error para la subida de archivos         */                         private String         strSendError   = null;
   /** Alias de la columnas del registro Folio                 */                         private String         strAliasFolios = "";
   /** Valida la modalidad del comprobante de venta            */                         private int            intModalidad   = -1;
   /** Id del Registro a Facturar                              */                         private int            intIdTroncal   = -1;
   /** Indicadores de ajustes                                  */                         private boolean    [] logFlags        = new boolean[6];
   /** Variable Estandard que indica si el sello se genera con Algoritmo MD5 o SHA1     */ private String strAlgoritmoActivo = jam10seguridad.MD5_RSA;
   /** Indica que los numeros de folio se generan sin ceros a la izquierda              */ private boolean logSinCerosFolio   = false;
   /** Indica si se recuperen los archivos por el flujo tradicional                     */ private boolean logRecupera        = true;
   /** Array con las las direcciones con los links de los Pdf o Xml                     */ private String [] arrLinks         = null;

//****************************************************************************************//
// 1.-   CONSTRUCTOR - DESTRUCTOR
//****************************************************************************************//

   /**
    *                      constructor con parametros
    * @param     argId      Id en linea del registro
    */
   public SicCont02CFD (int argId, int argFlagReceptor, int argIdMsgPoli01, boolean logFlagSinCero) throws jam20CFDException
   {
      // Set before rootInit because init, through setCargaDatos and getContadorActual, already
      // reads this flag when it fills the folio.
      this.logSinCerosFolio = logFlagSinCero;
      rootInit(argId, argFlagReceptor, argIdMsgPoli01);
   }

   /**
    *                      constructor con parametros
    * @param     argId      Id en linea del registro
    */
   public SicCont02CFD (int argId, int argFlagReceptor, int argIdMsgPoli01) throws jam20CFDException
   {
      // logSinCerosFolio keeps its default false here, so the folio keeps any leading zeros taken
      // from the formatted counter.
      rootInit(argId, argFlagReceptor, argIdMsgPoli01);
   }


   /**
    *                      rootInit  Inicializa los datos del CFD
    * @param     argId      Id en linea del registro
    */
   private void rootInit (int argId, int argFlagReceptor, int argIdMsgPoli01) throws jam20CFDException
   {
      try{
         intIdTroncal = argId;
         // Every step starts enabled; a caller that wants less must call the setters after
         // construction and before doCreaXML.
         logFlags[VAL_IMPRIMEPDF]         = true;
         logFlags[VAL_ARCHIVOS  ]         = true;
         logFlags[VAL_TRANSFIERE]         = true;
         logFlags[VAL_ENVIACORREO]        = true;
         logFlags[VAL_LLAMAPDF   ]        = true;
         logFlags[VAL_TIMBRA     ]        = true;
         intModalidad                     = argFlagReceptor;
         // PRD_CFD gets the modality, the record id and the third argument as plain integers; only
         // the first returned row set is kept, and its first row drives everything else.
         rstCFD  = JAMClienteDB.getRowSets(new String [] {"Select * from PRD_CFD("+argFlagReceptor+","+intIdTroncal+","+argIdMsgPoli01+")"}) [0];
         // With no row, init and the folio alert are skipped and objCfd stays null, so
         // construction still succeeds but later calls that reach objCfd fail.
         if(isCFD())
         {
            init();
            // Passing true lets getAlertaFolios show the low-folio dialog and send the alert mail,
            // only for CFD versions 3.0 and 3.2.
            getAlertaFolios(true);
         }
      }catch(Exception e){
        // Any failure, including those already wrapped by init, is rethrown with this prefix added
        // in front of the inner message.
        throw new jam20CFDException("ERROR. Verificando la Existencia de Folios Aprobados. "+e.getMessage());
      }
   }


   /**
    *                      init  Inicializa los datos principales del CFD
    */
   public void init() throws jam20CFDException
   {
      try{
         // isCFD also moves the cursor to the first row, which the getString and getInt calls
         // below read from.
         if(isCFD())
         {
            boolean logSinKeys = true;
            JAMDownloadFile objDownLoadFile = new JAMDownloadFile();
            // The certificate is only fetched when the key download worked; either failure leaves
            // logSinKeys true and stops init. Both files are saved locally under the same names
            // that setCancelaFolioPAC later passes to the cancel routines.
            objDownLoadFile.download ( JAMLibKernel.JAMURL_ROOT_FILES     +  rstCFD.getString("SOCSYST01_FE_KEY"), JAMLibKernel.JAMURL_ROOT_LOCAL_IMG  + rstCFD.getString("SOCSYST01_FE_KEY") );
            if(!objDownLoadFile.getError())
            {
               objDownLoadFile.download ( JAMLibKernel.JAMURL_ROOT_FILES     +  rstCFD.getString("SOCSYST01_FE_CER"), JAMLibKernel.JAMURL_ROOT_LOCAL_IMG  + rstCFD.getString("SOCSYST01_FE_CER") );
               if(!objDownLoadFile.getError())
                  logSinKeys = false;
            }
            if(logSinKeys)
               throw new jam20CFDException("ERROR. No se han podido recuperar los archivos *.key y el *.cer del servidor");
            // The chain only picks the folio table alias; ERPDOCU20 reads a _DEP_COMPROBANTES
            // table and the other modalities read _DEP_FACTELECT. A modality outside these five
            // leaves the SQL null and the alias empty.
            String [] arrSql = new String[1];
            if(intModalidad == ON2CFDS10){
               strAliasFolios = "ON2CFDS18";
               arrSql[0] = "Select ID_"+strAliasFolios+", "+strAliasFolios+"_CADENAORIGINAL, "+strAliasFolios+"_SELLO from "+strAliasFolios+"_DEP_FACTELECT where ID_"+strAliasFolios+" = "+rstCFD.getInt("ULTID_FOLIO");
            }else if(intModalidad == PYMVENT20){
               strAliasFolios = "PYMVENT28";
               arrSql[0] = "Select ID_"+strAliasFolios+", "+strAliasFolios+"_CADENAORIGINAL, "+strAliasFolios+"_SELLO from "+strAliasFolios+"_DEP_FACTELECT where ID_"+strAliasFolios+" = "+rstCFD.getInt("ULTID_FOLIO");
            }else if(intModalidad == PYMINGR01){
               strAliasFolios = "PYMINGR18";
               arrSql[0] = "Select ID_"+strAliasFolios+", "+strAliasFolios+"_CADENAORIGINAL, "+strAliasFolios+"_SELLO from "+strAliasFolios+"_DEP_FACTELECT where ID_"+strAliasFolios+" = "+rstCFD.getInt("ULTID_FOLIO");            
            }else if(intModalidad == ERPDOCU20){
               strAliasFolios = "ERPDOCU25";
               arrSql[0] = "Select ID_"+strAliasFolios+", "+strAliasFolios+"_CADENAORIGINAL, "+strAliasFolios+"_SELLO from "+strAliasFolios+"_DEP_COMPROBANTES where ID_"+strAliasFolios+" = "+rstCFD.getInt("ULTID_FOLIO");            
            }else if(intModalidad == SRHNOMI01){
               strAliasFolios = "SRHNOMI18";
               arrSql[0] = "Select ID_"+strAliasFolios+", "+strAliasFolios+"_CADENAORIGINAL, "+strAliasFolios+"_SELLO from "+strAliasFolios+"_DEP_FACTELECT where ID_"+strAliasFolios+" = "+rstCFD.getInt("ULTID_FOLIO");            
            }
            // rstFolio holds the row of the last folio (ULTID_FOLIO); doSaveDBSelloYCadenaOriginal
            // writes into it and doRecuperaArchivosUrl tests its seal column.
            rstFolio = JAMClienteDB.getRowSets(arrSql) [0];
            // jamcfd is built from the same rstCFD, after the key files are local.
            objCfd = new jamcfd(intModalidad, intIdTroncal, rstCFD);
         }
      }catch(Exception eg){
        throw new jam20CFDException("ERROR al inicializar los datos principales : "+eg.getMessage());
      }
      // Kept in its own try so data-loading failures carry a different prefix from setup failures.
      try{
         setCargaDatos(); //CARGA DATOS BASICOS
      }catch(Exception eg){
        throw new jam20CFDException("ERROR al cargar datos principales : "+eg.getMessage());
      }
   }


   /**
    *                      isCFD Verifica si tiene CFD
    * @return   true si existe el registro del CFD
    */
   public boolean isCFD() throws Exception, SQLException, jam20CFDException
   {
      // A row count of zero means the record has no receipt to build.
      if(rstCFD.getRowcount() != 0){
		   rstCFD.first(); 
         return true;
      }else{
         return false;
      }
   }
   /**
    *                      isWithMail Indica si se envia por correo
    * @return   true si se envia por correo
    */
   public boolean isWithMail()
   {
      return logConCorreos;
   }
   /**
    *                      getCFD     Permite cargar el objeto
    * @return   Objeto CFD
    */
   public jamcfd  getCFD()
   {
      return objCfd;
   }
   /**
    *                      getCadenaOriginal    Recupera La Cadena Original del CFD
    * @return   Cadena Original
    */
    public String getCadenaOriginal() throws jam20CFDException
    {
       return objCfd.getMakeCadenaOriginal();
    }
   /**
    *                      getSello    Recupera el sello del CFD
    * @return   Sello
    */
    public String getSello() throws jam20CFDException
    {
       // strAlgoritmoActivo is MD5 until doCreaXML switches it by the receipt date, so calling
       // this earlier signs with MD5.
       return objCfd.getMakeSello(strAlgoritmoActivo);
    }
   /**
    *                      getAnoAprobacion   Recupera el Anio aprobado
    * @return   String
    */
     public String getAnoAprobacion() throws jam20CFDException
    {
       return objCfd.getComprobante().getVariable("anoAprobacion");
    }
   /**
    *                      getNroAprobacion   Recupera el Nro del permiso de impresion de facturas
    * @return   String
    */
    public String getNroAprobacion() throws jam20CFDException
    {
       return objCfd.getComprobante().getVariable("noAprobacion");
    }
   /**
    *                      getNroCertificado   Recupera el Nro del Certificado
    * @return   String
    */
    public String getNroCertificado() throws jam20CFDException
    {
       return objCfd.getComprobante().getVariable("noCertificado");
    }
   /**
    *                      getFolio   Recupera el Folio
    * @return   String
    */
    public String getFolio() throws jam20CFDException
    {
       // The folio is placed in the receipt by setCargaDatos; null here means that load did not
       // run or did not reach it.
       String strFolio     = objCfd.getComprobante().getVariable("folio");
       if(strFolio   == null)
          throw new jam20CFDException("ERROR no tiene asignado el Folio de la CFD");
       return strFolio;
    }
   /**
    *                      getSerie   Recupera la serie asignada al Folio
    * @return   String
    */
   public String getSerie() throws jam20CFDException
   {
      // Serie is only set when non-blank, so it is converted here to a string that can be joined
      // with the folio in file names and checks.
      String strSerie     = JAMUtil.JAMConvNullStr(objCfd.getComprobante().getVariable("serie"));
      return strSerie;
   }

   /**
    *                      getContadorActual  Recupera el contador del Folio sin incluir
    * el prefijo de la serie
    * @return   String  Contador
    */
   public String getContadorActual() throws jam20CFDException
   {
      String strCuenta = null;
      try{
         // The counter is the text after the serie inside the formatted folio. Example: formatted
         // "A00045" with serie "A" gives "00045", and with logSinCerosFolio the Long round trip
         // gives "45". With an empty serie indexOf is 0 and the whole string stays. Only
         // SQLException is wrapped; a non-numeric counter throws NumberFormatException out of this
         // method.
         int intPosi = rstCFD.getString("socsyst21_formateado").indexOf(rstCFD.getString("SOCSYST20_FOLIO_SERIE"));
         strCuenta   = rstCFD.getString("socsyst21_formateado").substring(intPosi+rstCFD.getString("SOCSYST20_FOLIO_SERIE").length());
         if(logSinCerosFolio)
         {
            strCuenta = new Long(strCuenta).toString();
         }
      }catch(java.sql.SQLException e){
        throw new jam20CFDException("Error al recuperar el Contador del Folio Actual "+e.getMessage());
      }
      return strCuenta;
   }

   /**
    *                      getNameFilePng  Recupera el nombre del archivo PNG
    * @return   String  Nombre de archivo Png
    */
    public String getNameFilePng() throws jam20CFDException
    {
       // PNG and XML names are the PDF name with the extension swapped, so all three files share
       // one stem; the PDF name is already upper case, so ".PDF" is found.
       String strReto  = getNameFilePdf().substring(0, getNameFilePdf().indexOf(".PDF"));
              strReto  =  strReto + ".PNG";
       return strReto.toUpperCase();
    }

   /**
    *                      getNameFileXml  Recupera el nombre del archivo XML
    * @return   String  Nombre de archivo Xml
    */
    public String getNameFileXml() throws jam20CFDException
    {
       String strReto  = getNameFilePdf().substring(0, getNameFilePdf().indexOf(".PDF"));
              strReto  =  strReto + ".XML";
       return strReto.toUpperCase();
    }
   /**
    *                      getNameFilePdf  Recupera el nombre del archivo PDF
    * @return   String  Nombre de archivo Pdf
    */
   public String getNameFilePdf() throws jam20CFDException
   {
      String strReto      = null;
      try{
         // The emitter id is filled with "0" to width 8 and serie plus folio with "$" to width 12
         // by JAMRefill. The result is prefix, id, a dash and folio plus ".PDF", upper-cased, so
         // the default prefix "cfd-" appears as "CFD-".
         String strIdSyst01                  = JAMUtil.JAMRefill(new Integer(rstCFD.getInt("RELA_SOCSYST01")).toString(), "0", 8);
         String strFolioTmp                  = JAMUtil.JAMRefill(getSerie().concat(getFolio()), "$", 12);
         strReto                             = strPrefijo +strIdSyst01 +"-"+strFolioTmp+".PDF";
      }catch(Exception e){
         throw new jam20CFDException("Error al formatear archivo pdf "+e.getMessage());
      }
      return strReto.toUpperCase();
   }
   /**
    *                 setPrefijo    Modifica el prefijo de los archivos creados en el Servidor y al enviarlos por correos
    * @param    argPrefgi   String prefijo
    */
   public void setPrefijo(String argPrefgi)
   {
      // Changes the stem of every file name built afterwards, including those used for upload,
      // mail and download; PREFI_NOM is the other prefix the class defines.
      strPrefijo = argPrefgi;
   }
   /**
    *                 doCreaXML     Metodo Principal de Creacion del Xml homologo
    * @param    argObjPrinter   Objeto Impresora donde se imprimira el pdf
    */
   public void doCreaXML(JAMPrinterOut argObjPrinter) throws jam20CFDException
   {
      // Both names need the folio already loaded, and they are fixed here so every later step uses
      // the same pair.
      String strArchivoXml = getNameFileXml();
      String strArchivoPdf = getNameFilePdf();
      try{
           SimpleDateFormat sdf = null;
           // The date text comes from setCargaDatos in this same pattern. Example:
           // "2011-03-01T10:00:00" gives year 2011 and SHA1, while any 2010 date keeps MD5. A
           // parse failure is only printed and the algorithm keeps its previous value.
           String strFechaTmp = objCfd.getComprobante().getVariable("fecha");
         sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
         JAMDate objDateTmp = new JAMDate(sdf.parse(strFechaTmp));
         if(objDateTmp.getYear() > 2010){
            strAlgoritmoActivo = jam10seguridad.SHA1_RSA;
         }else{
            strAlgoritmoActivo = jam10seguridad.MD5_RSA;
         }
      }catch(ParseException e){
         e.printStackTrace();
      }
      try{
         // When stamping, versions 3.0 and 3.2 go through doActualizaBitacora, which records the
         // stamp data and builds the QR picture; without stamping the QR picture is built directly
         // from objCfd.
         objCfd.setTimbra(logFlags[VAL_TIMBRA]);
         objCfd.doCreaXML(JAMLibKernel.JAMURL_ROOT_LOCAL_IMG+strArchivoXml, strAlgoritmoActivo);
         if(objCfd.getTimbra())
         {
            if(objCfd.getVersionCFD().equalsIgnoreCase("3.0")||objCfd.getVersionCFD().equalsIgnoreCase("3.2")){
               doActualizaBitacora();
            }
         }else{
            new jam30QrCode(JAMLibKernel.JAMURL_ROOT_LOCAL_IMG+getNameFilePng(), objCfd);
         }
         
      }catch(Exception err){
        throw new jam20CFDException(err.getMessage());
      }

        //guarda el sello y la cadena original en la base
      if(objCfd.getTimbra())
      {
         doSaveDBSelloYCadenaOriginal();
      }


      // The printer gets "0" and the PDF name without its extension; if it reports an error the
      // method returns before validation, upload, mail and open. When printing is off the PDF name
      // becomes null so upload and mail send only the XML.
      if(logFlags[VAL_IMPRIMEPDF]){
         argObjPrinter.JAMStarOnly("0", strArchivoPdf.substring(0, strArchivoPdf.indexOf(".")));
         if(argObjPrinter.getError())
            return;
      }else{
         strArchivoPdf = null;
      }
      // Validation runs before upload and mail, so a PDF that does not match throws before any
      // file leaves this machine.
      if(logFlags[VAL_ARCHIVOS])
         doValidaPdf(strArchivoPdf);
      if(logFlags[VAL_TRANSFIERE])
         doTransfiereArchivosAlServidor(strArchivoXml, strArchivoPdf);
      if(logFlags[VAL_ENVIACORREO])
         doEnviaCorreo(strArchivoXml, strArchivoPdf);
      if(logFlags[VAL_LLAMAPDF])
         doCallPdf(strArchivoPdf);
   }

   /**
    *                         getErrorMail   Metodo Publico
    * @return   String  Mensaje de error del envio de correo
    */
   public String  getErrorMail(){
      // Null until a mail step fails; the field is not cleared by a later successful send.
      return(strMailError);
   }

   /**
    *                         getErrorPdf   Metodo Publico
    * @return   String  Mensaje de error al abrir el Pdf
    */
   public String  getErrorPdf(){
      return(strPdfError);
   }

   /**
    *                         getErrorCta   Metodo Publico
    * @return   String  Mensaje de error de la contabilidad
    */
   public String  getErrorCta(){
      return(strCtaError);
   }

   /**
    *                         getErrorSendFiles   Metodo Publico
    * @return   String  Mensaje de error de la subida de archivos
    */
   public String  getErrorSendFiles(){
      return(strSendError);
   }

    /**
     *                         doEnviaCorreo   Metodo Privado
     * @param    strArchivoXml  Archivo Xml a enviar por Correo
     * @param    strArchivoPdf  Archivo Pdf a enviar por Correo
     */
    private void doEnviaCorreo(String strArchivoXml, String strArchivoPdf) throws jam20CFDException
    {
        // isWithMail is false when setCargaDatos found no receiver addresses or one that failed
        // the pattern.
        if(!isWithMail())
        {
            return;
        }
        JAMMail objMail = new JAMMail();
        try{
            // Emitter address and password are null when the stored emitter address failed the
            // pattern. The subject carries the folio and the emitter's name.
            objMail.doConfigMailOfficeNet2(strMailEmi, strMailEmiPwd, "SIGUEPOS - Factura Electronica - CFD - Mexico");
            objMail.doAsunto("Factura Electroncia No. "+ getFolio() +" " + objCfd.getEmisor().getVariable("nombre"));
            objMail.doDirecciones(strMailRec);
            objMail.doMensajeTEXT("");
            // Each row is local path then attachment name; the PDF row stays null when no PDF was
            // produced.
            String [][] arrArchivos = new String[2][2];
            arrArchivos[0][0] =  JAMLibKernel.JAMURL_ROOT_LOCAL_IMG+strArchivoXml;
            arrArchivos[0][1] =  strArchivoXml;
            if(strArchivoPdf != null){
               arrArchivos[1][0] =  JAMLibKernel.JAMURL_ROOT_LOCAL_IMG+strArchivoPdf;
               arrArchivos[1][1] =  strArchivoPdf;
            }
            objMail.doAdjuntaArchivos( arrArchivos );
            // A send that returns false and any exception both only store strMailErrorInfo;
            // nothing is thrown.
            if(!objMail.doEnviarCorreo())
              strMailError = strMailErrorInfo;
        }catch(Exception e){
            strMailError = strMailErrorInfo;
        }
    }


    /**
     *                          doValidaPdf  Valida que el Pdf coincida con los datos del Xml
     * @param    strArchivoPdf  Archivo Pdf a validar
     */
    private void doValidaPdf(String strArchivoPdf) throws jam20CFDException
    {
      // The local PDF must exist and must contain first the original string and then serie plus
      // folio, checked in that order, each mismatch throwing its own message.
      File file = new File(JAMLibKernel.JAMURL_ROOT_LOCAL_IMG+strArchivoPdf);
      if(!file.exists())
         throw new jam20CFDException("No existe el archivo pdf que respalde al archivo xml por generar");
      boolean logPdf  = jam10seguridad.getPdfVsXml(JAMLibKernel.JAMURL_ROOT_LOCAL_IMG+strArchivoPdf, objCfd.getCadenaOriginal());
      if(!logPdf)
         throw new jam20CFDException("No coincide la CADENA ORIGINAL del PDF con los datos para generar el XML homologo.");
      logPdf  = jam10seguridad.getPdfVsXml(JAMLibKernel.JAMURL_ROOT_LOCAL_IMG+strArchivoPdf, getSerie().concat(getFolio()));
      if(!logPdf){
         try{
            JAMMail objMail = new JAMMail();
            // Support message listing instance, user, company, folio and file name of the PDF
            // whose folio did not match.
            String strMensaje  = "INSTANCIA = "+JAMLibKernel.ParamJAMInstname+JAMUtil.getCrlf();
                   strMensaje += "USUARIO = "  +JAMLibKernel.ParamJAMUsersyst +JAMUtil.getCrlf();
                   strMensaje += "EMPRESA = "  +rstCFD.getString("EMISOR")    +JAMUtil.getCrlf();
                   strMensaje += "FOLIO = "    +getSerie().concat(getFolio())    +JAMUtil.getCrlf();
                   strMensaje += "ARCHIVO = "  +strArchivoPdf;
            objMail.doConfigMailOfficeNet2(JAMLibKernel.ParamJAMServername+"info@mail.example", "<password>", "SIGUEPOS - ERROR - CFDI");
            objMail.doAsunto("ERROR FACTURA No. "+ getSerie().concat(getFolio())+" " + objCfd.getEmisor().getVariable("nombre"));
            objMail.doDirecciones(new String[] {"soporte@mail.example"});
            objMail.doMensajeTEXT(strMensaje);
            objMail.doEnviarCorreo();
         }catch(Exception e){
         }
         // Any failure of the support mail is swallowed, so this folio exception is always thrown
         // after a mismatch.
         throw new jam20CFDException("No coincide el FOLIO del PDF con los datos para generar el XML homologo.");
      }
    }


   /**
    *                         doCallPdf   Metodo Privado Abre Pdf Generado
    */
   private void doCallPdf(String strArchivoPdf) throws jam20CFDException
   {
      try{
         String [] arrExec = new String [2];
         // Runs the configured viewer path with the local PDF as its argument; any failure stores
         // strPdfErrorInfo instead of throwing.
         arrExec[0] = JAMLibKernel.getPathPdf();
         arrExec[1] = JAMLibKernel.JAMURL_ROOT_LOCAL_IMG+strArchivoPdf;
         JAMUtil.JAMRuntime(arrExec);
      }catch(Exception eg){
        strPdfError = strPdfErrorInfo;
      }
   }

   /**
    *                         doSaveDBSelloYCadenaOriginal   Metodo Privado
    * Guarda el sello y la cadena original en el registro del Folio
    */
   private void doSaveDBSelloYCadenaOriginal() throws jam20CFDException
   {
      try{
         // Updates the seal and original string columns on the first folio row, then writes that
         // row through JAMDataActionsGroup with a descriptor built from the alias and its ID_
         // column; the alias is the one chosen in init.
         rstFolio.first(); 
         rstFolio.moveToCurrentRow();
         rstFolio.updateString(strAliasFolios+"_CADENAORIGINAL",  objCfd.getCadenaOriginal());
         rstFolio.updateString(strAliasFolios+"_SELLO",           objCfd.getSello());
         rstFolio.updateRow();
         JAMDataActionsGroup write = new JAMDataActionsGroup();
            write.addAction(rstFolio, new String [] {"NAME="+strAliasFolios+";ID_"+strAliasFolios});  
            JAMClienteDB.setTransaction(write);
      }catch(java.sql.SQLException e){
         throw new jam20CFDException("Error al guardar Sello y Cadena Original en la Base"+JAMUtil.getCrlf()+e.getMessage());
      }catch(Exception e){
         throw new jam20CFDException("Error al guardar Sello y Cadena Original en la Base"+JAMUtil.getCrlf()+e.getMessage());
      }
      
   }


   /**
    *                         doTransfiereArchivosAlServidor   Metodo Privado
    * @param    strArchivoXml  Archivo Xml a subir al servidor
    * @param    strArchivoPdf  Archivo Pdf a subir al servidor
    */
   private void doTransfiereArchivosAlServidor(String strArchivoXml, String strArchivoPdf) throws jam20CFDException
   {
      JAMLoadFile  uploadfile = null;
      // Reset to empty so both upload failures can be appended; an XML failure does not stop the
      // PDF upload, and an empty result becomes null at the end.
      strSendError            = "";
      uploadfile = new JAMLoadFile (JAMLibKernel.JAMURL_ROOT_LOCAL_IMG+strArchivoXml);
      uploadfile.setUpperTipo( false );
      if(!uploadfile.JAMStar()){
          strSendError = "Error al subir el archivo xml "  + strArchivoXml +JAMUtil.getCrlf()+
                         "Sin embargo se creo el archivo en el directorio " + JAMLibKernel.JAMURL_ROOT_LOCAL_IMG+JAMUtil.getCrlf();
      }
      if(strArchivoPdf != null){
         uploadfile = new JAMLoadFile (JAMLibKernel.JAMURL_ROOT_LOCAL_IMG+strArchivoPdf);
         uploadfile.setUpperTipo( false );
         if(!uploadfile.JAMStar()){
            strSendError += "Error al subir el archivo Pdf " +strArchivoPdf+JAMUtil.getCrlf()+
                            "Sin embargo el archivo se encuentra en el directorio " + JAMLibKernel.JAMURL_ROOT_LOCAL_IMG;
         }
      }
      if(strSendError.equalsIgnoreCase(""))
         strSendError = null;
   }

   /**
    *                         getAlertaFolios        Recupera los folios restantes
    * @return  int  folios disponibles
    */
   public int getAlertaFolios() throws jam20CFDException
   {
      // Same count, without the dialog or alert mail.
      return getAlertaFolios(false);
   }

   /**
    *                         getAlertaFolios        Recupera los folios restantes y, al iniciar,
    * avisa al usuario y a los administradores por correo
    * @return  int  folios disponibles
    */
   public int getAlertaFolios(boolean logIni) throws jam20CFDException
   {
      try{
         // -1 means no alert and is returned at once. Otherwise the count is returned; for
         // versions 3.0 and 3.2 with logIni, the dialog and mail come first and their failures are
         // swallowed.
         if(rstCFD.getInt("foliosalerta") == -1)
         {
            return -1;
         }
         if(getVersionCFD().equalsIgnoreCase("3.0")||getVersionCFD().equalsIgnoreCase("3.2")){
            if(logIni){
               try{
                  String strMensaje  = "INSTANCIA = "+JAMLibKernel.ParamJAMInstname+JAMUtil.getCrlf();
                         strMensaje += "USUARIO = "  +JAMLibKernel.ParamJAMUsersyst +JAMUtil.getCrlf();
                         strMensaje += "EMPRESA = "  +rstCFD.getString("EMISOR")    +JAMUtil.getCrlf();
                         strMensaje += "RESTAN = "   +rstCFD.getInt("foliosalerta");

                         JAMUtil.showDialog("ALERTA ! se estan acabando los folios fiscales, faltan "+rstCFD.getInt("foliosalerta")+" series " + JAMUtil.getCrlf() +"Solicite la aprobacion al SAT para otra serie de folios.");

                  JAMMail objMail    = new JAMMail();
                  String strRemitent = null;
                  String strPwds     = null;
                        // Sender and password are passed as null here.
                        objMail.doConfigMailOfficeNet2(strRemitent, strPwds, "Informacion Interna del Staff de ON2");

                      /****************DIRECCIONES TO  **********************/
                      String [] strDireccionesTO  = null;
                              // One TO address and four BCC addresses receive the alert.
                              strDireccionesTO    = new String [1];
                              strDireccionesTO[0] = "alertas@mail.example";


                      /*****************DIRECCIONES BCC *********************/
                      String [] strDireccionesCCO = null;
                              strDireccionesCCO   = new String [4];
                              strDireccionesCCO[0]= "staff1@mail.example";
                              strDireccionesCCO[1]= "staff2@mail.example";
                              strDireccionesCCO[2]= "staff3@mail.example";
                              strDireccionesCCO[3]= "staff4@mail.example";


                     objMail.doDirecciones(strDireccionesTO);
                     objMail.doDireccionesBCC(strDireccionesCCO);
                     objMail.doAsunto("Alerta de FOLIOS CFDI - ON2");
                     objMail.doMensajeTEXT(strMensaje);
                     if(!objMail.doEnviarCorreo())
                        JAMUtil.showDialog("No pudo enviarse los correos a los administradores de ON2");
                  }catch(Exception e)
               {
                  
               }
            }
         }
         return rstCFD.getInt("foliosalerta");
      }catch(java.sql.SQLException e){
         throw new jam20CFDException("Error al Verificar alerta de Folios "+e.getMessage());
      }catch (Exception e){
         throw new jam20CFDException("Error al Verificar alerta de Folios "+e.getMessage());
      }
   }

   /**
    *                         setCargaDatos   Cargas los datos Basicos
    */
   private void setCargaDatos() throws jam20CFDException
   {
      try{
         SimpleDateFormat sdf = null;
              // This pattern must match the one doCreaXML parses the date with.
              sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

          //DATOS DEL COMPROBANTE ADM
         if(!JAMUtil.JAMConvNullStr(rstCFD.getString ("SOCSYST20_FOLIO_SERIE")).trim().equalsIgnoreCase(""))
            objCfd.setComprobante ("serie",                      rstCFD.getString ("SOCSYST20_FOLIO_SERIE"));
         objCfd.setComprobante ("version",                    objCfd.getVersionCFD());
         // getContadorActual already applies the drop-zeros option.
         objCfd.setComprobante ("folio",                      getContadorActual());
         objCfd.setComprobante ("fecha",                      sdf.format(rstCFD.getDateTime("folio_fecha")));
         objCfd.setComprobante ("noAprobacion",               new Integer(rstCFD.getInt("SOCSYST20_NRO_APROBA")).toString());
         objCfd.setComprobante ("anoAprobacion",              new Integer(rstCFD.getInt("SOCSYST20_ANO_APROBA")).toString());
         objCfd.setComprobante ("noCertificado",              rstCFD.getString ("SOCSYST01_NROCERTIFICADO"));
         // The certificate text is filled from objCfd itself.
         objCfd.setComprobante ("certificado",                objCfd.getCertificadoBase64());
         
         // Every receipt built here is an income receipt paid in a single payment.
         objCfd.setComprobante ("tipoDeComprobante",          "ingreso");
         objCfd.setComprobante ("formaDePago",                "Pago en una sola exhibicion");
         objCfd.setComprobante ("condicionesDePago",          "Pago en una sola exhibicion");         
         // LugarExpedicion is only added for versions 2.2 and 3.2.
         if(objCfd.getVersionCFD().equalsIgnoreCase("2.2")||objCfd.getVersionCFD().equalsIgnoreCase("3.2")){
            objCfd.setComprobante ("LugarExpedicion",            "Domicilio Fiscal");
         }         
         // Dashes are removed from the RFC, for example "ABC-010101-XY1" becomes "ABC010101XY1".
         objCfd.setEmisor              ("rfc",            rstCFD.getString ("EMISOR_RFC").replaceAll("-",""));
         objCfd.setEmisor              ("nombre",         rstCFD.getString ("EMISOR"));

         // Exterior and interior numbers are only set when non-blank, and colonia sits in its own
         // try so any failure on it is ignored.
         objCfd.setDomicilioFiscal     ("calle",          rstCFD.getString ("EMISOR_CALLE"));
         if(!JAMUtil.JAMConvNullStr(rstCFD.getString ("EMISOR_NRO_EXTERIOR")).trim().equalsIgnoreCase(""))
            objCfd.setDomicilioFiscal     ("noExterior",     rstCFD.getString ("EMISOR_NRO_EXTERIOR").trim());
         if(!JAMUtil.JAMConvNullStr(rstCFD.getString ("EMISOR_NRO_INTERIOR")).trim().equalsIgnoreCase(""))
            objCfd.setDomicilioFiscal     ("noInterior",     rstCFD.getString ("EMISOR_NRO_INTERIOR").trim());
         try{
            objCfd.setDomicilioFiscal     ("colonia",        rstCFD.getString ("EMISOR_COLONIA"));
         }catch(Exception e){
         }
         objCfd.setDomicilioFiscal  ("localidad",      rstCFD.getString ("EMISOR_LOCALIDAD"));
         objCfd.setDomicilioFiscal  ("municipio",      rstCFD.getString ("EMISOR_MUNICIPIO"));
         objCfd.setDomicilioFiscal  ("estado",         rstCFD.getString ("EMISOR_ESTADO"));
         objCfd.setDomicilioFiscal  ("pais",           rstCFD.getString ("EMISOR_PAIS"));
         objCfd.setDomicilioFiscal  ("codigoPostal",   rstCFD.getString ("EMISOR_CP"));

         // The issued-at address repeats the emitter's fiscal address field for field under the
         // same rules.
         objCfd.setExpedidoEn       ("calle",          rstCFD.getString ("EMISOR_CALLE"));
         if(!JAMUtil.JAMConvNullStr(rstCFD.getString ("EMISOR_NRO_EXTERIOR")).trim().equalsIgnoreCase(""))
            objCfd.setExpedidoEn       ("noExterior",     rstCFD.getString ("EMISOR_NRO_EXTERIOR").trim());
         if(!JAMUtil.JAMConvNullStr(rstCFD.getString ("EMISOR_NRO_INTERIOR")).trim().equalsIgnoreCase(""))
            objCfd.setExpedidoEn       ("noInterior",     rstCFD.getString ("EMISOR_NRO_INTERIOR").trim());
         try{
            objCfd.setExpedidoEn       ("colonia",        rstCFD.getString ("EMISOR_COLONIA"));
         }catch(Exception e)
         {
         }
         objCfd.setExpedidoEn       ("localidad",    rstCFD.getString ("EMISOR_LOCALIDAD"));
         objCfd.setExpedidoEn       ("municipio",    rstCFD.getString ("EMISOR_MUNICIPIO"));
         objCfd.setExpedidoEn       ("estado",       rstCFD.getString ("EMISOR_ESTADO"));
         objCfd.setExpedidoEn       ("pais",         rstCFD.getString ("EMISOR_PAIS"));
         objCfd.setExpedidoEn       ("codigoPostal", rstCFD.getString ("EMISOR_CP"));
         if(objCfd.getVersionCFD().equalsIgnoreCase("2.2")||objCfd.getVersionCFD().equalsIgnoreCase("3.2")){
            // Only for 2.2 and 3.2: beforeFirst rewinds the detail rows so every row is read, and
            // each adds one fiscal regime before setting its text.
            JAMRowSet rstDetTmp = getCFD().getRegFiscal(); //recupera el detalle
            if(rstDetTmp != null)
            {
               rstDetTmp.beforeFirst(); 
               while (rstDetTmp.next())
               {
                  objCfd.addRegimenFiscal();
                  objCfd.setRegimenFiscal("Regimen",   rstDetTmp.getString("SOCSYST08_REGFISCAL"));
               }
            }
         }

         // Receiver data follows the same rules as the emitter: dashes removed from the RFC, blank
         // numbers skipped, colonia failures ignored.
         objCfd.setReceptor            ("rfc",            rstCFD.getString ("RECEPTOR_RFC").replaceAll("-",""));
         objCfd.setReceptor            ("nombre",         rstCFD.getString ("RECEPTOR"));

         objCfd.setDomicilio           ("calle",          rstCFD.getString ("RECEPTOR_CALLE"));
         if(!JAMUtil.JAMConvNullStr(rstCFD.getString ("RECEPTOR_NRO_EXTERIOR")).trim().equalsIgnoreCase(""))
            objCfd.setDomicilio           ("noExterior",     rstCFD.getString ("RECEPTOR_NRO_EXTERIOR").trim());
         if(!JAMUtil.JAMConvNullStr(rstCFD.getString ("RECEPTOR_NRO_INTERIOR")).trim().equalsIgnoreCase(""))
            objCfd.setDomicilio           ("noInterior",     rstCFD.getString ("RECEPTOR_NRO_INTERIOR").trim());
         try{
            objCfd.setDomicilio           ("colonia",        rstCFD.getString ("RECEPTOR_COLONIA"));
         }catch(Exception e){
         }
         objCfd.setDomicilio           ("localidad",        rstCFD.getString ("RECEPTOR_LOCALIDAD"));
         objCfd.setDomicilio           ("municipio",      rstCFD.getString ("RECEPTOR_MUNICIPIO"));
         objCfd.setDomicilio           ("estado",         rstCFD.getString ("RECEPTOR_ESTADO"));
         objCfd.setDomicilio           ("pais",           rstCFD.getString ("RECEPTOR_PAIS"));
         objCfd.setDomicilio           ("codigoPostal",   rstCFD.getString ("RECEPTOR_CP"));

         // A null CONTABILIDAD or "OK" in any case means no accounting error; any other text
         // becomes the message for getErrorCta.
         strCtaError                   = null;
         if(rstCFD.getString ("CONTABILIDAD")!= null)
         {
            if(!rstCFD.getString ("CONTABILIDAD").equalsIgnoreCase("OK"))
               strCtaError = rstCFD.getString ("CONTABILIDAD");
         }


       logConCorreos = false;
       try{
               Pattern patron        = Pattern.compile("^[\\w-\\.]+\\@[\\w\\.-]+\\.[a-z]{2,4}$");
               /*********************************************/
                    strMailEmi      = JAMUtil.JAMConvNullStr(rstCFD.getString ("emisor_correo")).trim();
                    strMailEmiPwd   = JAMUtil.JAMConvNullStr(rstCFD.getString ("emisor_correo_pwd")).trim();
               String strMails      = JAMUtil.JAMConvNullStr(rstCFD.getString ("receptor_correo")).trim();
               /*********************************************/
               StringTokenizer stTexto = new StringTokenizer(strMails,";");
                      // The array is sized by token count; zero tokens returns with mail off.
                      strMailRec       = new String[stTexto.countTokens()];
               if(strMailRec.length == 0)
                  return;
                      String strCade   = null;
               Matcher encajador       = null;
               for(int ip=0; stTexto.hasMoreElements(); ip++)
               {
                  strCade    = (String)stTexto.nextElement();
                  encajador  = patron.matcher(strCade);
                  if(strMails.equalsIgnoreCase("") || !encajador.matches())
                     return;
                  strMailRec[ip] = strCade;
               }
               encajador  = patron.matcher(strMailEmi);
               if(strMailEmi.equalsIgnoreCase("") || !encajador.matches())
               {
                  strMailEmi    = null;
                  strMailEmiPwd = null;
               }
            }catch (SQLException e){
               // SQL errors while reading the mail columns get their own message; other failures
               // fall to the outer catch.
               throw new jam20CFDException("Error al leer los datos de correos "+e.getMessage());
            }
            logConCorreos = true;
      }catch(Exception e){
         throw new jam20CFDException("EROR al asignar valores default al CFD : "+e.getMessage());
      }
   }

   /**
    *                         setValidaImprimePdf   Indica Que se Imprima el archivo Pdf
    * @param    argFlag   true si se imprime el Pdf
    */
   public void setValidaImprimePdf(boolean argFlag)
   {
      // Turning printing off also turns off validation and opening, which both need the PDF;
      // turning it on again does not restore them.
      logFlags[VAL_IMPRIMEPDF] = argFlag;
      if(!argFlag)
      {
         logFlags[VAL_ARCHIVOS  ]   = argFlag;
         logFlags[VAL_LLAMAPDF]     = argFlag;
      }
   }

   /**
    *                         setValidaArchivosXmlAndPdf   Valida
    * @param    argFlag   true si se valida el Pdf contra el Xml
    */
   public void setValidaArchivosXmlAndPdf(boolean argFlag)
   {
      logFlags[VAL_ARCHIVOS] = argFlag;
   }

   /**
    *                         setValidaTransfiereAlServidor   Indica Si se transfiere al servidor
    * @param    argFlag   true si se transfiere al servidor
    */
   public void setValidaTransfiereAlServidor(boolean argFlag)
   {
      logFlags[VAL_TRANSFIERE] = argFlag;
   }


   /**
    *                         setValidaEnviaCorreo   Indica si envia Correo
    * @param    argFlag   true si se envia correo
    */
   public void setValidaEnviaCorreo(boolean argFlag)
   {
      logFlags[VAL_ENVIACORREO] = argFlag;
   }

   /**
    *                         setValidaLlamaPdf   Llama al Pdf Modo Usuario
    * @param    argFlag   true si se abre el Pdf
    */
   public void setValidaLlamaPdf(boolean argFlag)
   {
      logFlags[VAL_LLAMAPDF] = argFlag;
   }

   /**
    * The stamping flag is handed to objCfd.setTimbra at the start of XML creation.
    */
   public void setValidaTimbra(boolean argFlag)
   {
      logFlags[VAL_TIMBRA] = argFlag;
   }

   public String getVersionCFD(){
      return objCfd.getVersionCFD();
   }

   public String getUuidCancela(){
      return objCfd.getUuidCancela();
   }
   
   public String getUuid(){
      return objCfd.getUuid();
   }
   
   public byte [] getPicCBB(){
      return objCfd.getPicCBB();
   }

   /**
    * Id of the last folio, the same one used for the rstFolio query and for PRD_CFDI.
    */
   public int getIdFolioFiscal() throws SQLException,Exception {
      return rstCFD.getInt("ULTID_FOLIO");
   }

   public void setCancelaFolioPAC(boolean argRecupera) throws jam20CFDException
   {
      // logRecupera persists, so later calls of the no-argument overload use it too.
      logRecupera = argRecupera;
      setCancelaFolioPAC();
   }
   
   public void setCancelaFolioPAC() throws jam20CFDException
   {   
      try{
         // Only versions 3.0 and 3.2 are cancelled. Files are first downloaded without messages
         // when logRecupera is true; then key and certificate paths go in the slots named by
         // jam10seguridad. An empty or "SFAC" PAC uses doCancelar, "STOC" uses doCancelarSTO, and
         // any other PAC does nothing.
         if(!getVersionCFD().equalsIgnoreCase("3.0")&&!getVersionCFD().equalsIgnoreCase("3.2"))
            return;
         
         if(logRecupera){
            final boolean logMensajes = false;
            doRecuperaArchivos(logMensajes);
         }
         String [] strPathFiles = new String[2];
            strPathFiles[jam10seguridad.IDX_KEY] = JAMLibKernel.JAMURL_ROOT_LOCAL_IMG+rstCFD.getString("SOCSYST01_FE_KEY");
            strPathFiles[jam10seguridad.IDX_CER] = JAMLibKernel.JAMURL_ROOT_LOCAL_IMG+rstCFD.getString("SOCSYST01_FE_CER");
      
         String strPassWordKey = rstCFD.getString("socsyst01_claveprivada");
         if(objCfd.getPAC().equalsIgnoreCase("") || objCfd.getPAC().equalsIgnoreCase("SFAC"))
         {
            jam10seguridad.doCancelar(objCfd, strPathFiles, strPassWordKey);
         }
         if(objCfd.getPAC().equalsIgnoreCase("STOC"))
         {
            jam10seguridad.doCancelarSTO(objCfd, strPathFiles, strPassWordKey);
         }
      }catch(Exception eg){
        throw new jam20CFDException("Error al Cancelar Timbrado "+eg.getMessage());
      }
   }   
   
   
   private void doActualizaBitacora()throws Exception,jam20CFDException
   {
      String [] strSql = new String [1];
         // PRD_CFDI gets modality, folio id, UUID, stamp date, version, stamp seal and stamp
         // certificate number; each text value passes through getCadenaSql first. The returned
         // rows are not used, and the QR picture is built afterwards.
         strSql[0] = "select * from PRD_CFDI("+intModalidad+","+rstCFD.getInt("ULTID_FOLIO")+", '"+getCadenaSql(getUuid())+"', '"+getCadenaSql(objCfd.getFechaTimbrado()) +"','" +getCadenaSql(objCfd.getVersion()) +"','" +getCadenaSql(objCfd.getSelloSAT()) +"','" +getCadenaSql(objCfd.getNoCertificadoSAT())+"')";
          JAMClienteDB.getRowSets(strSql);
         new jam30QrCode(JAMLibKernel.JAMURL_ROOT_LOCAL_IMG+getNameFilePng(), objCfd);
   }

   /**
    *                         getCadenaSql   Duplica las comillas simples de un valor
    * que se incluye entre comillas en una sentencia SQL
    * @param    argValor   valor a incluir
    * @return   String     valor con las comillas duplicadas
    */
   private static String getCadenaSql(Object argValor)
   {
      // Example: O'Brien becomes O''Brien; a null value becomes the text "null" through
      // String.valueOf.
      return String.valueOf(argValor).replace("'", "''");
   }


   public void doRecuperaArchivosCall(boolean logMensajes) throws jam20CFDException
   {
      doRecuperaArchivos(logMensajes);
      // Downloads the files first so the viewer opens the local PDF.
      doCallPdf(getNameFilePdf());
   }


   public void doRecuperaArchivos(boolean logMensajes) throws jam20CFDException
   {   
      try{         
         JAMDownloadFile objDownLoadFile = new JAMDownloadFile();
         // The XML comes from the XML root and the PDF from the files root, each saved locally
         // under the same name; each success shows a dialog when logMensajes is set. Download
         // errors are only checked, not thrown, and the QR picture check always follows.
         objDownLoadFile.download ( JAMLibKernel.JAMURL_ROOT_XMLS     +  getNameFileXml(), JAMLibKernel.JAMURL_ROOT_LOCAL_IMG  + getNameFileXml() );
         if(!objDownLoadFile.getError() && logMensajes){
            JAMUtil.showDialogInf("Los Archivos se almacenaron en ..." + JAMUtil.getCrlf() + "C:\\JAMResource\\-"+JAMLibKernel.ParamJAMInstname+"-\\");
         }
         objDownLoadFile.download ( JAMLibKernel.JAMURL_ROOT_FILES     +  getNameFilePdf(), JAMLibKernel.JAMURL_ROOT_LOCAL_IMG  + getNameFilePdf() );
         if(!objDownLoadFile.getError() && logMensajes){
            JAMUtil.showDialogInf("Los Archivos se almacenaron en ..." + JAMUtil.getCrlf() + "C:\\JAMResource\\-"+JAMLibKernel.ParamJAMInstname+"-\\");
         }         
         doVerificaYReparaCBB(true);
      }catch(Exception eg){
        // Without logMensajes any failure here is silent.
        if(logMensajes)
           throw new jam20CFDException("Error al Recuperar archivos "+eg.getMessage());        
      }
   }


   public boolean doRecuperaArchivosUrl() throws jam20CFDException, SQLException 
   {   
      // A non-null seal on the folio row means the receipt was stored; links are then PDF first
      // and XML second. Otherwise arrLinks keeps whatever it held before.
      rstFolio.first(); 
      if(rstFolio.getString(strAliasFolios+"_SELLO") != null)
      {
         arrLinks    = new String[2];         
         arrLinks[0] = JAMLibKernel.JAMURL_ROOT_FILES     + getNameFilePdf();         
         arrLinks[1] = JAMLibKernel.JAMURL_ROOT_XMLS      + getNameFileXml();
         return true;
      }else
         return false;
   }

   
   public void doVerificaYReparaCBB(boolean logEnviaAlServidor) throws jam20CFDException, Exception
   {           
      // For versions 3.0 and 3.2 only: when the QR picture cannot be downloaded, the stored
      // picture is cleared and rebuilt, and the flag is passed on to jam30QrCode.
      if(getVersionCFD().equalsIgnoreCase("3.0") || getVersionCFD().equalsIgnoreCase("3.2"))
      {
         JAMDownloadFile objDownLoadFile = new JAMDownloadFile();
         objDownLoadFile.download ( JAMLibKernel.JAMURL_ROOT_PICTURE     +  getNameFilePng(), JAMLibKernel.JAMURL_ROOT_LOCAL_IMG  + getNameFilePng() );
         if(objDownLoadFile.getError())
         {
            objCfd.setPicCBB(null);
            new jam30QrCode(JAMLibKernel.JAMURL_ROOT_LOCAL_IMG+getNameFilePng(), objCfd, logEnviaAlServidor);
         }
     }   
   }
   /**
    * Null until doRecuperaArchivosUrl finds a stored seal.
    */
   public String [] getLinks()
   {
      return arrLinks;
   }

  /**
   * Empty entry point; running the class does nothing.
   */
  public static void main(String[] args) {
  }

}
