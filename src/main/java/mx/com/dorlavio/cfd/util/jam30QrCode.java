/*
 * Builds the QR image for a CFDI from the issuer and receiver RFCs, the total and the UUID. The
 * PNG is written to the given file, its bytes are stored in the jamcfd, and the file can then be
 * uploaded.
 */
package mx.com.dorlavio.cfd.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Locale;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import mx.com.dorlavio.cfd.jamcfd;
import mx.com.dorlavio.jamcomponents.files.JAMLoadFile;

/**
 * Imagen Png del codigo QR del CFDI: ?re=rfc emisor&rr=rfc receptor&tt=total&id=UUID. La deja en
 * el archivo indicado y en el comprobante (setPicCBB) y la sube al servidor de imagenes.
 */
public class jam30QrCode
{
   public jam30QrCode(String argArchivoPng, jamcfd argCfd) throws jam20CFDException
   {
      // By default the image is uploaded.
      this(argArchivoPng, argCfd, true);
   }

   /**
    * @param argEnviaAlServidor   true si se sube la imagen al servidor (jam.url.picture)
    */
   public jam30QrCode(String argArchivoPng, jamcfd argCfd, boolean argEnviaAlServidor) throws jam20CFDException
   {
      // The total is zero-padded to 17 characters with six decimals, so 1160.00 becomes
      // 0000001160.000000; a missing UUID leaves id empty.
      String strTexto = "?re=" + argCfd.getEmisor().getVariable("rfc")
                      + "&rr=" + argCfd.getReceptor().getVariable("rfc")
                      + "&tt=" + String.format(Locale.US, "%017.6f", new BigDecimal(argCfd.getComprobante().getVariable("total")))
                      + "&id=" + (argCfd.getUuid() == null ? "" : argCfd.getUuid());
      try{
         ByteArrayOutputStream bytPng = new ByteArrayOutputStream();
         // The matrix is 250 by 250 with error correction level M.
         MatrixToImageWriter.writeToStream(new QRCodeWriter().encode(strTexto, BarcodeFormat.QR_CODE, 250, 250,
               Collections.singletonMap(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M)), "PNG", bytPng);
         File file = new File(argArchivoPng);
         file.getParentFile().mkdirs();
         Files.write(file.toPath(), bytPng.toByteArray());
         argCfd.setPicCBB(bytPng.toByteArray());
      }catch(Exception e){
         throw new jam20CFDException("Error al generar el codigo QR "+e.getMessage());
      }
      // The upload runs after the file is written and setPicCBB is called, so a failed upload
      // still leaves both in place.
      if(argEnviaAlServidor && !new JAMLoadFile(argArchivoPng).JAMStar())
         throw new jam20CFDException("Error al subir la imagen del codigo QR "+argArchivoPng);
   }
}
