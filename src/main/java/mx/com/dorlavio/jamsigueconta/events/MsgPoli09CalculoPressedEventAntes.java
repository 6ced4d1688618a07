package mx.com.dorlavio.jamsigueconta.events;

import java.util.EventObject;

public class MsgPoli09CalculoPressedEventAntes extends EventObject {
	
	/**
	 * Stays 0 if setBtoAction is never called.
	 */
	private int intBtoAcction;
	/**
	 * Starts false, so the action is not cancelled unless a listener calls setCancela(true).
	 */
	private boolean logCancela = false;

	public MsgPoli09CalculoPressedEventAntes(Object source) {
		super(source);
	}
	
	public void setBtoAction( int intArgBtoAcction ){
		intBtoAcction = intArgBtoAcction;
	}
	
	public int getBtoAction(){
		return intBtoAcction;
	}
	
	/**
	 * Si queremos cancelar el evento del boton presionado 
	 * @param logValor
	 */
	public void setCancela( boolean logValor ){
		logCancela = logValor;
	}
	
	/**
	 * Consulta si estamos cancelando la accion por defecto sobre este evento. 
	 */
	public boolean getCancela(){
		return logCancela;
	}
	
}
