/*
 * Concrete delete operation whose recovery step puts each stored wrapper back under the given
 * parent item at its recorded index through the editor's recoverWrapper. Recording, deletion and
 * undo bookkeeping all come from AbstractDeleteOperation.
 */
package com.beldador.cbesb.ui.baseformat.editor.operations;

import com.beldador.cbesb.ui.baseformat.editor.composites.BaseFormatEditor;
import com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.AbstractItemWrapper;

import org.eclipse.swt.widgets.TreeItem;

public class DeleteTreeItemOperation extends AbstractDeleteOperation
{
	public DeleteTreeItemOperation(BaseFormatEditor editor, TreeItem parent, TreeItem[] deletedItems, String label)
	{
		super(editor, parent, deletedItems, label);
	}

	@Override
	public TreeItem recoverItem(TreeItem parentItem, AbstractItemWrapper oldWrapper, int index)
	{
		return editor.recoverWrapper(parentItem, oldWrapper, index);
	}
}
