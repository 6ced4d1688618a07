/*
 * Event object that carries a row set from its source to listeners. The row set stays null until
 * setCboTreeSubCta is called.
 */
package mx.com.dorlavio.jamsica.events;

import java.util.EventObject;

import mx.com.dorlavio.jamsrv.JAMRowSet;

public class SicCont02ABMPressedEvent extends EventObject {
	
	private JAMRowSet cboTreSubCta = null;
	
	public SicCont02ABMPressedEvent(Object source) {
		super(source);
	}
	
	public void setCboTreeSubCta( JAMRowSet argRowSetSubCta ){
		cboTreSubCta = argRowSetSubCta;
	}
	
	public JAMRowSet getCboTreeSubCta(){
		return cboTreSubCta;
	}
}
