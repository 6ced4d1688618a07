/*
 * Collects a sender, recipients, subject, text and attachments through setters; doEnviarCorreo
 * then builds a multipart MIME message and sends it over SMTP to the host and port read from
 * JAMLibKernel properties. The text part comes first, followed by one part per attachment row.
 * SMTP authentication is used only when a non-empty password is set. Any exception while building
 * or sending is printed to standard error and turned into a false result, so callers must check
 * what doEnviarCorreo returns.
 */
package mx.com.dorlavio.jamcomponents.jammail;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import mx.com.dorlavio.jamcomponents.JAMLibKernel;

/**
 * Correo con archivos adjuntos por SMTP al servidor jam.mail.host:jam.mail.port.
 */
public class JAMMail
{
   private String        strRemitente  = null;
   private String        strClave      = null;
   private String        strNombre     = null;
   private String        strAsunto     = "";
   private String        strMensaje    = "";
   /**
    * Recipient and attachment lists start empty, so a message can be sent without calling their
    * setters. Each setter stores the caller's array and replaces the whole list.
    */
   private String []     arrDirecciones    = new String[0];
   private String []     arrDireccionesBCC = new String[0];
   private String [][]   arrArchivos   = new String[0][];

   /**
    * Remitente y clave con que se envia; sin remitente se usa la cuenta jam.mail.user y
    * jam.mail.password.
    * @param argNombre   nombre que ve el destinatario
    */
   public void doConfigMailOfficeNet2(String argRemitente, String argClave, String argNombre)
   {
      // A null sender replaces both the sender and the password with the configured account, even
      // when a password was passed.
      if(argRemitente == null)
      {
         argRemitente = JAMLibKernel.getProperty("jam.mail.user");
         argClave     = JAMLibKernel.getProperty("jam.mail.password");
      }
      strRemitente = argRemitente;
      strClave     = argClave;
      strNombre    = argNombre;
   }

   public void doAsunto(String argAsunto)                   { strAsunto = argAsunto; }
   public void doDirecciones(String [] argDirecciones)      { arrDirecciones = argDirecciones; }
   public void doDireccionesBCC(String [] argDirecciones)   { arrDireccionesBCC = argDirecciones; }
   public void doMensajeTEXT(String argMensaje)             { strMensaje = argMensaje; }

   /** Filas {ruta local, nombre del adjunto}; las filas nulas no se adjuntan. */
   public void doAdjuntaArchivos(String [][] argArchivos)   { arrArchivos = argArchivos; }

   /** Envia el correo; false si no se pudo. */
   public boolean doEnviarCorreo()
   {
      try{
         Properties props = new Properties();
         props.put("mail.smtp.host", JAMLibKernel.getProperty("jam.mail.host"));
         props.put("mail.smtp.port", JAMLibKernel.getProperty("jam.mail.port"));
         // A null or empty password turns SMTP authentication off and selects the Transport.send
         // overload without credentials further down.
         boolean logAuth = strClave != null && !strClave.isEmpty();
         props.put("mail.smtp.auth", String.valueOf(logAuth));
         MimeMessage msg = new MimeMessage(Session.getInstance(props));
         // The display name, the subject and the body are all encoded as UTF-8.
         msg.setFrom(new InternetAddress(strRemitente, strNombre, "UTF-8"));
         msg.setRecipients(Message.RecipientType.TO, getDirecciones(arrDirecciones));
         msg.setRecipients(Message.RecipientType.BCC, getDirecciones(arrDireccionesBCC));
         msg.setSubject(strAsunto, "UTF-8");
         MimeMultipart objPartes = new MimeMultipart();
         MimeBodyPart objTexto = new MimeBodyPart();
         objTexto.setText(strMensaje, "UTF-8");
         objPartes.addBodyPart(objTexto);
         for(String [] arrArchivo : arrArchivos)
         {
            // A null row, or a row without a path, is skipped. A row with fewer than two entries
            // makes arrArchivo[1] throw, and the send ends in false.
            if(arrArchivo == null || arrArchivo[0] == null)
               continue;
            MimeBodyPart objAdjunto = new MimeBodyPart();
            objAdjunto.attachFile(new File(arrArchivo[0]));
            objAdjunto.setFileName(arrArchivo[1]);
            objPartes.addBodyPart(objAdjunto);
         }
         msg.setContent(objPartes);
         if(logAuth)
            Transport.send(msg, strRemitente, strClave);
         else
            Transport.send(msg);
         return true;
      }catch(Exception e){
         System.err.println("JAMMail: " + e);
         return false;
      }
   }

   /**
    * InternetAddress parses each address. A malformed address or a null array throws, and
    * doEnviarCorreo then returns false.
    */
   private static InternetAddress [] getDirecciones(String [] argDirecciones) throws Exception
   {
      List<InternetAddress> lst = new ArrayList<InternetAddress>();
      for(String strDireccion : argDirecciones)
         lst.add(new InternetAddress(strDireccion));
      return lst.toArray(new InternetAddress[0]);
   }
}
