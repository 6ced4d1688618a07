/*
 * Single-method listener that receives each JAMGridEditablePressedEvent and may set its cancel
 * flag.
 */
package mx.com.dorlavio.jamcomponents.events;

import java.util.EventListener;

public interface JAMGridEditablePressedListener extends EventListener {

	public void eventJAMGridEditable(JAMGridEditablePressedEvent e);
}
