package mx.com.dorlavio.jamcomponents.jamcombo;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import mx.com.dorlavio.jamsrv.JAMRowSet;

/**
 * Modelo de arbol de JAMComboTree: un nodo por fila del rowset (id, padre y descripcion de las
 * columnas dadas) bajo una raiz con el titulo. Una fila cuyo padre no esta en el rowset cuelga
 * de la raiz.
 */
public class JAMHierarchicalView extends DefaultTreeModel {

	private static final long serialVersionUID = 1L;

	private JAMRowSet rstDatos;
	private String strIdCol;
	private Map<Integer, DefaultMutableTreeNode> mapNodos = new HashMap<Integer, DefaultMutableTreeNode>();

	public JAMHierarchicalView(String argTitulo, String argIdCol, String argParentCol, String argDescCol, JAMRowSet argRowSet) throws SQLException {
		super(new DefaultMutableTreeNode(new JAMComboView.Item(-1, argTitulo)));
		rstDatos = argRowSet;
		strIdCol = argIdCol;
		Map<Integer, Integer> mapPadres = new HashMap<Integer, Integer>();
		argRowSet.beforeFirst();
		while (argRowSet.next()) {
			int intId = argRowSet.getInt(argIdCol);
			mapNodos.put(intId, new DefaultMutableTreeNode(new JAMComboView.Item(intId, argRowSet.getString(argDescCol))));
			mapPadres.put(intId, argRowSet.getInt(argParentCol));
		}
		argRowSet.beforeFirst();
		DefaultMutableTreeNode objRaiz = (DefaultMutableTreeNode) getRoot();
		while (argRowSet.next()) {
			int intId = argRowSet.getInt(argIdCol);
			DefaultMutableTreeNode objPadre = mapNodos.get(mapPadres.get(intId));
			if (objPadre == null || objPadre == mapNodos.get(intId)) objPadre = objRaiz;
			objPadre.add(mapNodos.get(intId));
		}
		argRowSet.beforeFirst();
	}

	/** El nodo del id; null si no hay. */
	DefaultMutableTreeNode getNodo(int argId) {
		return mapNodos.get(argId);
	}

	/** El id de la fila cuya columna tiene ese valor; -1 si no hay. */
	int findId(String argCol, String argValor) throws SQLException {
		return rstDatos.findID(argCol, argValor, strIdCol);
	}

	/** El rowset en la fila del id, o antes de la primera si el id no esta. */
	JAMRowSet getRowset(int argId) {
		return JAMComboView.getRowset(rstDatos, strIdCol, argId);
	}
}
