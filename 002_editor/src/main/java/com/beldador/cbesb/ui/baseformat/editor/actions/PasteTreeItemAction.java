/*
 * Pastes the editor's copied or cut content relative to a tree item. It pastes as the item's last
 * child when the editor allows that, and otherwise right after the item as a sibling.
 */
package com.beldador.cbesb.ui.baseformat.editor.actions;

import com.beldador.cbesb.common.i18n.Message;
import com.beldador.cbesb.ui.baseformat.editor.composites.BaseFormatEditor;
import com.beldador.cbesb.ui.baseformat.editor.operations.PasteTreeItemOperation;
import com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.AbstractItemWrapper;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class PasteTreeItemAction extends AbstractTreeItemAction{

	public PasteTreeItemAction(BaseFormatEditor editor, Tree tree,
			TreeItem treeItem, String text, ImageDescriptor imageDescriptor) {
		super(editor, tree, treeItem, text, imageDescriptor);
	}

	public PasteTreeItemAction(BaseFormatEditor editor, Tree tree,
			TreeItem treeItem, ImageDescriptor imageDescriptor) {
		super(editor, tree, treeItem, new Message(1306).getMessage(), imageDescriptor);
	}

	@Override
	public void run() {
		if (tree.getSelection().length > 0) {
			// Only the first selected item counts. With an empty selection, the parent set earlier
			// is used.
			parent = tree.getSelection()[0];
		}
		
		// The item's data must be an AbstractItemWrapper for the index arithmetic below.
		AbstractItemWrapper parentWrapper = (AbstractItemWrapper)parent.getData();
		
		// paste as last child, or else right after the item as a sibling
		int index = parentWrapper.size();
        // For example, if the item has 3 children and accepts a child, the paste goes to index 3
        // inside it. If it refuses a child, sits at index 2 of its parent, and accepts a sibling,
        // the paste goes to index 3 of the parent wrapper.
        if(!editor.enablePasteAsChild(parent)){
        	if(!editor.enablePasteAsSibling(parent)){
        		// If neither placement is allowed, nothing is pasted and no operation runs.
        		return;
        	}
        	index = parentWrapper.getSelfIndex()+1;
        	parentWrapper = parentWrapper.getParentWrapper();
        }
        
		op = new PasteTreeItemOperation(editor, tree, parentWrapper, "", index);
		super.run();
	}
	
	/**
	 * Pastes relative to the given item instead of the selection. If neither placement is allowed,
	 * it does not stop and pastes as the item's last child.
	 */
	public void run(TreeItem treeItem) {
		parent = treeItem;		
		AbstractItemWrapper parentWrapper = (AbstractItemWrapper)parent.getData();
		
		int index = parentWrapper.size();
        if(!editor.enablePasteAsChild(parent)){
        	if(editor.enablePasteAsSibling(parent)){
	        	index = parentWrapper.getSelfIndex()+1;
	        	parentWrapper = parentWrapper.getParentWrapper();
        	}
        }
        
		op = new PasteTreeItemOperation(editor, tree, parentWrapper, "", index);
		super.run();
	}
}
