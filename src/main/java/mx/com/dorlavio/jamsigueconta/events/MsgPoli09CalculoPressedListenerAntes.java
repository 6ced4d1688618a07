/*
 * Callback interface that receives a MsgPoli09CalculoPressedEventAntes, whose cancel flag the
 * handler may set.
 */
package mx.com.dorlavio.jamsigueconta.events;

import java.util.EventListener;

public interface MsgPoli09CalculoPressedListenerAntes extends EventListener {

	public void eventBtoAction( MsgPoli09CalculoPressedEventAntes evntBtoAntes );
}
