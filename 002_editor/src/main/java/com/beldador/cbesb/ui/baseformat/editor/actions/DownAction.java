/*
 * Runs a MoveDownOperation that is given the tree rather than an item. Unlike the other item
 * actions, this one sets no parent.
 */
package com.beldador.cbesb.ui.baseformat.editor.actions;

import com.beldador.cbesb.ui.baseformat.editor.composites.BaseFormatEditor;
import com.beldador.cbesb.ui.baseformat.editor.operations.MoveDownOperation;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class DownAction extends AbstractTreeItemAction {

	public DownAction(BaseFormatEditor editor, Tree tree,
	        TreeItem treeItem, String text, ImageDescriptor imageDescriptor) {
	    super(editor, tree, treeItem, text, imageDescriptor);
	}

	public void run(){
	    // A new operation is created on each run, so every move is executed separately.
	    op = new MoveDownOperation(editor, tree, "");
	    super.run();
	}
}
