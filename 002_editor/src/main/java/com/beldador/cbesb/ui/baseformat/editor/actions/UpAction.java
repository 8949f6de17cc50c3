/*
 * Runs a MoveUpOperation that is given the tree rather than an item. It records the first selected
 * item as parent but does not pass that item to the operation.
 */
package com.beldador.cbesb.ui.baseformat.editor.actions;

import com.beldador.cbesb.common.i18n.Message;
import com.beldador.cbesb.ui.baseformat.editor.composites.BaseFormatEditor;
import com.beldador.cbesb.ui.baseformat.editor.operations.MoveUpOperation;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class UpAction extends AbstractTreeItemAction {

	public UpAction(BaseFormatEditor editor, Tree tree,
			TreeItem treeItem, String text, ImageDescriptor imageDescriptor) {
		super(editor, tree, treeItem, text, imageDescriptor);
	}

	public UpAction(BaseFormatEditor editor, Tree tree,
			TreeItem treeItem, ImageDescriptor imageDescriptor) {
		super(editor, tree, treeItem, new Message(1374).getMessage(), imageDescriptor);
	}

	@Override
	public void run() {
		if (tree.getSelection().length > 0) {
			// parent is updated from the selection, but the operation below receives only the
			// tree.
			parent = tree.getSelection()[0];
		}
		
		// A new operation is created on each run, so every move is executed separately.
		op = new MoveUpOperation(editor, tree, "");
		super.run();
	}
	
	

}
