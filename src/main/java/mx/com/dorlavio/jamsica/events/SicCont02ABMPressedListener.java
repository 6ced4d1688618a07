/*
 * Callback interface whose one method receives a SicCont02ABMPressedEvent.
 */
package mx.com.dorlavio.jamsica.events;

import java.util.EventListener;

public interface SicCont02ABMPressedListener extends EventListener {

	public void eventCboSubCuenta( SicCont02ABMPressedEvent argEvent );
}
