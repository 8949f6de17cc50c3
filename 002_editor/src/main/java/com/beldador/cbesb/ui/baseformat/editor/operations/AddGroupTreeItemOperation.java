/*
 * Undoable addition of a group under the given tree item. Redo, also run by the inherited execute,
 * asks the editor to recover a group under parent from oldWrapper and stores the resulting item so
 * the inherited undo can delete it.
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

public class AddGroupTreeItemOperation extends AddTreeItemOperation
{
	public AddGroupTreeItemOperation(BaseFormatEditor editor, Tree tree, TreeItem parent, String label)
	{
		super(editor, tree, parent, label);
	}

	@Override
	public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException
	{
		treeItemAdded = editor.recoverGroup(getParent(), oldWrapper);
		return treeItemAdded == null ? Status.CANCEL_STATUS : Status.OK_STATUS;
	}
}
