/*
 * End-to-end tests of SicCont02CFD, which turns a stored document into a sealed and stamped
 * electronic invoice XML, prints a PDF and a QR image, uploads the files to server URLs and mails
 * them to the receiver. emisor creates a key and certificate with openssl and stores the issuer,
 * receiver and regime once. documento then builds one document, series and folio row per test. The
 * assertions rebuild the original string from the produced XML, verify the seal against the
 * certificate and decode the QR. They also read the stamp and folio rows, fetch the uploaded files
 * over HTTP and inspect the mail GreenMail captured. The helpers at the end do the parsing, HTTP,
 * mail and database reads.
 */
package mx.com.dorlavio.jamsica;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.BodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import mx.com.dorlavio.cfd.util.jam20CFDException;
import mx.com.dorlavio.jamcomponents.JAMLibKernel;
import mx.com.dorlavio.jamcomponents.files.JAMLoadFile;
import mx.com.dorlavio.jamcomponents.printer.JAMPrinterOut;
import mx.com.dorlavio.jamdb.JAMClienteDB;

/** Electronic invoices end to end; needs the stand-ins of stubs/start.sh and receives mail with GreenMail. */
class SicCont02CFDTest {

   /**
    * SMTP server bound to the jam.mail.host and jam.mail.port properties; authentication is
    * disabled, so any login the sender uses is accepted.
    */
   @RegisterExtension
   static GreenMailExtension mail = new GreenMailExtension(new ServerSetup(Integer.parseInt(JAMLibKernel.getProperty("jam.mail.port")),
         JAMLibKernel.getProperty("jam.mail.host"), "smtp")).withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());

   /**
    * Indexed by the SicCont02CFD modality constants, so its order must match them. The first nine
    * characters of each name are the column prefix, e.g. PYMVENT28_DEP_FACTELECT gives
    * PYMVENT28_FOLIO and ID_PYMVENT28.
    */
   static final String[] TABLAS = {"PYMINGR18_DEP_FACTELECT", "PYMVENT28_DEP_FACTELECT", "ON2CFDS18_DEP_FACTELECT",
         "ERPDOCU25_DEP_COMPROBANTES", "SRHNOMI18_DEP_FACTELECT"};
   /**
    * The current time cut to whole seconds, e.g. 1234567 ms becomes 1234000.
    */
   static final Timestamp HOY = new Timestamp(System.currentTimeMillis() / 1000 * 1000);
   static final String LOCAL = JAMLibKernel.JAMURL_ROOT_LOCAL_IMG;
   /**
    * The certificate is kept so sellado can verify seals; emisor and receptor are the SOCSYST01
    * ids every document uses.
    */
   static X509Certificate cer;
   static int emisor, receptor;

   @BeforeAll
   static void emisor() throws Exception {
      System.setProperty("jam.pdf.viewer", "true");
      Path dir = Files.createTempDirectory("cfd");
      // Creates a self-signed RSA 2048 certificate in DER and an unencrypted PEM key. The next
      // command turns that key into a password-protected PKCS8 DER key, using the same passphrase
      // stored in SOCSYST01_CLAVEPRIVADA below.
      run("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", dir + "/k.pem", "-outform", "DER",
            "-out", dir + "/TEST-CFD.CER", "-subj", "/CN=EMPRESA DE PRUEBA", "-days", "3650");
      run("openssl", "pkcs8", "-topk8", "-in", dir + "/k.pem", "-outform", "DER", "-out", dir + "/TEST-CFD.KEY", "-passout", "pass:12345678a");
      // Both files must load successfully, because the issuer row names them only by file name.
      assertTrue(new JAMLoadFile(dir + "/TEST-CFD.KEY").JAMStar() && new JAMLoadFile(dir + "/TEST-CFD.CER").JAMStar());
      cer = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(Files.newInputStream(dir.resolve("TEST-CFD.CER")));
      String datos = "insert into SOCSYST01 (ENTIDAD, SOCSYST01_RFC, SOCSYST01_CALLE, SOCSYST01_NRO_EXTERIOR, SOCSYST01_MUNICIPIO,"
            + " SOCSYST01_ESTADO, SOCSYST01_PAIS, SOCSYST01_CP, SOCSYST01_CORREO, SOCSYST01_CORREO_PWD, SOCSYST01_FE_KEY, SOCSYST01_FE_CER,"
            + " SOCSYST01_NROCERTIFICADO, SOCSYST01_CLAVEPRIVADA) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?) returning ID_SOCSYST01";
      // The RFC is stored with hyphens; the assertions expect it without them in the original
      // string and in the QR.
      emisor = inserta(datos, "Empresa Emisora", "EKU-900317-3C9", "Av. Juarez", "10", "Cuauhtemoc", "CDMX", "Mexico", "06000",
            "facturas@emisor.com.mx", "clave", "TEST-CFD.KEY", "TEST-CFD.CER", "30001000000300023708", "12345678a");
      // The receiver has a mail address but no key or certificate. Its name has two spaces, which
      // the original string collapses to one.
      receptor = inserta(datos, "Cliente  Uno", "XAXX-010101-000", "Calle 5", "", "Monterrey", "Nuevo Leon", "Mexico", "64000",
            "cliente@example.com", null, null, null, null, null);
      // The issuer's regime appears in the original string after its address.
      inserta("insert into SOCSYST08_REGIMENES (RELA_SOCSYST01, SOCSYST08_REGFISCAL) values (?,?) returning ID_SOCSYST08", emisor, "Regimen General");
   }

   /** A document with two lines (2 x 250 and 1 x 500, IVA 16%: total 1160) and its folio in the modality's table. */
   static int documento(int modalidad, String version, Timestamp fecha, int folio, int restan, int alerta) throws Exception {
      // The series ends at folio + restan, and alerta is the threshold alertaDeFolios tests, e.g.
      // folio 12 with restan 11 gives a final folio of 23; version is stored as the series
      // version.
      int serie = inserta("insert into SOCSYST20_FOLIOS (RELA_SOCSYST01, SOCSYST20_FOLIO_SERIE, SOCSYST20_NRO_APROBA, SOCSYST20_ANO_APROBA,"
            + " SOCSYST20_FOLIO_FINAL, SOCSYST20_FOLIOS_ALERTA, SOCSYST20_VERSION) values (?,?,?,?,?,?,?) returning ID_SOCSYST20",
            emisor, "A", 4521, 2010, folio + restan, alerta, version);
      int doc = inserta("insert into SICCFDI01_DOCUMENTOS (RELA_SOCSYST01, RELA_SOCSYST01_RECEPTOR) values (?,?) returning ID_SICCFDI01", emisor, receptor);
      String linea = "insert into SICCFDI02_CONCEPTOS (RELA_SICCFDI01, SICCFDI02_CANTIDAD, SICCFDI02_UNIDAD, SICCFDI02_DESCRIPCION,"
            + " SICCFDI02_VALORUNITARIO) values (?,?,?,?,?) returning ID_SICCFDI02";
      // The extra inner and trailing spaces here test the whitespace folding of the original
      // string.
      inserta(linea, doc, 2, "pieza", "Tornillo   de acero ", 250);
      inserta(linea, doc, 1, "servicio", "Instalacion", 500);
      String a = TABLAS[modalidad].substring(0, 9);
      // The folio row goes into the modality's own table, linked to the document and the series.
      inserta("insert into " + TABLAS[modalidad] + " (RELA_SICCFDI01, RELA_SOCSYST20, " + a + "_FOLIO, " + a + "_FECHA) values (?,?,?,?) returning ID_" + a,
            doc, serie, folio, fecha);
      return doc;
   }

   /** Prints the formatted folio and the folio row's original string. */
   static JAMPrinterOut impresora(int modalidad, int doc, SicCont02CFD cfd) throws Exception {
      String a = TABLAS[modalidad].substring(0, 9);
      // Without the second query the PDF lacks the original string, which
      // pdfSinLaCadenaOriginalSeRechazaYNadaSeEnvia expects to be refused. The folio-row id comes
      // from cfd, so the SicCont02CFD must be built first.
      return new JAMPrinterOut("select SOCSYST21_FORMATEADO from PRD_CFD(" + modalidad + "," + doc + ",0)",
            "select " + a + "_CADENAORIGINAL from " + TABLAS[modalidad] + " where ID_" + a + " = " + cfd.getIdFolioFiscal());
   }

   @Test
   void facturaVersion32SelladaTimbradaImpresaSubidaYEnviada() throws Exception {
      int doc = documento(SicCont02CFD.PYMVENT20, "3.2", HOY, 7, 500, 10);
      SicCont02CFD cfd = new SicCont02CFD(doc, SicCont02CFD.PYMVENT20, 0);
      cfd.doCreaXML(impresora(SicCont02CFD.PYMVENT20, doc, cfd));
      // All three error getters return null, so the upload, mail and PDF steps ran without
      // failure.
      assertNull(cfd.getErrorSendFiles());
      assertNull(cfd.getErrorMail());
      assertNull(cfd.getErrorPdf());

      byte[] xml = Files.readAllBytes(Path.of(LOCAL + cfd.getNameFileXml()));
      String cadena = cadena(xml);
      // The folio is zero-padded to six digits. The leading "||" comes from the builder's first
      // bar plus the bar before the version.
      assertTrue(cadena.startsWith("||3.2|A|000007|"), cadena);
      assertTrue(cadena.contains("|EKU9003173C9|Empresa Emisora|Av. Juarez|10|") && cadena.contains("|Regimen General|XAXX010101000|Cliente Uno|"), cadena);
      // The line amounts are 2 x 250 = 500 and 1 x 500 = 500, then IVA 16% of 1000 = 160.
      assertTrue(cadena.endsWith("|2.00|pieza|Tornillo de acero|250.00|500.00|1.00|servicio|Instalacion|500.00|500.00|160.00|IVA|16.00|160.00||"), cadena);
      // Version 3.2 is sealed with SHA1withRSA over the original string.
      assertTrue(sellado("SHA1withRSA", xml));

      // The stamp sits inside the Complemento, which cadena skips, so it does not change the
      // sealed string.
      Element timbre = (Element) dom(xml).getElementsByTagNameNS("http://www.sat.gob.mx/TimbreFiscalDigital", "TimbreFiscalDigital").item(0);
      String uuid = timbre.getAttribute("UUID");
      assertEquals(cfd.getUuid(), uuid);
      assertEquals(dom(xml).getAttribute("sello"), timbre.getAttribute("selloCFD"));
      // The stamp is also stored in SICCFDI03_TIMBRES under modality 1 for this folio, with
      // version 1.0.
      assertEquals(List.of(uuid, timbre.getAttribute("FechaTimbrado"), "1.0", timbre.getAttribute("selloSAT")),
            fila("select SICCFDI03_UUID, SICCFDI03_FECHATIMBRADO, SICCFDI03_VERSION, SICCFDI03_SELLOSAT from SICCFDI03_TIMBRES"
                  + " where SICCFDI03_MODALIDAD = 1 and SICCFDI03_IDFOLIO = ?", cfd.getIdFolioFiscal()));
      // The QR text carries the issuer and receiver RFCs without hyphens, the total 1160 padded to
      // ten integer and six decimal digits, and the UUID.
      assertEquals("?re=EKU9003173C9&rr=XAXX010101000&tt=0000001160.000000&id=" + uuid, qr(LOCAL + cfd.getNameFilePng()));
      assertEquals(List.of(dom(xml).getAttribute("sello"), cadena),
            fila("select PYMVENT28_SELLO, PYMVENT28_CADENAORIGINAL from PYMVENT28_DEP_FACTELECT where ID_PYMVENT28 = ?", cfd.getIdFolioFiscal()));

      // Each uploaded file must match the local copy byte for byte; XML, PDF and PNG go to three
      // different roots.
      assertArrayEquals(xml, get(JAMLibKernel.JAMURL_ROOT_XMLS + cfd.getNameFileXml()));
      assertArrayEquals(Files.readAllBytes(Path.of(LOCAL + cfd.getNameFilePdf())), get(JAMLibKernel.JAMURL_ROOT_FILES + cfd.getNameFilePdf()));
      assertArrayEquals(Files.readAllBytes(Path.of(LOCAL + cfd.getNameFilePng())), get(JAMLibKernel.JAMURL_ROOT_PICTURE + cfd.getNameFilePng()));
      // The receiver gets one mail, with the XML and then the PDF attached.
      assertEquals(List.of(cfd.getNameFileXml(), cfd.getNameFilePdf()), adjuntos("cliente@example.com"));
   }

   @Test
   void fechaHasta2010SellaConMD5YSinImprimirEnviaSoloElXml() throws Exception {
      // A 2.2 document with a fixed past date is sealed with MD5withRSA. With PDF printing turned
      // off and no printer given, only the XML is attached.
      int doc = documento(SicCont02CFD.ON2CFDS10, "2.2", Timestamp.valueOf("2010-12-31 18:00:00"), 8, 500, 10);
      SicCont02CFD cfd = new SicCont02CFD(doc, SicCont02CFD.ON2CFDS10, 0);
      cfd.setValidaImprimePdf(false);
      cfd.doCreaXML(null);
      byte[] xml = Files.readAllBytes(Path.of(LOCAL + cfd.getNameFileXml()));
      assertTrue(sellado("MD5withRSA", xml));
      assertArrayEquals(xml, get(JAMLibKernel.JAMURL_ROOT_XMLS + cfd.getNameFileXml()));
      assertEquals(List.of(cfd.getNameFileXml()), adjuntos("cliente@example.com"));
   }

   @Test
   void pdfSinLaCadenaOriginalSeRechazaYNadaSeEnvia() throws Exception {
      int doc = documento(SicCont02CFD.PYMINGR01, "2.2", HOY, 9, 500, 10);
      SicCont02CFD cfd = new SicCont02CFD(doc, SicCont02CFD.PYMINGR01, 0);
      // The printer gets only the formatted-folio query, so the original string is missing and
      // doCreaXML must throw before anything is uploaded or mailed.
      jam20CFDException e = assertThrows(jam20CFDException.class,
            () -> cfd.doCreaXML(new JAMPrinterOut("select SOCSYST21_FORMATEADO from PRD_CFD(0," + doc + ",0)")));
      assertTrue(e.getMessage().contains("CADENA ORIGINAL"), e.getMessage());
      // get returns null on any status other than 200, which shows the XML never reached the
      // server.
      assertNull(get(JAMLibKernel.JAMURL_ROOT_XMLS + cfd.getNameFileXml()));
      assertEquals(0, mail.getReceivedMessages().length);
   }

   @Test
   void archivosRecuperadosYCancelacion() throws Exception {
      int doc = documento(SicCont02CFD.ERPDOCU20, "3.2", HOY, 10, 500, 10);
      // The first instance produces every file; its PNG bytes are kept to check that recovery
      // restores the same image.
      SicCont02CFD hecho = new SicCont02CFD(doc, SicCont02CFD.ERPDOCU20, 0);
      hecho.doCreaXML(impresora(SicCont02CFD.ERPDOCU20, doc, hecho));
      byte[] png = Files.readAllBytes(Path.of(LOCAL + hecho.getNameFilePng()));

      // A second instance for the same document uses the same file names. They are deleted
      // locally, and the PNG is deleted on the server too.
      SicCont02CFD cfd = new SicCont02CFD(doc, SicCont02CFD.ERPDOCU20, 0);
      for (String f : new String[] {cfd.getNameFileXml(), cfd.getNameFilePdf(), cfd.getNameFilePng()}) Files.delete(Path.of(LOCAL + f));
      HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(JAMLibKernel.JAMURL_ROOT_PICTURE + cfd.getNameFilePng())).DELETE().build(),
            HttpResponse.BodyHandlers.discarding());
      // Recovery must bring the XML back from the server, restore the PDF file and upload a PNG
      // identical to the original.
      cfd.doRecuperaArchivos(true);
      assertArrayEquals(get(JAMLibKernel.JAMURL_ROOT_XMLS + cfd.getNameFileXml()), Files.readAllBytes(Path.of(LOCAL + cfd.getNameFileXml())));
      assertTrue(new File(LOCAL + cfd.getNameFilePdf()).exists());
      assertArrayEquals(png, get(JAMLibKernel.JAMURL_ROOT_PICTURE + cfd.getNameFilePng()));
      assertTrue(cfd.doRecuperaArchivosUrl());
      assertEquals(JAMLibKernel.JAMURL_ROOT_FILES + cfd.getNameFilePdf(), cfd.getLinks()[0]);

      // setCancelaFolioPAC(false) must leave getUuidCancela holding the UUID that the first
      // instance stamped.
      cfd.setCancelaFolioPAC(false);
      assertEquals(hecho.getUuid(), cfd.getUuidCancela());

      int otro = documento(SicCont02CFD.ERPDOCU20, "3.2", HOY, 11, 500, 10);
      SicCont02CFD falso = new SicCont02CFD(otro, SicCont02CFD.ERPDOCU20, 0);
      // Stores a stamp for folio 11 directly through the PRD_CFDI procedure, although doCreaXML
      // never ran for that document; cancelling it must then fail with "no fue timbrado".
      fila("select * from PRD_CFDI(3, ?, '6F1C2B3A-0000-4000-8000-000000000000', null, '1.0', null, null)", falso.getIdFolioFiscal());
      jam20CFDException e = assertThrows(jam20CFDException.class, () -> new SicCont02CFD(otro, SicCont02CFD.ERPDOCU20, 0).setCancelaFolioPAC(false));
      assertTrue(e.getMessage().contains("no fue timbrado"), e.getMessage());
   }

   @Test
   void alertaDeFolios() throws Exception {
      // Folio 12 with 11 folios left, against an alert of 10, gives -1 and sends nothing.
      SicCont02CFD lejos = new SicCont02CFD(documento(SicCont02CFD.SRHNOMI01, "3.2", HOY, 12, 11, 10), SicCont02CFD.SRHNOMI01, 0);
      assertEquals(-1, lejos.getAlertaFolios());
      assertEquals(0, mail.getReceivedMessages().length);
      // Folio 13 with 10 left reaches the threshold. The alert value is then 10, and a mail to the
      // mail.example domain reports RESTAN = 10.
      SicCont02CFD cerca = new SicCont02CFD(documento(SicCont02CFD.SRHNOMI01, "3.2", HOY, 13, 10, 10), SicCont02CFD.SRHNOMI01, 0);
      assertEquals(10, cerca.getAlertaFolios());
      assertTrue(mail.waitForIncomingEmail(5000, 5));
      MimeMultipart mp = (MimeMultipart) mail.getReceivedMessagesForDomain("mail.example")[0].getContent();
      assertTrue(mp.getBodyPart(0).getContent().toString().contains("RESTAN = 10"));
   }

   @Test
   void contadorSinCerosALaIzquierda() throws Exception {
      int doc = documento(SicCont02CFD.PYMVENT20, "3.2", HOY, 14, 500, 10);
      // The default constructor zero-pads folio 14 to six digits; the extra true argument keeps it
      // unpadded.
      assertEquals("000014", new SicCont02CFD(doc, SicCont02CFD.PYMVENT20, 0).getFolio());
      SicCont02CFD cfd = new SicCont02CFD(doc, SicCont02CFD.PYMVENT20, 0, true);
      assertEquals("14", cfd.getFolio());
      // The PDF name pads the issuer id to eight digits and ends with series A plus the unpadded
      // folio, e.g. issuer 3 gives CFD-00000003-$$$$$$$$$A14.PDF.
      assertEquals(String.format("CFD-%08d-$$$$$$$$$A14.PDF", emisor), cfd.getNameFilePdf());
   }

   @Test
   void receptorSinCorreoNoEnvia() throws Exception {
      int doc = documento(SicCont02CFD.PYMVENT20, "3.2", HOY, 15, 500, 10);
      // The inner insert makes a company with an empty mail address. The outer update points the
      // document's receiver at it, and it needs its returning clause because inserta reads column
      // 1.
      inserta("update SICCFDI01_DOCUMENTOS set RELA_SOCSYST01_RECEPTOR = ? where ID_SICCFDI01 = ? returning ID_SICCFDI01",
            inserta("insert into SOCSYST01 (ENTIDAD, SOCSYST01_RFC, SOCSYST01_CORREO) values ('Sin correo', 'XAXX-010101-000', '') returning ID_SOCSYST01"), doc);
      assertFalse(new SicCont02CFD(doc, SicCont02CFD.PYMVENT20, 0).isWithMail());
   }

   // ------------------------------------------------------------------------------------------ helpers

   /** Original string of the XML: attribute values in document order but sello, noCertificado, certificado and the Complemento. */
   static String cadena(byte[] xml) throws Exception {
      // Starts with one bar; each kept attribute adds another bar before its value, and two bars
      // close the string.
      StringBuilder sb = new StringBuilder("|");
      SAXParserFactory f = SAXParserFactory.newInstance();
      f.setNamespaceAware(true);
      f.newSAXParser().parse(new ByteArrayInputStream(xml), new DefaultHandler() {
         // Depth counter for Complemento. It rises before that element's own attributes are read,
         // so those are skipped too, and it falls back on the matching end tag.
         int complemento = 0;
         public void startElement(String u, String l, String q, Attributes at) {
            if (l.equals("Complemento")) complemento++;
            // Values are trimmed and runs of whitespace are folded to one space, e.g. "Tornillo
            // de acero " becomes "Tornillo de acero".
            for (int i = 0; i < at.getLength(); i++)
               if (complemento == 0 && !List.of("sello", "noCertificado", "certificado").contains(at.getLocalName(i)))
                  sb.append('|').append(at.getValue(i).trim().replaceAll("\\s+", " "));
         }
         public void endElement(String u, String l, String q) {
            if (l.equals("Complemento")) complemento--;
         }
      });
      return sb.append("||").toString();
   }

   static boolean sellado(String alg, byte[] xml) throws Exception {
      // The certificado attribute must be the Base64 of the certificate's DER bytes.
      assertEquals(Base64.getEncoder().encodeToString(cer.getEncoded()), dom(xml).getAttribute("certificado"));
      Signature s = Signature.getInstance(alg);
      s.initVerify(cer);
      // The seal is checked over the UTF-8 bytes of the rebuilt original string, against the
      // Base64-decoded sello attribute.
      s.update(cadena(xml).getBytes(StandardCharsets.UTF_8));
      return s.verify(Base64.getDecoder().decode(dom(xml).getAttribute("sello")));
   }

   static Element dom(byte[] xml) throws Exception {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware(true);
      return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
   }

   static String qr(String png) throws Exception {
      // Decodes the first barcode ZXing finds in the PNG and returns its text.
      return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(ImageIO.read(new File(png)))))).getText();
   }

   /** Body of a GET, null when the server has no such file. */
   static byte[] get(String url) throws Exception {
      HttpResponse<byte[]> r = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofByteArray());
      // Any status other than 200 gives null, which the tests use to prove a file is absent.
      return r.statusCode() == 200 ? r.body() : null;
   }

   static List<String> adjuntos(String para) throws Exception {
      // Messages are filtered by the domain after '@', and exactly one must have arrived. Only
      // parts with a file name count as attachments, kept in part order.
      MimeMessage[] m = mail.getReceivedMessagesForDomain(para.substring(para.indexOf('@') + 1));
      assertEquals(1, m.length);
      List<String> nombres = new ArrayList<>();
      MimeMultipart mp = (MimeMultipart) m[0].getContent();
      for (int i = 0; i < mp.getCount(); i++) {
         BodyPart p = mp.getBodyPart(i);
         if (p.getFileName() != null) nombres.add(p.getFileName());
      }
      return nombres;
   }

   static List<Object> fila(String sql, Object... vals) throws Exception {
      try (Connection con = JAMClienteDB.getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
         for (int i = 0; i < vals.length; i++) ps.setObject(i + 1, vals[i]);
         try (ResultSet rs = ps.executeQuery()) {
            List<Object> l = new ArrayList<>();
            // Only the first row is read; no row gives an empty list.
            if (rs.next()) for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) l.add(rs.getObject(i));
            return l;
         }
      }
   }

   static int inserta(String sql, Object... vals) throws Exception {
      // Reads column 1 of the first row, so each statement passed here needs a returning clause or
      // a select. An empty result throws IndexOutOfBoundsException.
      return (Integer) fila(sql, vals).get(0);
   }

   static void run(String... cmd) throws Exception {
      // stderr is merged into stdout and read fully before waitFor, so a process with a lot of
      // output cannot block on a full pipe. That output becomes the failure message when the exit
      // code is not 0.
      Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
      String out = new String(p.getInputStream().readAllBytes());
      assertEquals(0, p.waitFor(), out);
   }
}
