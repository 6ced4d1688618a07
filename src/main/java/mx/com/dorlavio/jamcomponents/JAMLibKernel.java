package mx.com.dorlavio.jamcomponents;

import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.function.Supplier;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import mx.com.dorlavio.jamcomponents.jamform.JAMForm;
import mx.com.dorlavio.jamsrv.JAMUtil;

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

	// ---------------------------------------------------------------- escritorio y accesos
	private static JDesktopPane objDesktop = null;
	private static final Map<Integer, Supplier<JAMForm>> mapAccesos = new HashMap<Integer, Supplier<JAMForm>>();

	/** El programa anfitrion registra la pantalla que abre JAMButtonAcceso con ese numero de acceso. */
	public static void registerAcceso(int argAcceso, Supplier<JAMForm> argPantalla) {
		mapAccesos.put(argAcceso, argPantalla);
	}

	/** Una pantalla nueva para el numero de acceso; null si el anfitrion no registro ninguna. */
	public static JAMForm getAcceso(int argAcceso) {
		Supplier<JAMForm> objPantalla = mapAccesos.get(argAcceso);
		return objPantalla == null ? null : objPantalla.get();
	}

	/**
	 * Muestra la pantalla en el escritorio del programa, un JFrame con un JDesktopPane que se crea
	 * la primera vez. Con argModal = true vuelve solo cuando la pantalla se oculta o se cierra
	 * (los eventos siguen atendiendose en un secondary loop).
	 */
	public static void JAMFormCall(JAMForm argForm, boolean argModal) {
		if (objDesktop == null) {
			JFrame frmDesktop = new JFrame(ParamJAMInstname);
			objDesktop = new JDesktopPane();
			frmDesktop.setContentPane(objDesktop);
			frmDesktop.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			frmDesktop.setSize(1024, 720);
			frmDesktop.setLocationRelativeTo(null);
			frmDesktop.addWindowListener(new WindowAdapter() {
				public void windowClosed(WindowEvent e) {
					objDesktop = null;
				}
			});
			frmDesktop.setVisible(true);
		}
		if (argForm.getParent() != objDesktop) {
			if (argForm.getWidth() == 0) argForm.pack();
			objDesktop.add(argForm);
			JAMUtil.setCentraDialog(argForm);
		}
		argForm.setVisible(true);
		argForm.toFront();
		try {
			argForm.setSelected(true);
		} catch (PropertyVetoException e) { }
		if (!argModal) return;

		final SecondaryLoop objLoop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
		ComponentAdapter objOculta = new ComponentAdapter() {
			public void componentHidden(ComponentEvent e) {
				objLoop.exit();
			}
		};
		InternalFrameAdapter objCierra = new InternalFrameAdapter() {
			public void internalFrameClosed(InternalFrameEvent e) {
				objLoop.exit();
			}
		};
		argForm.addComponentListener(objOculta);
		argForm.addInternalFrameListener(objCierra);
		if (argForm.isVisible() && !argForm.isClosed()) objLoop.enter();
		argForm.removeComponentListener(objOculta);
		argForm.removeInternalFrameListener(objCierra);
	}
}
