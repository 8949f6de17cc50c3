/*
 * Adds a new reference beside the selected tree item, following the same steps as the group
 * sibling action. run prefers the tree's current selection, returns if there is none, and stops if
 * editor.saveItem fails. Otherwise it hands an AddRefTreeItemOperation to the superclass.
 */
package com.beldador.cbesb.ui.variant.editor.actions;

import com.beldador.cbesb.common.i18n.Message;
import com.beldador.cbesb.ui.baseformat.editor.actions.AbstractTreeItemAction;
import com.beldador.cbesb.ui.baseformat.editor.composites.BaseFormatEditor;
import com.beldador.cbesb.ui.baseformat.editor.operations.AddRefTreeItemOperation;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class AddRefSiblingTreeItemAction extends AbstractTreeItemAction {

    public AddRefSiblingTreeItemAction(BaseFormatEditor editor, Tree tree,
    		TreeItem parent, ImageDescriptor imageDesc) {
        super(editor, tree, parent,  new Message(1312).getMessage(),
            imageDesc);
    }
    
    public AddRefSiblingTreeItemAction(BaseFormatEditor editor, Tree tree,
    		TreeItem parent, String text, ImageDescriptor imageDesc) {
        super(editor, tree, parent, text,
            imageDesc);
    }

    public void run() {
        if (tree.getSelection().length > 0) {
        	parent = tree.getSelection()[0];
        }
        
        if (parent == null) {
        	return;
        }
        
        if (!editor.saveItem(parent)) {
     		return;
        }
        
        // Built on the selected item's parent so the reference lands at the same level; for a
        // top-level item that parent is null.
        op = new AddRefTreeItemOperation (editor, tree, parent.getParentItem(), "");
        
        super.run();
    }
}
