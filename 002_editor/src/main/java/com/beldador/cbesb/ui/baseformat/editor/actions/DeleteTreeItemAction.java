/*
 * Deletes every selected tree item through DeleteTreeItemOperation. The operation is given the
 * parent of the first selected item together with the full selection.
 */
package com.beldador.cbesb.ui.baseformat.editor.actions;

import com.beldador.cbesb.common.i18n.Message;
import com.beldador.cbesb.ui.baseformat.editor.composites.BaseFormatEditor;
import com.beldador.cbesb.ui.baseformat.editor.operations.DeleteTreeItemOperation;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class DeleteTreeItemAction extends AbstractTreeItemAction {

	public DeleteTreeItemAction(BaseFormatEditor editor, Tree tree,
			TreeItem treeItem, String text, ImageDescriptor imageDescriptor) {
		super(editor, tree, treeItem, text, imageDescriptor);
	}

	public DeleteTreeItemAction(BaseFormatEditor editor, Tree tree,
			TreeItem treeItem, ImageDescriptor imageDescriptor) {
		super(editor, tree, treeItem, new Message(1315).getMessage(), imageDescriptor);
	}

	/**
	 * The items passed to the latest delete operation, replaced on every run.
	 */
	public TreeItem[] deletedItems;

	@Override
	public void run() {
		if (tree.getSelection().length > 0) {
			// parent becomes the parent of the first selected item, which is null if that item is
			// a root. With an empty selection, the previous parent is kept.
			parent = tree.getSelection()[0].getParentItem();
		}

		// The whole selection is deleted, not only the first item. Unlike the add actions, there
		// is no saveItem check before the operation runs.
		setDeletedItems(tree.getSelection());

		op = new DeleteTreeItemOperation(editor, parent, deletedItems, "");
		super.run();
	}

	public TreeItem[] getDeletedItems() {
		return deletedItems;
	}

	public void setDeletedItems(TreeItem[] deletedItems) {
		this.deletedItems = deletedItems;
	}
}
