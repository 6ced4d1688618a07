package mx.com.dorlavio.jamcomponents.jamcombo;

import javax.swing.JComboBox;

import mx.com.dorlavio.jamsrv.JAMRowSet;

/**
 * Combo sobre un JAMComboView. getId() es -1 con el elemento en blanco (o sin eleccion);
 * getRowset() da el rowset del modelo en la fila elegida. positionAt(id) elige el elemento del id
 * (-1, o un id que no esta, elige el blanco) y, si la eleccion cambia, avisa a los action
 * listeners como lo hace el JComboBox cuando el usuario elige.
 */
public class JAMCombo extends JComboBox<Object> {

	private static final long serialVersionUID = 1L;

	public JAMCombo() {
		super();
	}

	private JAMComboView getView() {
		return getModel() instanceof JAMComboView ? (JAMComboView) getModel() : null;
	}

	public int getId() {
		Object objItem = getSelectedItem();
		return objItem instanceof JAMComboView.Item ? ((JAMComboView.Item) objItem).id : -1;
	}

	public String getDescription() {
		Object objItem = getSelectedItem();
		return objItem == null ? "" : objItem.toString();
	}

	/** El rowset del modelo en la fila elegida (antes de la primera si no hay fila elegida); null sin modelo. */
	public JAMRowSet getRowset() {
		JAMComboView objView = getView();
		return objView == null ? null : objView.getRowset(getId());
	}

	public void positionAt(int argId) {
		JAMComboView objView = getView();
		Object objItem = objView == null ? null : objView.getItem(argId);
		if (objItem == null && objView != null) objItem = objView.getItem(-1);
		if (objItem != getSelectedItem()) setSelectedItem(objItem);
	}

	public void positionById(int argId) {
		positionAt(argId);
	}
}
