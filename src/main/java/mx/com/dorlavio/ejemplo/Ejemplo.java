package mx.com.dorlavio.ejemplo;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import mx.com.dorlavio.jamcodpostales.JAMCodPostales;
import mx.com.dorlavio.jamcomponents.JAMLibKernel;
import mx.com.dorlavio.jamcomponents.jamform.JAMForm;
import mx.com.dorlavio.jamdb.JAMClienteDB;
import mx.com.dorlavio.jamsica.SicCont02ABM;
import mx.com.dorlavio.jamsigueconta.MsgPoli04SaldoBancos;
import mx.com.dorlavio.jamsigueconta.MsgPoli09Calculo;

/**
 * Programa de ejemplo: abre en una ventana los paneles de la libreria sobre la base configurada
 * (jam.db.url): el codigo postal (JAMCodPostales, con el Frame de la ventana) y una pantalla
 * (JAMForm, mostrada con JAMLibKernel.JAMFormCall) con las cuentas de una empresa
 * (SicCont02ABM), el calculo de impuestos (MsgPoli09Calculo) y el saldo de un banco
 * (MsgPoli04SaldoBancos).
 * <p>
 * Argumentos, todos opcionales, como los daria el programa que llama:
 * {@code empresa cliente cuentaCliente importe banco anio mes}
 * <ul>
 * <li>empresa: ID_SOCSYST01; sus cuentas, sus impuestos y el saldo de su banco;</li>
 * <li>cliente: id del cliente (cualquier numero que no sea -1) y cuentaCliente: su cuenta
 * ID_SICCONT02, la del renglon de cuadre del calculo;</li>
 * <li>importe: el importe de la factura que se calcula;</li>
 * <li>banco: la cuenta ID_SICCONT02 del banco; anio y mes del saldo (por omision, hoy).</li>
 * </ul>
 * Sin argumentos los paneles quedan vacios.
 */
public class Ejemplo {

	private static final String[] CAMPOS = { "SICCONT72", "VW_SICCONT72", "RELA_SOCSYST01", "ID_SICCONT72",
			"SICCONT72_FECHA", "SICCONT72_CODIGO", "RELA_SOCSYST10_BANCO", "RELA_SOCSYST10_MONEDA" };

	public static void main(final String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					abre(args);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private static void abre(String[] args) throws Exception {
		Calendar hoy = Calendar.getInstance();
		int empresa = arg(args, 0, 0), cliente = arg(args, 1, -1), cuentaCliente = arg(args, 2, 0);
		double importe = args.length > 3 ? Double.parseDouble(args[3]) : 0;
		int banco = arg(args, 4, 0), anio = arg(args, 5, hoy.get(Calendar.YEAR)), mes = arg(args, 6, hoy.get(Calendar.MONTH) + 1);

		JAMForm form = new JAMForm();
		form.setTitle("Ejemplo");
		SicCont02ABM cuentas = new SicCont02ABM(form, CAMPOS);
		MsgPoli09Calculo calculo = new MsgPoli09Calculo();
		MsgPoli04SaldoBancos saldos = new MsgPoli04SaldoBancos();
		if (empresa != 0) {
			cuentas.setIdTroncal(empresa);
			cuentas.positionAt(empresa);
			if (cliente != -1) {
				String[] cuenta = cuenta(cuentaCliente);
				calculo.setCliente(cliente, cuentaCliente, cuenta[0], cuenta[1]);
			}
			calculo.setEmpresa(empresa);
			calculo.setImporte(importe);
			saldos.doStartUp(empresa, 0, banco, anio, mes);
		}
		JPanel pnlSaldos = new JPanel(new BorderLayout());
		pnlSaldos.add(saldos, BorderLayout.NORTH);
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab("Cuentas", cuentas);
		tabs.addTab("Impuestos", calculo);
		tabs.addTab("Saldo de bancos", pnlSaldos);
		form.getContentPane().add(tabs, BorderLayout.CENTER);
		form.setSize(900, 560);
		JAMLibKernel.JAMFormCall(form, false);

		// El codigo postal va con el Frame de la ventana que JAMFormCall acaba de crear.
		Frame frame = (Frame) SwingUtilities.getWindowAncestor(form);
		form.getContentPane().add(new JAMCodPostales(frame), BorderLayout.NORTH);
		form.revalidate();
	}

	private static int arg(String[] args, int i, int porOmision) {
		return args.length > i ? Integer.parseInt(args[i]) : porOmision;
	}

	/** Codigo externo y descripcion de la cuenta (vacios si no existe). */
	private static String[] cuenta(int id) throws Exception {
		try (Connection con = JAMClienteDB.getConnection();
				PreparedStatement ps = con.prepareStatement(
						"select SICCONT02_CODEXT, SICCONT02_DESCRI from SICCONT02 where ID_SICCONT02 = ?")) {
			ps.setInt(1, id);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? new String[] { rs.getString(1), rs.getString(2) } : new String[] { "", "" };
			}
		}
	}
}
