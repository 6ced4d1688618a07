/*
 * Runs the given SQL statements through JAMClienteDB.getRowSets and turns every column value of
 * every row into one or more text lines of at most 95 characters. Those lines are laid out top to
 * bottom on Letter pages in 9-point Courier, and the document is saved. Each call to JAMStarOnly
 * resets logError, which getError reports afterwards.
 */
package mx.com.dorlavio.jamcomponents.printer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import mx.com.dorlavio.jamcomponents.JAMLibKernel;
import mx.com.dorlavio.jamdb.JAMClienteDB;
import mx.com.dorlavio.jamsrv.JAMRowSet;

/**
 * Impresion de consultas a Pdf: cada columna de cada fila es una linea de texto (las largas se
 * parten al ancho de la hoja).
 */
public class JAMPrinterOut
{
   /**
    * Courier is fixed width, so 95 characters at 9 points take 95 × 5.4 = 513 points. That fits
    * inside the 532 points left between the 40-point margins of a 612-point-wide Letter page.
    */
   private static final int   COLUMNAS = 95;
   private static final float MARGEN   = 40f;
   private static final float RENGLON  = 11f;
   private final String []    arrSqls;
   private boolean            logError = false;

   public JAMPrinterOut(String... argSqls)
   {
      arrSqls = argSqls;
   }

   /**
    * Ejecuta las consultas y escribe el Pdf jam.dir.local + nombre + ".PDF".
    * @param argCopias   copias en papel; solo se genera el Pdf
    * @param argNombre   nombre del archivo sin extension
    */
   public void JAMStarOnly(String argCopias, String argNombre)
   {
      logError = false;
      try (PDDocument objPdf = new PDDocument()) {
         List<String> lstLineas = new ArrayList<String>();
         for(JAMRowSet rst : JAMClienteDB.getRowSets(arrSqls))
         {
            rst.beforeFirst();
            while(rst.next())
            {
               for(int i = 1; i <= rst.getColumnCount(); i++)
               {
                  String strValor = rst.getString(rst.getColumnName(i));
                  // A null value prints as an empty line. Carriage returns, newlines and tabs
                  // become spaces, so each chunk stays one text line.
                  strValor = strValor == null ? "" : strValor.replaceAll("[\\r\\n\\t]", " ");
                  // The do-while emits at least one line, even for an empty value. A 200-character
                  // value yields chunks of 95, 95 and 10.
                  do{
                     lstLineas.add(strValor.substring(0, Math.min(COLUMNAS, strValor.length())));
                     strValor = strValor.substring(Math.min(COLUMNAS, strValor.length()));
                  }while(!strValor.isEmpty());
               }
            }
         }
         PDType1Font objFont = new PDType1Font(Standard14Fonts.FontName.COURIER);
         PDPageContentStream objTexto = null;
         float y = 0;
         for(String strLinea : lstLineas)
         {
            // A new page starts before the first line and whenever y falls below the bottom
            // margin. y starts at 792 − 40 = 752 and drops 11 per line, so each page holds 65
            // lines.
            if(objTexto == null || y < MARGEN)
            {
               if(objTexto != null)
               {
                  objTexto.endText();
                  objTexto.close();
               }
               PDPage objHoja = new PDPage(PDRectangle.LETTER);
               objPdf.addPage(objHoja);
               objTexto = new PDPageContentStream(objPdf, objHoja);
               objTexto.beginText();
               objTexto.setFont(objFont, 9);
               objTexto.setLeading(RENGLON);
               y = objHoja.getMediaBox().getHeight() - MARGEN;
               objTexto.newLineAtOffset(MARGEN, y);
            }
            objTexto.showText(strLinea);
            objTexto.newLine();
            y -= RENGLON;
         }
         if(objTexto != null)
         {
            objTexto.endText();
            objTexto.close();
         }
         else
            objPdf.addPage(new PDPage(PDRectangle.LETTER));
         File file = new File(JAMLibKernel.JAMURL_ROOT_LOCAL_IMG + argNombre + ".PDF");
         file.getParentFile().mkdirs();
         objPdf.save(file);
      }catch(Exception e){
         System.err.println("JAMPrinterOut: " + e);
         logError = true;
      }
   }

   /** true si la ultima impresion fallo. */
   public boolean getError()
   {
      return logError;
   }
}
