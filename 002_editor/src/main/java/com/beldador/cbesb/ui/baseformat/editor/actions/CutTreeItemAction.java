/*
 * Cuts the tree's current selection by handing the whole array to the editor's cutItem, without
 * going through the operation history.
 */
package com.beldador.cbesb.ui.baseformat.editor.actions;

import com.beldador.cbesb.common.i18n.Message;
import com.beldador.cbesb.ui.baseformat.editor.composites.BaseFormatEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class CutTreeItemAction extends Action {

	public Tree tree;
	BaseFormatEditor editor;
	private TreeItem[] cutItems = null;

	public CutTreeItemAction(BaseFormatEditor editor, Tree tree,
			String text, ImageDescriptor imageDescriptor) {
		// The label always comes from Message, so the text argument has no effect.
		super(new Message(1304).getMessage(), imageDescriptor);
		this.editor = editor;
		this.tree = tree;
	}

	public void run() {
		// Every selected item is passed on. An empty selection yields an empty array.
		cutItems = tree.getSelection();
		editor.cutItem(cutItems);
	}

}
