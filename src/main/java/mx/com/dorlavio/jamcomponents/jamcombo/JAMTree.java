package mx.com.dorlavio.jamcomponents.jamcombo;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

/** El arbol que despliega JAMComboTree. */
public class JAMTree extends JTree {

	private static final long serialVersionUID = 1L;

	public JAMTree() {
		super((TreeModel) null);
	}

	/** El nodo elegido; null si no hay. */
	public TreeNode getSelectedNode() {
		return getSelectionPath() == null ? null : (TreeNode) getSelectionPath().getLastPathComponent();
	}
}
