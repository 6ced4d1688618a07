/*
 * Signs text with the issuer's encrypted private key, sends requests to the PAC over HTTP and
 * checks a PDF's text against expected text. getSello decrypts the key through getLlavePrivada and
 * returns a Base64 signature, used both for the invoice seal in jamcfd and for cancellation.
 * doCancela builds a form from the issuer RFC, the UUID, the certificate and a signature of
 * rfc|uuid, posts it through doPostPAC and stores the UUID from the reply in the jamcfd.
 */
package mx.com.dorlavio.cfd.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;

import mx.com.dorlavio.cfd.jamcfd;
import mx.com.dorlavio.jamcomponents.JAMLibKernel;

/**
 * Seguridad del CFD: sello con la llave privada cifrada del emisor, cancelacion con el PAC y
 * cotejo del Pdf contra el Xml.
 */
public class jam10seguridad
{
   /**
    * Java Cryptography Architecture algorithm names passed to Signature.getInstance.
    */
   public static final String MD5_RSA  = "MD5withRSA";
   public static final String SHA1_RSA = "SHA1withRSA";
   /**
    * Positions of the key file and the certificate file in the array given to doCancelar and
    * doCancelarSTO.
    */
   public static final int    IDX_KEY  = 0;
   public static final int    IDX_CER  = 1;

   /**
    * One Bouncy Castle instance, handed directly to the key converter and the decryptor builder
    * rather than registered in Security.
    */
   private static final BouncyCastleProvider objBC = new BouncyCastleProvider();

   /** Lee la llave privada: PKCS#8 DER cifrada con la clave. */
   public static PrivateKey getLlavePrivada(String argArchivoKey, String argClave) throws jam20CFDException
   {
      try{
         // The whole file is read as DER-encoded encrypted PKCS#8; a wrong password or format is
         // reported as jam20CFDException naming the file.
         PKCS8EncryptedPrivateKeyInfo objInfo = new PKCS8EncryptedPrivateKeyInfo(Files.readAllBytes(new File(argArchivoKey).toPath()));
         return new JcaPEMKeyConverter().setProvider(objBC).getPrivateKey(objInfo.decryptPrivateKeyInfo(
               new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider(objBC).build(argClave.toCharArray())));
      }catch(Exception e){
         throw new jam20CFDException("Error al leer la llave privada "+argArchivoKey+" "+e.getMessage());
      }
   }

   /** Base64 de la firma de los bytes UTF-8 del texto. */
   public static String getSello(String argArchivoKey, String argClave, String argAlgoritmo, String argTexto) throws jam20CFDException
   {
      // Key errors come from getLlavePrivada with their own message, outside this try.
      PrivateKey objLlave = getLlavePrivada(argArchivoKey, argClave);
      try{
         Signature objFirma = Signature.getInstance(argAlgoritmo);
         objFirma.initSign(objLlave);
         // The UTF-8 bytes are signed, so accented characters in the cadena original are signed as
         // multi-byte sequences.
         objFirma.update(argTexto.getBytes(StandardCharsets.UTF_8));
         return Base64.getEncoder().encodeToString(objFirma.sign());
      }catch(Exception e){
         throw new jam20CFDException("Error al generar el sello "+e.getMessage());
      }
   }

   /** Cancela el timbre del comprobante con el PAC (PAC "" o SFAC). */
   public static void doCancelar(jamcfd argCfd, String [] argArchivos, String argClave) throws jam20CFDException
   {
      doCancela("cancelar", argCfd, argArchivos, argClave);
   }

   /** Cancela el timbre del comprobante con el PAC STOC. */
   public static void doCancelarSTO(jamcfd argCfd, String [] argArchivos, String argClave) throws jam20CFDException
   {
      doCancela("cancelarsto", argCfd, argArchivos, argClave);
   }

   /**
    * Envia RFC y UUID firmados ("rfc|uuid", SHA1withRSA) con el certificado; guarda en el
    * comprobante el UUID que acusa el PAC.
    */
   private static void doCancela(String argRuta, jamcfd argCfd, String [] argArchivos, String argClave) throws jam20CFDException
   {
      String strUuid = argCfd.getUuid();
      // A document that was never stamped and has no CFDI_UUID stops here, before any file or
      // network access.
      if(strUuid == null)
         throw new jam20CFDException("El comprobante no esta timbrado");
      // The Emisor rfc must have been set through setEmisor before cancelling.
      String strRfc  = argCfd.getEmisor().getVariable("rfc");
      String strCer;
      try (InputStream in = new FileInputStream(argArchivos[IDX_CER])) {
         strCer = Base64.getEncoder().encodeToString(CertificateFactory.getInstance("X.509").generateCertificate(in).getEncoded());
      }catch(Exception e){
         throw new jam20CFDException("Error al leer el certificado "+e.getMessage());
      }
      // Each value is URL-encoded because the Base64 certificate and seal contain +, / and =, and
      // an unencoded + would be read as a space.
      String strForma = "rfc="+URLEncoder.encode(strRfc, StandardCharsets.UTF_8)
                      + "&uuid="+URLEncoder.encode(strUuid, StandardCharsets.UTF_8)
                      + "&certificado="+URLEncoder.encode(strCer, StandardCharsets.UTF_8)
                      + "&sello="+URLEncoder.encode(getSello(argArchivos[IDX_KEY], argClave, SHA1_RSA, strRfc+"|"+strUuid), StandardCharsets.UTF_8);
      byte [] bytAcuse = doPostPAC(argRuta, "application/x-www-form-urlencoded", strForma.getBytes(StandardCharsets.UTF_8));
      try{
         // The parser is not namespace aware; a reply whose root element has no UUID attribute
         // stores an empty string.
         argCfd.setUuidCancela(DocumentBuilderFactory.newInstance().newDocumentBuilder()
               .parse(new ByteArrayInputStream(bytAcuse)).getDocumentElement().getAttribute("UUID"));
      }catch(Exception e){
         throw new jam20CFDException("Acuse de cancelacion no valido "+e.getMessage());
      }
   }

   /** POST al PAC (jam.pac.url + ruta); un codigo distinto de 2xx es un error con el motivo. */
   public static byte [] doPostPAC(String argRuta, String argTipo, byte [] argCuerpo) throws jam20CFDException
   {
      // The property and the route are simply concatenated, with timbrar, cancelar or cancelarsto
      // appended to jam.pac.url.
      String strUrl = JAMLibKernel.getProperty("jam.pac.url") + argRuta;
      HttpResponse<byte []> objResp;
      try{
         // A new HttpClient serves each request, and the whole response body is read as bytes.
         objResp = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(strUrl)).header("Content-Type", argTipo)
               .POST(HttpRequest.BodyPublishers.ofByteArray(argCuerpo)).build(), HttpResponse.BodyHandlers.ofByteArray());
      }catch(Exception e){
         throw new jam20CFDException("No se pudo comunicar con el PAC "+strUrl+" "+e.getMessage());
      }
      // Integer division keeps the status class: 200 and 201 give 2 and pass, while 404 gives 4
      // and throws with the reply text.
      if(objResp.statusCode() / 100 != 2)
         throw new jam20CFDException("El PAC rechazo la solicitud ("+objResp.statusCode()+"): "+new String(objResp.body(), StandardCharsets.UTF_8));
      return objResp.body();
   }

   /** Si el texto del Pdf contiene el texto, sin contar blancos ni saltos de linea. */
   public static boolean getPdfVsXml(String argArchivoPdf, String argTexto) throws jam20CFDException
   {
      try (PDDocument objPdf = Loader.loadPDF(new File(argArchivoPdf))) {
         // Whitespace is removed on both sides, so a PDF that prints 1 160.00 across a line break
         // still matches 1160.00.
         return new PDFTextStripper().getText(objPdf).replaceAll("\\s+", "").contains(argTexto.replaceAll("\\s+", ""));
      }catch(Exception e){
         throw new jam20CFDException("Error al leer el Pdf "+argArchivoPdf+" "+e.getMessage());
      }
   }
}
