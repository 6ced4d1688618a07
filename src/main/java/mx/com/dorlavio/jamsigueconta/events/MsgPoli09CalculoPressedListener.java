/*
 * Callback interface that receives a MsgPoli09CalculoPressedEvent with its button action code.
 */
package mx.com.dorlavio.jamsigueconta.events;

import java.util.EventListener;

public interface MsgPoli09CalculoPressedListener extends EventListener {

	public void eventBtoAction( MsgPoli09CalculoPressedEvent evntBto );
}
