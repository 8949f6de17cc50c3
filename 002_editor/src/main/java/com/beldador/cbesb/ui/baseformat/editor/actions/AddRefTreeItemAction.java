/*
 * Adds a reference item under the selected tree item, using AddRefTreeItemOperation and the shared
 * base run.
 */
package com.beldador.cbesb.ui.baseformat.editor.actions;

import com.beldador.cbesb.common.i18n.Message;
import com.beldador.cbesb.ui.baseformat.editor.composites.BaseFormatEditor;
import com.beldador.cbesb.ui.baseformat.editor.operations.AddRefTreeItemOperation;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class AddRefTreeItemAction extends AbstractTreeItemAction{

	public AddRefTreeItemAction(BaseFormatEditor editor, Tree tree,
			TreeItem treeItem, String text, ImageDescriptor imageDescriptor) {
		super(editor, tree, treeItem, text, imageDescriptor);
	}

	public AddRefTreeItemAction(BaseFormatEditor editor, Tree tree,
			TreeItem treeItem, ImageDescriptor imageDescriptor) {
		super(editor, tree, treeItem, new Message(1312).getMessage(), imageDescriptor);
	}
	
	@Override
	public void run() {
		if (tree.getSelection().length > 0) {
			// Only the first selected item counts. With an empty selection, the parent set earlier
			// is kept, and a null one stops the action.
			parent = tree.getSelection()[0];
		}

		if (parent == null) {
			return;
		}
		
		// If the editor's saveItem returns false for the target, no reference is added and no
		// operation runs.
		if(!editor.saveItem(parent)){
			return;
		}
		
		op = new AddRefTreeItemOperation(editor, tree, parent, "");
		super.run();
	}

}
