/*
 * Copies the tree's current selection by handing the whole array to the editor's copyItem, without
 * going through the operation history.
 */
package com.beldador.cbesb.ui.baseformat.editor.actions;

import com.beldador.cbesb.common.i18n.Message;
import com.beldador.cbesb.ui.baseformat.editor.composites.BaseFormatEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class CopyTreeItemAction extends Action {

	public Tree tree;
	BaseFormatEditor editor;
	private TreeItem[] copiedItems = null;

	public CopyTreeItemAction(BaseFormatEditor editor, Tree tree,
			String text, ImageDescriptor imageDescriptor) {
		// The label always comes from Message, so the text argument has no effect.
		super(new Message(1305).getMessage(), imageDescriptor);
		this.editor = editor;
		this.tree = tree;
	}

	public void run() {
		// Every selected item is passed on, not just the first. An empty selection yields an empty
		// array.
		copiedItems = tree.getSelection();
		editor.copyItem(copiedItems);
	}

}
