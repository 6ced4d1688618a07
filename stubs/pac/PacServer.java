/*
 * Stand-in for the PAC (the authorised certification provider that stamps CFDI 3.x and cancels
 * them), for tests and local runs. A small HTTP server on loopback, JDK only:
 *   java stubs/pac/PacServer.java http://localhost:8089/
 * POST /timbrar     body: the sealed Comprobante XML. Checks the seal with the certificate it
 *                   carries over the original string and answers a tfd:TimbreFiscalDigital
 *                   (version 1.0, new UUID, FechaTimbrado, selloCFD, noCertificadoSAT, selloSAT
 *                   signed with this server's own key, made at start), or 4xx with the reason.
 * POST /cancelar    (PAC "" or SFAC) and /cancelarsto (STOC), form fields rfc, uuid, certificado
 *                   and sello (Base64 SHA1withRSA of "rfc|uuid" with the issuer's key): answers the
 *                   acknowledgement, or 4xx for a UUID it never stamped or a bad request.
 * Stamped UUIDs are kept in memory while it runs.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class PacServer {

   static KeyPair llaves;
   static String noCertificadoSAT;
   /** UUID -> {rfc del emisor, certificado Base64} de lo timbrado. */
   static final Map<String, String[]> timbrados = new HashMap<>();

   public static void main(String[] args) throws Exception {
      int puerto = URI.create(args[0]).getPort();
      KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
      gen.initialize(2048);
      // The key behind selloSAT is made fresh at each start, and noCertificadoSAT is 20 random
      // digits with no certificate behind it. The SAT stamps against a published certificate, so
      // no one outside this server can verify its selloSAT.
      llaves = gen.generateKeyPair();
      StringBuilder sb = new StringBuilder();
      Random r = new Random();
      for (int i = 0; i < 20; i++) sb.append(r.nextInt(10));
      noCertificadoSAT = sb.toString();
      HttpServer srv = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
      srv.createContext("/", PacServer::atiende);
      srv.start();
      System.out.println("PAC stand-in on 127.0.0.1:" + puerto);
   }

   static void atiende(HttpExchange ex) {
      try {
         String ruta = ex.getRequestURI().getPath();
         byte[] cuerpo = ex.getRequestBody().readAllBytes();
         if (!ex.getRequestMethod().equals("POST")) responde(ex, 404, "Use POST /timbrar, /cancelar o /cancelarsto");
         else if (ruta.equals("/timbrar")) timbrar(ex, cuerpo);
         else if (ruta.equals("/cancelar") || ruta.equals("/cancelarsto")) cancelar(ex, new String(cuerpo, StandardCharsets.UTF_8));
         else responde(ex, 404, "Ruta desconocida " + ruta);
      } catch (Exception e) {
         try { responde(ex, 400, "Solicitud no valida: " + e); } catch (Exception e2) { }
      }
   }

   static void timbrar(HttpExchange ex, byte[] xml) throws Exception {
      // The original string: every attribute value in document order except sello,
      // noCertificado and certificado, trimmed, inner blanks made one.
      Map<String, String> comp = new HashMap<>();
      StringBuilder cadena = new StringBuilder("|");
      SAXParserFactory f = SAXParserFactory.newInstance();
      f.setNamespaceAware(true);
      f.newSAXParser().parse(new ByteArrayInputStream(xml), new DefaultHandler() {
         int complemento = 0;
         public void startElement(String uri, String local, String q, Attributes at) {
            if (local.equals("Complemento")) complemento++;
            for (int i = 0; i < at.getLength(); i++) {
               String n = at.getLocalName(i), v = at.getValue(i).trim().replaceAll("\\s+", " ");
               if (local.equals("Comprobante") || local.equals("Emisor")) comp.put(local + "." + n, v);
               if (complemento == 0 && !n.equals("sello") && !n.equals("noCertificado") && !n.equals("certificado"))
                  cadena.append("|").append(v);
            }
         }
         public void endElement(String uri, String local, String q) {
            if (local.equals("Complemento")) complemento--;
         }
      });
      cadena.append("||");
      String version = comp.getOrDefault("Comprobante.version", "");
      if (!version.startsWith("3.")) { responde(ex, 400, "Solo se timbran comprobantes 3.x, no la version " + version); return; }
      String sello = comp.get("Comprobante.sello"), cer = comp.get("Comprobante.certificado");
      if (sello == null || cer == null) { responde(ex, 400, "El comprobante no tiene sello o certificado"); return; }
      String fecha = comp.getOrDefault("Comprobante.fecha", "");
      // Every 3.x comprobante is checked with MD5 or SHA1 and answered with a TimbreFiscalDigital
      // 1.0. CFDI 3.3 is sealed with SHA-256 and stamped with TimbreFiscalDigital 1.1, so a valid
      // 3.3 seal fails here.
      String alg = fecha.compareTo("2011") < 0 ? "MD5withRSA" : "SHA1withRSA";
      if (!verifica(alg, cer, cadena.toString(), sello)) { responde(ex, 400, "El sello del comprobante no corresponde a la cadena original y al certificado"); return; }

      String uuid = UUID.randomUUID().toString().toUpperCase();
      String fechaTimbrado = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
      Signature s = Signature.getInstance("SHA1withRSA");
      s.initSign(llaves.getPrivate());
      s.update(("||1.0|" + uuid + "|" + fechaTimbrado + "|" + sello + "|" + noCertificadoSAT + "||").getBytes(StandardCharsets.UTF_8));
      String selloSAT = Base64.getEncoder().encodeToString(s.sign());
      timbrados.put(uuid, new String[] {comp.get("Emisor.rfc"), cer});
      responde(ex, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tfd:TimbreFiscalDigital xmlns:tfd=\"http://www.sat.gob.mx/TimbreFiscalDigital\""
            + " version=\"1.0\" UUID=\"" + uuid + "\" FechaTimbrado=\"" + fechaTimbrado + "\" selloCFD=\"" + sello
            + "\" noCertificadoSAT=\"" + noCertificadoSAT + "\" selloSAT=\"" + selloSAT + "\"/>");
   }

   static void cancelar(HttpExchange ex, String form) throws Exception {
      Map<String, String> p = new HashMap<>();
      for (String par : form.split("&")) {
         int i = par.indexOf('=');
         if (i > 0) p.put(par.substring(0, i), URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
      }
      String rfc = p.get("rfc"), uuid = p.get("uuid");
      String[] timbre = uuid == null ? null : timbrados.get(uuid.toUpperCase());
      if (timbre == null) { responde(ex, 404, "El UUID " + uuid + " no fue timbrado por este PAC"); return; }
      if (!timbre[0].equals(rfc)) { responde(ex, 403, "El UUID " + uuid + " no pertenece al RFC " + rfc); return; }
      if (!timbre[1].equals(p.get("certificado")) || !verifica("SHA1withRSA", timbre[1], rfc + "|" + uuid, p.get("sello"))) {
         responde(ex, 400, "La solicitud no esta firmada con el certificado del comprobante");
         return;
      }
      String fecha = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
      // Every accepted request gets EstatusUUID 201, even for a UUID already cancelled, since
      // timbrados is never updated on cancel; the SAT answers 202 for a UUID cancelled before.
      responde(ex, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Acuse Fecha=\"" + fecha + "\" RfcEmisor=\"" + rfc
            + "\" UUID=\"" + uuid.toUpperCase() + "\" EstatusUUID=\"201\"/>");
   }

   static boolean verifica(String alg, String cerBase64, String texto, String sello) {
      try {
         X509Certificate cer = (X509Certificate) CertificateFactory.getInstance("X.509")
               .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(cerBase64)));
         Signature s = Signature.getInstance(alg);
         s.initVerify(cer.getPublicKey());
         s.update(texto.getBytes(StandardCharsets.UTF_8));
         return s.verify(Base64.getDecoder().decode(sello));
      } catch (Exception e) {
         return false;
      }
   }

   static void responde(HttpExchange ex, int codigo, String texto) throws Exception {
      byte[] b = texto.getBytes(StandardCharsets.UTF_8);
      ex.getResponseHeaders().set("Content-Type", codigo == 200 ? "text/xml; charset=UTF-8" : "text/plain; charset=UTF-8");
      ex.sendResponseHeaders(codigo, b.length);
      try (OutputStream os = ex.getResponseBody()) { os.write(b); }
   }
}
