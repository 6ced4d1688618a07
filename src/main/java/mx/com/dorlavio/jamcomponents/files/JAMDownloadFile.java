package mx.com.dorlavio.jamcomponents.files;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;

/**
 * Descarga un archivo de un servidor HTTP (las raices jam.url.*) a una ruta local.
 */
public class JAMDownloadFile
{
   private boolean logError = false;

   /**
    * Descarga la url en el archivo local; getError() dice si fallo (el archivo local no se toca).
    */
   public void download(String argUrl, String argArchivoLocal)
   {
      logError = true;
      try{
         HttpResponse<byte []> objResp = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(argUrl)).GET().build(),
               HttpResponse.BodyHandlers.ofByteArray());
         if(objResp.statusCode() != 200)
            return;
         File file = new File(argArchivoLocal);
         file.getParentFile().mkdirs();
         Files.write(file.toPath(), objResp.body());
         logError = false;
      }catch(Exception e){
      }
   }

   public boolean getError()
   {
      return logError;
   }
}
