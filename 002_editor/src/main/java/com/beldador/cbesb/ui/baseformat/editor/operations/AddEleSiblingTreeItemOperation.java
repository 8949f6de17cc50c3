/*
 * Undoable addition of an element beside the given tree item. Redo, also run by the inherited
 * execute, recovers the element from oldWrapper under parent's parent item, so it lands at
 * parent's own level; SWT gives a null parent item for a top-level item. When parent was itself
 * added, and that add was undone and redone, parent is disposed and the saved element's parent
 * wrapper holds the item to recover it under.
 */
package com.beldador.cbesb.ui.baseformat.editor.operations;

import com.beldador.cbesb.ui.baseformat.editor.composites.BaseFormatEditor;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class AddEleSiblingTreeItemOperation extends AddTreeItemOperation
{
	public AddEleSiblingTreeItemOperation(BaseFormatEditor editor, Tree tree, TreeItem parent, String label)
	{
		super(editor, tree, parent, label);
	}

	@Override
	public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException
	{
		TreeItem parentItem = parent.isDisposed() ? oldWrapper.getParentWrapper().getTreeItem() : parent.getParentItem();
		treeItemAdded = editor.recoverElement(parentItem, oldWrapper);
		return Status.OK_STATUS;
	}
}
