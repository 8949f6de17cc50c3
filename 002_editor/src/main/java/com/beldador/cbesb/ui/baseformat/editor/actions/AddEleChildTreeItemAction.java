/*
 * Adds a new element as a child of the selected tree item, using AddEleChildTreeItemOperation and
 * the shared base run.
 */
package com.beldador.cbesb.ui.baseformat.editor.actions;

import com.beldador.cbesb.common.i18n.Message;
import com.beldador.cbesb.ui.baseformat.editor.composites.BaseFormatEditor;
import com.beldador.cbesb.ui.baseformat.editor.operations.AddEleChildTreeItemOperation;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class AddEleChildTreeItemAction extends AbstractTreeItemAction {

	public AddEleChildTreeItemAction(BaseFormatEditor editor, Tree tree,
			TreeItem treeItem, String text, ImageDescriptor imageDescriptor) {
		super(editor, tree, treeItem, text, imageDescriptor);
	}

	public AddEleChildTreeItemAction(BaseFormatEditor editor, Tree tree,
			TreeItem treeItem, ImageDescriptor imageDescriptor) {
		super(editor, tree, treeItem, new Message(1311).getMessage(), imageDescriptor);
	}

	@Override
	public void run() {
		if (tree.getSelection().length > 0) {
			// Only the first selected item counts. With an empty selection, the parent set earlier
			// through setParent is kept.
			parent = tree.getSelection()[0];
		}

		if (parent == null) {
			return;
		}

		// If the editor's saveItem returns false for the target, no child is added and no
		// operation runs.
		if(!editor.saveItem(parent)){
			return;
		}

		op = new AddEleChildTreeItemOperation(editor, tree, parent, "");
		super.run();
	}

	
}
