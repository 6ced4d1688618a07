package mx.com.dorlavio.jamcomponents.files;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import mx.com.dorlavio.jamcomponents.JAMLibKernel;

/**
 * Sube un archivo local al servidor de archivos con HTTP PUT, en la raiz de su tipo: .XML a
 * jam.url.xmls, .PNG a jam.url.picture, los demas a jam.url.files.
 */
public class JAMLoadFile
{
   private final File file;
   private boolean    logUpperTipo = true;

   public JAMLoadFile(String argArchivoLocal)
   {
      file = new File(argArchivoLocal);
   }

   /** true (por omision) sube el archivo con la extension en mayusculas. */
   public void setUpperTipo(boolean argFlag)
   {
      logUpperTipo = argFlag;
   }

   /** Sube el archivo; true si el servidor lo acepto. */
   public boolean JAMStar()
   {
      String strNombre = file.getName();
      int    intPunto  = strNombre.lastIndexOf('.');
      String strTipo   = intPunto < 0 ? "" : strNombre.substring(intPunto + 1);
      if(logUpperTipo && intPunto >= 0)
         strNombre = strNombre.substring(0, intPunto + 1) + strTipo.toUpperCase();
      String strRaiz = strTipo.equalsIgnoreCase("XML") ? JAMLibKernel.JAMURL_ROOT_XMLS
                     : strTipo.equalsIgnoreCase("PNG") ? JAMLibKernel.JAMURL_ROOT_PICTURE : JAMLibKernel.JAMURL_ROOT_FILES;
      try{
         HttpResponse<Void> objResp = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(strRaiz + strNombre))
               .PUT(HttpRequest.BodyPublishers.ofFile(file.toPath())).build(), HttpResponse.BodyHandlers.discarding());
         return objResp.statusCode() / 100 == 2;
      }catch(Exception e){
         return false;
      }
   }
}
