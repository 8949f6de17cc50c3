/*
 * Pastes the editor's copied or cut content into the item's parent, directly after the item, using
 * PasteTreeItemOperation.
 */
package com.beldador.cbesb.ui.baseformat.editor.actions;

import com.beldador.cbesb.common.i18n.Message;
import com.beldador.cbesb.ui.baseformat.editor.composites.BaseFormatEditor;
import com.beldador.cbesb.ui.baseformat.editor.operations.PasteTreeItemOperation;
import com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.AbstractItemWrapper;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class PasteTreeItemAfterAction extends AbstractTreeItemAction{

	public PasteTreeItemAfterAction(BaseFormatEditor editor, Tree tree,
			TreeItem treeItem, String text, ImageDescriptor imageDescriptor) {
		super(editor, tree, treeItem, text, imageDescriptor);
	}
	
	public PasteTreeItemAfterAction(BaseFormatEditor editor, Tree tree,
			TreeItem treeItem, ImageDescriptor imageDescriptor) {
		super(editor, tree, treeItem, new Message(1306).getMessage(), imageDescriptor);
	}
	
	@Override
	public void run() {
		if(tree.getSelection().length>0){
			// Only the first selected item counts. With an empty selection, the parent set earlier
			// is used.
			parent = tree.getSelection()[0];
		}

		// The item's data must be an AbstractItemWrapper, because its parent wrapper and own index
		// decide where the paste lands.
		AbstractItemWrapper curWrapper = (AbstractItemWrapper)parent.getData();
		
        // For example, an item at index 2 of its parent makes the paste go to index 3 of that
        // parent, right after it. No check is made on whether a sibling paste is allowed.
        op = new PasteTreeItemOperation(editor, tree, curWrapper.getParentWrapper(), "", curWrapper.getSelfIndex()+1);
		super.run();
    }
    
	/**
	 * Same placement as run(), but for the given item rather than the tree selection.
	 */
	public void run(TreeItem treeItem) {
		parent = treeItem;		
		AbstractItemWrapper curWrapper = (AbstractItemWrapper)parent.getData();
		
        op = new PasteTreeItemOperation(editor, tree, curWrapper.getParentWrapper(), "", curWrapper.getSelfIndex()+1);
		super.run();
	}

}
