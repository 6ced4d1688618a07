/*
 * Event object that carries an integer button action code. The code is 0 until setBtoAction is
 * called.
 */
package mx.com.dorlavio.jamsigueconta.events;

import java.util.EventObject;

public class MsgPoli09CalculoPressedEvent extends EventObject {
	
	private int intBtoAcction;

	public MsgPoli09CalculoPressedEvent(Object source) {
		super(source);
	}
	
	public void setBtoAction( int intArgBtoAcction ){
		intBtoAcction = intArgBtoAcction;
	}
	
	public int getBtoAction(){
		return intBtoAcction;
	}
	
}
