/*
 * Adds a new element as a sibling of the selected tree item, using AddEleSiblingTreeItemOperation
 * and the shared base run.
 */
package com.beldador.cbesb.ui.baseformat.editor.actions;

import com.beldador.cbesb.common.i18n.Message;
import com.beldador.cbesb.ui.baseformat.editor.composites.BaseFormatEditor;
import com.beldador.cbesb.ui.baseformat.editor.operations.AddEleSiblingTreeItemOperation;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class AddEleSiblingTreeItemAction extends AbstractTreeItemAction {

	public AddEleSiblingTreeItemAction(BaseFormatEditor editor, Tree tree,
			TreeItem treeItem, String text, ImageDescriptor imageDescriptor) {
		super(editor, tree, treeItem, text, imageDescriptor);
	}

	public AddEleSiblingTreeItemAction(BaseFormatEditor editor, Tree tree,
			TreeItem treeItem, ImageDescriptor imageDescriptor) {
		super(editor, tree, treeItem, new Message(1313).getMessage(), imageDescriptor);
	}
	
	@Override
	public void run() {
		if (tree.getSelection().length > 0) {
			// Only the first selected item counts. With an empty selection, any parent set earlier
			// through setParent is used instead.
			parent = tree.getSelection()[0];
		}

		// the root item has no siblings
		if (parent == null || parent.getParentItem() == null) {
			return;
		}

		// If the editor's saveItem returns false for the item, nothing is added, so the operation
		// never starts.
		if(!editor.saveItem(parent)){
			return;
		}
		
		op = new AddEleSiblingTreeItemOperation(editor, tree, parent, "");
		super.run();
	}

}
