/*
 * Builds an electronic invoice as a tree of jam01nodo elements, seals it and, for versions 3.0 and
 * 3.2, sends it to the PAC for stamping. The constructor reads the version, PAC, amounts, line
 * items and VAT from the positioned rowset and the database. Callers then fill the remaining
 * attributes through the set methods and call doCreaXML. doCreaXML takes the cadena original from
 * the tree, signs it with the issuer's key, stores the seal in the tree, posts the XML when
 * stamping applies, adds the returned stamp as a Complemento and writes the file. The stamp fields
 * and the QR image stay in fields that the getters return.
 */
package mx.com.dorlavio.cfd;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import mx.com.dorlavio.cfd.util.jam10seguridad;
import mx.com.dorlavio.cfd.util.jam20CFDException;
import mx.com.dorlavio.jamcomponents.JAMLibKernel;
import mx.com.dorlavio.jamdb.JAMClienteDB;
import mx.com.dorlavio.jamsrv.JAMRowSet;
import mx.com.dorlavio.jamsrv.JAMUtil;

/**
 * Comprobante fiscal digital (CFD 2.x, CFDI 3.x) de un documento: arma el Xml con lo que asigna
 * quien lo usa y lo que lee de la base (version, PAC, conceptos, totales, regimenes fiscales),
 * la cadena original y el sello, y lo timbra con el PAC (jam.pac.url) en las versiones 3.0 y 3.2.
 */
public class jamcfd
{
   /**
    * Document id; selects the line items of SICCFDI02_CONCEPTOS through RELA_SICCFDI01.
    */
   private final int          intIdTroncal;
   /**
    * Read again after construction by getPathLocal, getClaveLlave and getRegFiscal, so the key
    * file, password and issuer all come from this row.
    */
   private final JAMRowSet    rstCFD;
   private final String       strVersionCFD;
   private final String       strPAC;
   private final jam01nodo    nodComprobante;
   private final jam01nodo    nodEmisor;
   private final jam01nodo    nodDomicilioFiscal;
   private final jam01nodo    nodExpedidoEn;
   private final jam01nodo    nodReceptor;
   private final jam01nodo    nodDomicilio;
   /**
    * Last RegimenFiscal added; setRegimenFiscal writes into it, so addRegimenFiscal must be called
    * first.
    */
   private       jam01nodo    nodRegimen          = null;
   /**
    * When false, doCreaXML only seals and writes the file, with no call to the PAC.
    */
   private       boolean      logTimbra           = true;
   private       String       strCadenaOriginal   = null;
   private       String       strSello            = null;
   /**
    * Starts as the stored CFDI_UUID, so an already stamped document can be cancelled without
    * calling doCreaXML; stamping replaces it with the PAC's UUID.
    */
   private       String       strUuid             = null;
   private       String       strUuidCancela      = null;
   private       String       strFechaTimbrado    = null;
   private       String       strVersionTimbre    = null;
   private       String       strSelloSAT         = null;
   private       String       strNoCertificadoSAT = null;
   private       byte []      bytPicCBB           = null;

   /**
    * @param argModalidad   modalidad del comprobante (SicCont02CFD.PYMINGR01 ...)
    * @param argId          id del documento
    * @param argRstCFD      fila de PRD_CFD del documento, ya posicionada
    */
   public jamcfd(int argModalidad, int argId, JAMRowSet argRstCFD) throws jam20CFDException
   {
      intIdTroncal = argId;
      rstCFD       = argRstCFD;
      try{
         // Trimmed because the version is later compared with equals against 3.0 and 3.2.
         strVersionCFD = rstCFD.getString("CFD_VERSION").trim();
         strPAC        = JAMUtil.JAMConvNullStr(rstCFD.getString("CFD_PAC")).trim();
         strUuid       = rstCFD.getString("CFDI_UUID");
         // The attribute list fixes the order in both the XML and the cadena original. A later
         // setVariable on a listed key keeps its slot, because LinkedHashMap keeps the order of
         // first insertion, while an unlisted key goes after all listed ones. This is how sello,
         // noCertificado and certificado hold their places before they get values.
         nodComprobante = new jam01nodo("Comprobante", "xmlns", "version", "serie", "folio", "fecha", "sello",
               "noAprobacion", "anoAprobacion", "formaDePago", "noCertificado", "certificado", "condicionesDePago",
               "subTotal", "total", "tipoDeComprobante", "LugarExpedicion");
         // Any version starting with 3 gets the CFDI 3 namespace and anything else the CFD 2 one;
         // doCadena never emits xmlns attributes.
         nodComprobante.setVariable("xmlns",   strVersionCFD.startsWith("3") ? "http://www.sat.gob.mx/cfd/3" : "http://www.sat.gob.mx/cfd/2");
         nodComprobante.setVariable("version",  strVersionCFD);
         nodComprobante.setVariable("subTotal", getImporte("SUBTOTAL"));
         nodComprobante.setVariable("total",    getImporte("TOTAL"));
         // Children are added in document order, so Emisor precedes Receptor, Conceptos and
         // Impuestos in both the XML and the cadena original.
         nodEmisor          = nodComprobante.addHijo(new jam01nodo("Emisor"));
         nodDomicilioFiscal = nodEmisor.addHijo(new jam01nodo("DomicilioFiscal"));
         nodExpedidoEn      = nodEmisor.addHijo(new jam01nodo("ExpedidoEn"));
         nodReceptor        = nodComprobante.addHijo(new jam01nodo("Receptor"));
         nodDomicilio       = nodReceptor.addHijo(new jam01nodo("Domicilio"));

         jam01nodo nodConceptos = nodComprobante.addHijo(new jam01nodo("Conceptos"));
         // Try-with-resources closes the connection, statement and result set even when reading a
         // row fails.
         try (Connection con = JAMClienteDB.getConnection();
              PreparedStatement ps = con.prepareStatement("select SICCFDI02_CANTIDAD, SICCFDI02_UNIDAD, SICCFDI02_DESCRIPCION,"
                    + " SICCFDI02_VALORUNITARIO, SICCFDI02_IMPORTE from SICCFDI02_CONCEPTOS where RELA_SICCFDI01 = ? order by ID_SICCFDI02")) {
            ps.setInt(1, intIdTroncal);
            try (ResultSet rs = ps.executeQuery()) {
               while (rs.next()) {
                  jam01nodo nodConcepto = nodConceptos.addHijo(new jam01nodo("Concepto"));
                  // toPlainString keeps amounts out of exponent notation, so 1E+2 is written as
                  // 100.
                  nodConcepto.setVariable("cantidad",      rs.getBigDecimal(1).toPlainString());
                  nodConcepto.setVariable("unidad",        rs.getString(2));
                  nodConcepto.setVariable("descripcion",   rs.getString(3));
                  nodConcepto.setVariable("valorUnitario", rs.getBigDecimal(4).toPlainString());
                  nodConcepto.setVariable("importe",       rs.getBigDecimal(5).toPlainString());
               }
            }
         }
         // Impuestos holds a single IVA transfer: the total and the Traslado amount both come from
         // the IVA column, and the rate comes from IVA_TASA.
         jam01nodo nodImpuestos = nodComprobante.addHijo(new jam01nodo("Impuestos"));
         nodImpuestos.setVariable("totalImpuestosTrasladados", getImporte("IVA"));
         jam01nodo nodTraslado = nodImpuestos.addHijo(new jam01nodo("Traslados")).addHijo(new jam01nodo("Traslado"));
         nodTraslado.setVariable("impuesto", "IVA");
         nodTraslado.setVariable("tasa",     getImporte("IVA_TASA"));
         nodTraslado.setVariable("importe",  getImporte("IVA"));
      }catch(Exception e){
         // Any failure while reading, SQL errors included, leaves the object unbuilt and reports
         // only the cause's message.
         throw new jam20CFDException("Error al leer los datos del comprobante "+e.getMessage());
      }
   }

   private String getImporte(String argColumna) throws Exception
   {
      // Locale.US forces a dot as the decimal separator whatever the default locale; 1234.5
      // becomes 1234.50.
      return String.format(Locale.US, "%.2f", rstCFD.getDouble(argColumna));
   }

   public jam01nodo getComprobante() { return nodComprobante; }
   public jam01nodo getEmisor()      { return nodEmisor; }
   public jam01nodo getReceptor()    { return nodReceptor; }

   /**
    * Each setter writes into its own node; keys not declared in that node's constructor list
    * appear in the order they are first set.
    */
   public void setComprobante(String argNombre, String argValor)      { nodComprobante.setVariable(argNombre, argValor); }
   public void setEmisor(String argNombre, String argValor)           { nodEmisor.setVariable(argNombre, argValor); }
   public void setDomicilioFiscal(String argNombre, String argValor)  { nodDomicilioFiscal.setVariable(argNombre, argValor); }
   public void setExpedidoEn(String argNombre, String argValor)       { nodExpedidoEn.setVariable(argNombre, argValor); }
   public void setReceptor(String argNombre, String argValor)         { nodReceptor.setVariable(argNombre, argValor); }
   public void setDomicilio(String argNombre, String argValor)         { nodDomicilio.setVariable(argNombre, argValor); }

   /** Agrega un regimen fiscal al Emisor; setRegimenFiscal le asigna valores. */
   public void addRegimenFiscal()
   {
      nodRegimen = nodEmisor.addHijo(new jam01nodo("RegimenFiscal"));
   }

   public void setRegimenFiscal(String argNombre, String argValor)
   {
      nodRegimen.setVariable(argNombre, argValor);
   }

   /** Regimenes fiscales del emisor, columna SOCSYST08_REGFISCAL. */
   public JAMRowSet getRegFiscal() throws Exception
   {
      try (Connection con = JAMClienteDB.getConnection();
           PreparedStatement ps = con.prepareStatement("select SOCSYST08_REGFISCAL from SOCSYST08_REGIMENES where RELA_SOCSYST01 = ? order by ID_SOCSYST08")) {
         // The issuer id comes from the document row's RELA_SOCSYST01; regimes come back in
         // ID_SOCSYST08 order.
         ps.setInt(1, rstCFD.getInt("RELA_SOCSYST01"));
         try (ResultSet rs = ps.executeQuery()) {
            return new JAMRowSet(rs);
         }
      }
   }

   public String getVersionCFD() { return strVersionCFD; }
   public String getPAC()        { return strPAC; }

   /** El certificado del emisor (descargado en jam.dir.local) en Base64. */
   public String getCertificadoBase64() throws jam20CFDException
   {
      try (InputStream in = new FileInputStream(getPathLocal("SOCSYST01_FE_CER"))) {
         // Parsing as X.509 and re-encoding yields the DER bytes, so the Base64 is the same
         // whether the file holds DER or PEM.
         return Base64.getEncoder().encodeToString(CertificateFactory.getInstance("X.509").generateCertificate(in).getEncoded());
      }catch(Exception e){
         throw new jam20CFDException("Error al leer el certificado "+e.getMessage());
      }
   }

   /** Ruta local (jam.dir.local) del archivo que nombra la columna. */
   public String getPathLocal(String argColumna) throws jam20CFDException
   {
      try{
         // Plain concatenation: the column holds a file name relative to jam.dir.local.
         return JAMLibKernel.JAMURL_ROOT_LOCAL_IMG + rstCFD.getString(argColumna);
      }catch(Exception e){
         throw new jam20CFDException(e.getMessage());
      }
   }

   /** Clave de la llave privada del emisor. */
   public String getClaveLlave() throws jam20CFDException
   {
      try{
         return rstCFD.getString("SOCSYST01_CLAVEPRIVADA");
      }catch(Exception e){
         throw new jam20CFDException(e.getMessage());
      }
   }

   /** La cadena original de los datos actuales. */
   public String getMakeCadenaOriginal()
   {
      List<String> lstValores = new ArrayList<String>();
      // The walk skips empty attributes, the seal and certificate attributes, namespaces and the
      // Complemento, so the result is the same before and after sealing or stamping.
      nodComprobante.doCadena(lstValores);
      // Values are joined by single pipes and wrapped in double pipes; the values 3.2, A and
      // 100.00 give ||3.2|A|100.00||.
      return "||" + String.join("|", lstValores) + "||";
   }

   /** El sello de los datos actuales con el algoritmo indicado (jam10seguridad.MD5_RSA o SHA1_RSA). */
   public String getMakeSello(String argAlgoritmo) throws jam20CFDException
   {
      // The key file is read and decrypted again on every call.
      return jam10seguridad.getSello(getPathLocal("SOCSYST01_FE_KEY"), getClaveLlave(), argAlgoritmo, getMakeCadenaOriginal());
   }

   public void setTimbra(boolean argFlag) { logTimbra = argFlag; }
   public boolean getTimbra()             { return logTimbra; }

   /**
    * Sella el comprobante; con timbrado y version 3.0 o 3.2 lo timbra con el PAC y agrega el
    * Complemento con el timbre. Escribe el Xml en el archivo indicado.
    */
   public void doCreaXML(String argArchivo, String argAlgoritmo) throws jam20CFDException
   {
      // The signed text is kept so getCadenaOriginal returns exactly what was sealed.
      strCadenaOriginal = getMakeCadenaOriginal();
      strSello          = jam10seguridad.getSello(getPathLocal("SOCSYST01_FE_KEY"), getClaveLlave(), argAlgoritmo, strCadenaOriginal);
      // The seal lands in its reserved slot after fecha, ahead of noAprobacion.
      nodComprobante.setVariable("sello", strSello);
      // Only the exact versions 3.0 and 3.2 go to the PAC; 2.x documents and setTimbra(false) skip
      // stamping.
      if(logTimbra && (strVersionCFD.equals("3.0") || strVersionCFD.equals("3.2")))
      {
         // The sealed XML, still without a Complemento, is posted; doPostPAC has already thrown on
         // any non-2xx reply.
         byte [] bytRespuesta = jam10seguridad.doPostPAC("timbrar", "text/xml; charset=UTF-8", getXml().getBytes(StandardCharsets.UTF_8));
         try{
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            Element elTimbre = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(bytRespuesta)).getDocumentElement();
            // Complemento is added last, after Impuestos; doCadena ignores it, so the stored
            // cadena original still matches the seal.
            jam01nodo nodTimbre = nodComprobante.addHijo(new jam01nodo("Complemento")).addHijo(new jam01nodo("tfd:TimbreFiscalDigital"));
            nodTimbre.setVariable("xmlns:tfd", "http://www.sat.gob.mx/TimbreFiscalDigital");
            // getAttribute returns an empty string for a missing attribute, which doXml then
            // leaves out and the getters below return as empty.
            for(String strAtributo : new String [] {"version", "UUID", "FechaTimbrado", "selloCFD", "noCertificadoSAT", "selloSAT"})
               nodTimbre.setVariable(strAtributo, elTimbre.getAttribute(strAtributo));
            strVersionTimbre    = nodTimbre.getVariable("version");
            strUuid             = nodTimbre.getVariable("UUID");
            strFechaTimbrado    = nodTimbre.getVariable("FechaTimbrado");
            strSelloSAT         = nodTimbre.getVariable("selloSAT");
            strNoCertificadoSAT = nodTimbre.getVariable("noCertificadoSAT");
         }catch(Exception e){
            // A reply that does not parse as XML ends here, with the seal already stored in the
            // tree.
            throw new jam20CFDException("Respuesta no valida del PAC "+e.getMessage());
         }
      }
      try{
         File file = new File(argArchivo);
         file.getParentFile().mkdirs();
         // The XML is built again so the file includes the Complemento when stamping happened; an
         // existing file is overwritten.
         Files.write(file.toPath(), getXml().getBytes(StandardCharsets.UTF_8));
      }catch(Exception e){
         throw new jam20CFDException("Error al escribir el Xml "+argArchivo+" "+e.getMessage());
      }
   }

   private String getXml()
   {
      // The declaration says UTF-8, matching how callers encode the result; doXml adds no
      // whitespace between elements.
      StringBuilder sbXml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
      nodComprobante.doXml(sbXml);
      return sbXml.toString();
   }

   /** La cadena original con que se sello en doCreaXML. */
   public String getCadenaOriginal() { return strCadenaOriginal; }
   /** El sello de doCreaXML. */
   public String getSello()          { return strSello; }

   /** UUID del timbre: el de doCreaXML o el que guardo la base. */
   public String getUuid()             { return strUuid; }
   /** UUID que el PAC acuso como cancelado; null hasta cancelar. */
   public String getUuidCancela()      { return strUuidCancela; }
   public void setUuidCancela(String argUuid) { strUuidCancela = argUuid; }
   public String getFechaTimbrado()    { return strFechaTimbrado; }
   /** Version del timbre fiscal digital. */
   public String getVersion()          { return strVersionTimbre; }
   public String getSelloSAT()         { return strSelloSAT; }
   public String getNoCertificadoSAT() { return strNoCertificadoSAT; }

   /** Imagen Png del codigo QR (jam30QrCode). */
   public byte [] getPicCBB()                 { return bytPicCBB; }
   public void setPicCBB(byte [] argPicCBB)   { bytPicCBB = argPicCBB; }
}
