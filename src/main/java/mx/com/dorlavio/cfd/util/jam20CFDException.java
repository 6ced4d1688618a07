package mx.com.dorlavio.cfd.util;

/**
 * Error del proceso de comprobantes fiscales digitales (CFD/CFDI)
 */
public class jam20CFDException extends Exception
{
   public jam20CFDException(String argMensaje)
   {
      super(argMensaje);
   }
}
