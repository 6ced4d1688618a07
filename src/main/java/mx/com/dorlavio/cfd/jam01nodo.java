package mx.com.dorlavio.cfd;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Nodo del Xml del comprobante: nombre, atributos en el orden del documento e hijos.
 */
public class jam01nodo
{
   private final String                       strNombre;
   private final LinkedHashMap<String,String> mapAtributos = new LinkedHashMap<String,String>();
   private final List<jam01nodo>              lstHijos     = new ArrayList<jam01nodo>();

   /**
    * @param argNombre   nombre del elemento
    * @param argOrden    atributos que fijan su lugar en el documento antes de tener valor
    */
   public jam01nodo(String argNombre, String... argOrden)
   {
      strNombre = argNombre;
      for(String strAtributo : argOrden)
         mapAtributos.put(strAtributo, null);
   }

   public String getVariable(String argNombre)
   {
      return mapAtributos.get(argNombre);
   }

   public void setVariable(String argNombre, String argValor)
   {
      mapAtributos.put(argNombre, argValor);
   }

   public String getNombre()
   {
      return strNombre;
   }

   /** Agrega un hijo al final y lo devuelve. */
   public jam01nodo addHijo(jam01nodo argHijo)
   {
      lstHijos.add(argHijo);
      return argHijo;
   }

   public List<jam01nodo> getHijos()
   {
      return lstHijos;
   }

   /**
    * Valores para la cadena original: los atributos con valor en el orden del documento, salvo
    * sello, noCertificado, certificado y los espacios de nombres, sin el Complemento; cada uno
    * recortado y con los blancos interiores reducidos a uno.
    */
   void doCadena(List<String> argValores)
   {
      if(strNombre.equals("Complemento"))
         return;
      for(Map.Entry<String,String> e : mapAtributos.entrySet())
      {
         String strClave = e.getKey();
         if(isVacio(e.getValue()) || strClave.equals("sello") || strClave.equals("noCertificado")
            || strClave.equals("certificado") || strClave.startsWith("xmlns"))
            continue;
         argValores.add(e.getValue().trim().replaceAll("\\s+", " "));
      }
      for(jam01nodo objHijo : lstHijos)
         objHijo.doCadena(argValores);
   }

   /** Escribe el elemento; los atributos sin valor no se escriben. */
   void doXml(StringBuilder argXml)
   {
      argXml.append('<').append(strNombre);
      for(Map.Entry<String,String> e : mapAtributos.entrySet())
      {
         if(!isVacio(e.getValue()))
            argXml.append(' ').append(e.getKey()).append("=\"").append(getEscapa(e.getValue())).append('"');
      }
      if(lstHijos.isEmpty())
      {
         argXml.append("/>");
         return;
      }
      argXml.append('>');
      for(jam01nodo objHijo : lstHijos)
         objHijo.doXml(argXml);
      argXml.append("</").append(strNombre).append('>');
   }

   private static boolean isVacio(String argValor)
   {
      return argValor == null || argValor.trim().isEmpty();
   }

   private static String getEscapa(String argValor)
   {
      return argValor.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                     .replace("\n", "&#10;").replace("\r", "&#13;").replace("\t", "&#9;");
   }
}
