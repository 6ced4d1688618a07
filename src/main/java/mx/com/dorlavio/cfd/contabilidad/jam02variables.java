package mx.com.dorlavio.cfd.contabilidad;

import mx.com.dorlavio.jamsrv.JAMRowSet;

public class jam02variables {

    public static class doXmlReferencias {

        /**
         * Returns the ID_SOCSYST10 of the reference type with that SOCSYST10_CODIGO in the rowset,
         * leaving the cursor on its row.
         */
        public static int getValidaReferencias(JAMRowSet argRowSet, String argCodigo) throws Exception {
            int intId = argRowSet.findID("SOCSYST10_CODIGO", argCodigo, "ID_SOCSYST10");
            if (intId == -1) {
                throw new Exception("ERROR de Datos : No se ha localizado el Tipo de Referencia " + argCodigo +
                    ", Debe Verificar Tipo de Referencia del SOCSYST10, clave TR40");
            }
            return intId;
        }
    }
}
