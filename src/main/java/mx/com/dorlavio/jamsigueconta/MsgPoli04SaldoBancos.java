/*
 * Read-only panel that shows four balance figures (initial, charge, credit and final) and keeps
 * one extra amount for callers. The constructor builds four label-and-field rows through lazy
 * getters. doStartUp then runs one query on GRID_MSGPOLI04_ULTSALDO, reads the first row and
 * writes the four balances into the fields with two decimals. It also stores MSGPOLI04_IMPORTE,
 * which getMsgPoli04Importe returns. setCeros resets the shown fields to zero but leaves the
 * stored amount as it was. Methods that write the fields rely on initialize having created them,
 * and both constructors call it.
 */
package mx.com.dorlavio.jamsigueconta;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;

import mx.com.dorlavio.jamcomponents.visual.JAMInputNumber;
import mx.com.dorlavio.jamcomponents.visual.JAMLabel;
import mx.com.dorlavio.jamdb.JAMClienteDB;
import mx.com.dorlavio.jamsrv.JAMRowSet;
import mx.com.dorlavio.jamsrv.JAMUtil;

public class MsgPoli04SaldoBancos extends JPanel{
	
	private static final long serialVersionUID = 1L;
	private JAMLabel lblSaldoInicial = null;
	private JAMInputNumber txtSaldoInicial = null;
	private JPanel pnlSaldoInicial = null;
	private JPanel pnlSaldoCargo = null;
	private JAMLabel lblSaldoCargo = null;
	private JAMInputNumber txtSaldoCargo = null;
	private JPanel pnlSaldoAbono = null;
	private JAMLabel lblSaldoAbono = null;
	private JAMInputNumber txtSaldoAbono = null;
	private JPanel pnlSaldoFinal = null;
	private JAMLabel lblSaldoFinal = null;
	private JAMInputNumber txtSaldoFinal = null;
	
	/**
	 * Amount read from the last loaded row. It stays 0.00 until doStartUp succeeds, and setCeros
	 * does not reset it.
	 */
	private double dblMsgPoli04Importe = 0.00;
	
	/**
	 * Chooses the layout: false gives one row of four panels, true gives a two-by-two grid with
	 * wider labels. It is fixed at construction, before initialize runs.
	 */
	private boolean logModeVe = false;
	
	public MsgPoli04SaldoBancos(){
		super();
		initialize();
	}
	
	public MsgPoli04SaldoBancos( boolean logModeVe ){
		super();
		this.logModeVe = logModeVe;
		initialize();
	}
	
	private void initialize(){
		this.setSize(1096, 92);
		if( !logModeVe )
			this.setLayout( JAMUtil.JAMGridLayout(1, 4, 5, 5) );
		else
			this.setLayout( JAMUtil.JAMGridLayout(2, 2, 5, 5) ); 
		// Adding the panels creates every label and field through the lazy getters, so from here
		// on the fields used directly elsewhere in this class are non-null.
		this.add( getPnlSaldoInicial(), null );
		this.add( getPnlSaldoCargo(), null );
		this.add( getPnlSaldoAbono(), null );
		this.add( getPnlSaldoFinal(), null );
		// This must come after the panels are added, because only then do the labels exist. In the
		// two-by-two layout the label width goes from 80 to 130.
		if( logModeVe ){
			lblSaldoInicial.setPreferredSize( new Dimension( 130, 21 ) );
			lblSaldoCargo.setPreferredSize( new Dimension( 130, 21 ) );
			lblSaldoAbono.setPreferredSize( new Dimension( 130, 21 ) );
			lblSaldoFinal.setPreferredSize( new Dimension( 130, 21 ) );
		}
			
	}
	
	/**
	 * Loads balances for one company, record, bank, year and month. The five ints are joined with
	 * commas into the function call, so ids 1, 5 and 2 give "GRID_MSGPOLI04_ULTSALDO( 1,5,2,"
	 * followed by the year and month. Errors from the query or from reading the row pass to the
	 * caller.
	 */
	public void doStartUp( int iIdEmpresa, int iMsgPoli04, int iBanco, int iAno, int iMes ) throws Exception{
		String[] arrSqls = new String[1];
		arrSqls[0] = "select * from GRID_MSGPOLI04_ULTSALDO( " + iIdEmpresa + 
																	"," + iMsgPoli04 +
																	"," + iBanco +
																	"," + iAno +
																	"," + iMes + 
																	")" ;
		// One query is sent, so index 0 of the result holds this query's row set.
		JAMRowSet[] arrRowSets = JAMClienteDB.getRowSets( arrSqls );
		doFormateaSaldos( arrRowSets[0] );
	}
	
	/**
	 * Este mentodo asume que el rowset fue hecho con select * from GRID_MSGPOLI04_ULTSALDO( idempresa, msgPoli04, banco, ano, mes )
	 * @param argRowSet
	 */
	private void doFormateaSaldos( JAMRowSet argRowSet ) throws Exception {
		// Only the current row after first() is read; any later rows are ignored. The balance
		// columns use msgpoli03 names while the amount column is MSGPOLI04_IMPORTE, so a changed
		// query must keep these column names.
		argRowSet.first();
		txtSaldoInicial.setNumber( argRowSet.getDouble( "msgpoli03_saldoini" ), 2 );
		txtSaldoCargo.setNumber( argRowSet.getDouble( "msgpoli03_debe" ), 2 );
		txtSaldoAbono.setNumber( argRowSet.getDouble( "msgpoli03_haber" ), 2 );
		txtSaldoFinal.setNumber( argRowSet.getDouble( "msgpoli03_saldofin" ), 2 );
		dblMsgPoli04Importe = argRowSet.getDouble( "MSGPOLI04_IMPORTE" );
	}
	
	/**
	 * Devuelve el importe MSGPOLI04_IMPORTE leido en doStartUp.
	 * @return El importe de la poliza de banco.
	 * @throws Exception
	 */
	public double getMsgPoli04Importe() throws Exception{
		return dblMsgPoli04Importe;
	}

	/**
	 * Built once on first call. Its 80x21 preferred size is widened to 130 by initialize in
	 * two-by-two mode.
	 */
	private JAMLabel getLblSaldoInicial() {
		if(lblSaldoInicial == null) {
			lblSaldoInicial = new JAMLabel();
			lblSaldoInicial.setIconInput(1);
			lblSaldoInicial.setPreferredSize(new Dimension(80, 21));
			lblSaldoInicial.setText("Inicial :");
		}
		return lblSaldoInicial;
	}

	/**
	 * Made non-editable because the field only displays balances loaded by doStartUp or zeroed by
	 * setCeros.
	 */
	private JAMInputNumber getTxtSaldoInicial() {
		if(txtSaldoInicial == null) {
			txtSaldoInicial = new JAMInputNumber( 12, JAMInputNumber.JAMDBL );
			txtSaldoInicial.setEditable(false);
		}
		return txtSaldoInicial;
	}

	/**
	 * The label goes WEST and the field CENTER, so the field takes the width the label leaves.
	 */
	private JPanel getPnlSaldoInicial() {
		if(pnlSaldoInicial == null) {
			pnlSaldoInicial = new JPanel();
			pnlSaldoInicial.setLayout( JAMUtil.JAMBorderLayout(5, 5) );
			pnlSaldoInicial.add(getLblSaldoInicial(), BorderLayout.WEST);
			pnlSaldoInicial.add(getTxtSaldoInicial(), BorderLayout.CENTER);
		}
		return pnlSaldoInicial;
	}

	/**
	 * Same label-WEST, field-CENTER pattern as the initial-balance row.
	 */
	private JPanel getPnlSaldoCargo() {
		if(pnlSaldoCargo == null) {
			pnlSaldoCargo = new JPanel();
			pnlSaldoCargo.setLayout( JAMUtil.JAMBorderLayout(5, 5) );
			pnlSaldoCargo.add(getLblSaldoCargo(), BorderLayout.WEST);
			pnlSaldoCargo.add(getTxtSaldoCargo(), BorderLayout.CENTER);
		}
		return pnlSaldoCargo;
	}

	private JAMLabel getLblSaldoCargo() {
		if(lblSaldoCargo == null) {
			lblSaldoCargo = new JAMLabel();
			lblSaldoCargo.setPreferredSize(new Dimension(80, 21));
			lblSaldoCargo.setIconInput(1);
			lblSaldoCargo.setText("Cargo :");
		}
		return lblSaldoCargo;
	}

	private JAMInputNumber getTxtSaldoCargo() {
		if(txtSaldoCargo == null) {
			txtSaldoCargo = new JAMInputNumber( 12, JAMInputNumber.JAMDBL);
			txtSaldoCargo.setEditable(false);
		}
		return txtSaldoCargo;
	}

	/**
	 * Same label-WEST, field-CENTER pattern as the initial-balance row.
	 */
	private JPanel getPnlSaldoAbono() {
		if(pnlSaldoAbono == null) {
			pnlSaldoAbono = new JPanel();
			pnlSaldoAbono.setLayout( JAMUtil.JAMBorderLayout(5, 5) );
			pnlSaldoAbono.add(getLblSaldoAbono(), BorderLayout.WEST);
			pnlSaldoAbono.add(getTxtSaldoAbono(), BorderLayout.CENTER);
		}
		return pnlSaldoAbono;
	}

	private JAMLabel getLblSaldoAbono() {
		if(lblSaldoAbono == null) {
			lblSaldoAbono = new JAMLabel();
			lblSaldoAbono.setPreferredSize(new Dimension(80, 21));
			lblSaldoAbono.setIconInput(1);
			lblSaldoAbono.setText("Abono :");
		}
		return lblSaldoAbono;
	}

	private JAMInputNumber getTxtSaldoAbono() {
		if(txtSaldoAbono == null) {
			txtSaldoAbono = new JAMInputNumber( 12, JAMInputNumber.JAMDBL);
			txtSaldoAbono.setEditable(false);
		}
		return txtSaldoAbono;
	}

	/**
	 * Same label-WEST, field-CENTER pattern as the initial-balance row.
	 */
	private JPanel getPnlSaldoFinal() {
		if(pnlSaldoFinal == null) {
			pnlSaldoFinal = new JPanel();
			pnlSaldoFinal.setLayout( JAMUtil.JAMBorderLayout(5, 5) );
			pnlSaldoFinal.add(getLblSaldoFinal(), BorderLayout.WEST);
			pnlSaldoFinal.add(getTxtSaldoFinal(), BorderLayout.CENTER);
		}
		return pnlSaldoFinal;
	}

	private JAMLabel getLblSaldoFinal() {
		if(lblSaldoFinal == null) {
			lblSaldoFinal = new JAMLabel();
			lblSaldoFinal.setPreferredSize(new Dimension(80, 21));
			lblSaldoFinal.setIconInput(1);
			lblSaldoFinal.setText("Final :");
		}
		return lblSaldoFinal;
	}

	private JAMInputNumber getTxtSaldoFinal() {
		if(txtSaldoFinal == null) {
			txtSaldoFinal = new JAMInputNumber( 12, JAMInputNumber.JAMDBL);
			txtSaldoFinal.setEditable(false);
		}
		return txtSaldoFinal;
	}

	/**
	 * Shows 0.00 in all four fields without touching dblMsgPoli04Importe, so getMsgPoli04Importe
	 * still returns the last loaded amount.
	 */
	public void setCeros() {
		txtSaldoInicial.setNumber( 0.00, 2 );
		txtSaldoCargo.setNumber( 0.00, 2 );
		txtSaldoAbono.setNumber( 0.00, 2 );
		txtSaldoFinal.setNumber( 0.00, 2 );
	}
}
