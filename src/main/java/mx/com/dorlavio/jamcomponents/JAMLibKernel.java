package mx.com.dorlavio.jamcomponents;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Properties;

/**
 * Nucleo de la libreria: la configuracion (jam.properties del classpath; una propiedad de
 * sistema de la JVM con la misma clave tiene prioridad) y los datos de la sesion.
 */
public class JAMLibKernel {

	private static final Properties props = new Properties();

	static {
		try (InputStream in = JAMLibKernel.class.getResourceAsStream("/jam.properties")) {
			if (in != null) props.load(in);
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/** Raiz HTTP de los archivos (pdf, key, cer). */
	public static final String JAMURL_ROOT_FILES = getProperty("jam.url.files");
	/** Raiz HTTP de los xml. */
	public static final String JAMURL_ROOT_XMLS = getProperty("jam.url.xmls");
	/** Raiz HTTP de las imagenes. */
	public static final String JAMURL_ROOT_PICTURE = getProperty("jam.url.picture");
	/** Carpeta local de trabajo, terminada en "/". */
	public static final String JAMURL_ROOT_LOCAL_IMG = getProperty("jam.dir.local");
	public static final String ParamJAMInstname = getProperty("jam.instname");
	public static final String ParamJAMUsersyst = getProperty("jam.usersyst");
	public static final String ParamJAMServername = getProperty("jam.servername");

	static {
		new File(JAMURL_ROOT_LOCAL_IMG).mkdirs();
	}

	/** Valor de una clave de configuracion; la propiedad de sistema gana. */
	public static String getProperty(String argKey) {
		return System.getProperty(argKey, props.getProperty(argKey));
	}

	private static int getPropertyInt(String argKey, int argDefault) {
		String strValor = getProperty(argKey);
		return strValor == null || strValor.trim().isEmpty() ? argDefault : Integer.parseInt(strValor.trim());
	}

	/** Programa que abre los pdf. */
	public static String getPathPdf() {
		return getProperty("jam.pdf.viewer");
	}

	public static int getDecimalesDefault() {
		return getPropertyInt("jam.decimales", 2);
	}

	/** Empresa configurada para la sesion; 0 si no hay. */
	public static int getIdSocSyst01() {
		return getPropertyInt("jam.empresa", 0);
	}

	/** Fecha de trabajo: hoy. */
	public static Date getFecha() {
		return new Date();
	}

	/** Datos de seguridad del usuario de la sesion. */
	public static JAMSegu JAMSegu() {
		return new JAMSegu();
	}

	public static class JAMSegu {
		/** Parametro numerico del usuario (jam.usuario.parametro), p.ej. su empresa por defecto. */
		public int getParametroInt() {
			return getPropertyInt("jam.usuario.parametro", 0);
		}
	}
}
