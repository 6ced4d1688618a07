package mx.com.dorlavio.jamcomponents.jamcombo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import mx.com.dorlavio.jamsrv.JAMRowSet;

/**
 * Combo cuyo desplegable es un arbol (JAMHierarchicalView). Se elige un nodo con un clic en el
 * arbol, o escribiendo en el campo el valor de la columna de busqueda rapida
 * (setFieldSpeadSearsh) y Enter.
 */
public class JAMComboTree extends JPanel {

	private static final long serialVersionUID = 1L;

	private JTextField txtNodo = new JTextField();
	private BasicArrowButton btoDespliega = new BasicArrowButton(SwingConstants.SOUTH);
	private JAMTree treNodos = new JAMTree();
	private JPopupMenu popArbol = new JPopupMenu();
	private JAMHierarchicalView objView = null;
	private String strSpeedCol = null;

	public JAMComboTree() {
		super(new BorderLayout());
		add(txtNodo, BorderLayout.CENTER);
		add(btoDespliega, BorderLayout.EAST);
		popArbol.setLayout(new BorderLayout());
		popArbol.add(new JScrollPane(treNodos), BorderLayout.CENTER);

		btoDespliega.addActionListener(e -> showArbol());
		treNodos.addTreeSelectionListener(e -> txtNodo.setText(getDescription()));
		treNodos.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (treNodos.getPathForLocation(e.getX(), e.getY()) != null) popArbol.setVisible(false);
			}
		});
		txtNodo.addActionListener(e -> doSpeedSearch());
		txtNodo.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				txtNodo.selectAll();
			}
			public void focusLost(FocusEvent e) {
				txtNodo.setText(getDescription());
			}
		});
	}

	public void SetModel(JAMHierarchicalView argView) {
		objView = argView;
		treNodos.setModel(argView);
		txtNodo.setText("");
	}

	/** Columna del rowset cuyo valor, escrito en el campo con Enter, elige su nodo. */
	public void setFieldSpeadSearsh(String argColumna) {
		strSpeedCol = argColumna;
	}

	public JAMTree RetornaJAMTree() {
		return treNodos;
	}

	/** Elige el nodo del id; -1 (o un id que no esta) deja el combo sin eleccion. */
	public void positionById(int argId) {
		DefaultMutableTreeNode objNodo = objView == null ? null : objView.getNodo(argId);
		if (objNodo == null) {
			treNodos.clearSelection();
			txtNodo.setText("");
			return;
		}
		TreePath objPath = new TreePath(objNodo.getPath());
		treNodos.setSelectionPath(objPath);
		treNodos.scrollPathToVisible(objPath);
		txtNodo.setText(getDescription());
	}

	/** El id del nodo elegido; -1 sin eleccion o con la raiz. */
	public int getId() {
		DefaultMutableTreeNode objNodo = (DefaultMutableTreeNode) treNodos.getSelectedNode();
		return objNodo == null ? -1 : ((JAMComboView.Item) objNodo.getUserObject()).id;
	}

	private String getDescription() {
		return getId() == -1 ? "" : treNodos.getSelectedNode().toString();
	}

	/** El rowset del modelo en la fila del nodo elegido (antes de la primera sin eleccion); null sin modelo. */
	public JAMRowSet getRowSet() {
		return objView == null ? null : objView.getRowset(getId());
	}

	public void setEnabled(boolean argEnabled) {
		super.setEnabled(argEnabled);
		txtNodo.setEnabled(argEnabled);
		btoDespliega.setEnabled(argEnabled);
	}

	private void showArbol() {
		if (objView == null) return;
		popArbol.setPreferredSize(new Dimension(Math.max(getWidth(), 300), 250));
		popArbol.show(this, 0, getHeight());
	}

	private void doSpeedSearch() {
		try {
			int intId = objView.findId(strSpeedCol, txtNodo.getText().trim());
			if (intId != -1) {
				positionById(intId);
				txtNodo.selectAll();
				return;
			}
		} catch (Exception e) { }
		Toolkit.getDefaultToolkit().beep();
		txtNodo.selectAll();
	}
}
