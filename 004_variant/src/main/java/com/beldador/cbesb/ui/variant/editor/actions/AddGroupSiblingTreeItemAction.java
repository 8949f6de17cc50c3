/*
 * Adds a new group beside the selected tree item. run prefers the tree's current selection over
 * the constructor's parent and does nothing when neither exists. It also stops if the editor
 * refuses to save that item. Otherwise it prepares an AddGroupTreeItemOperation and lets the
 * superclass execute it.
 */
package com.beldador.cbesb.ui.variant.editor.actions;

import com.beldador.cbesb.common.i18n.Message;
import com.beldador.cbesb.ui.baseformat.editor.actions.AbstractTreeItemAction;
import com.beldador.cbesb.ui.baseformat.editor.composites.BaseFormatEditor;
import com.beldador.cbesb.ui.baseformat.editor.operations.AddGroupTreeItemOperation;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class AddGroupSiblingTreeItemAction extends AbstractTreeItemAction {

    public AddGroupSiblingTreeItemAction(BaseFormatEditor editor, Tree tree,
    		TreeItem parent, ImageDescriptor imageDesc) {
        super(editor, tree, parent, new Message(1314).getMessage(),
            imageDesc);
    }
    
    public AddGroupSiblingTreeItemAction(BaseFormatEditor editor, Tree tree,
    		TreeItem parent, String lable, ImageDescriptor imageDesc) {
        super(editor, tree, parent, lable,
            imageDesc);
    }

    public void run() {
        if (tree.getSelection().length > 0) {
        	parent = tree.getSelection()[0];
        }
        
        if (parent == null) {
        	return;
        }
        
        // Saving first keeps pending edits of the selected item from being lost; a false result
        // cancels the add.
        if (!editor.saveItem(parent)) {
     		return;
        }
        
        // The operation gets the selected item's parent, not the item, so the group becomes a
        // sibling. A top-level item has no parent item, so null is passed.
        op = new AddGroupTreeItemOperation (editor, tree, parent.getParentItem(),
                "");

        
        super.run();
    }
}
