/*
 * Undoable addition of an element as a child of the given tree item. Redo, which the inherited
 * execute also runs, asks the editor to recover an element under parent from oldWrapper and keeps
 * the result so the inherited undo can delete it again.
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

public class AddEleChildTreeItemOperation extends AddTreeItemOperation {

	public AddEleChildTreeItemOperation(BaseFormatEditor editor, Tree tree, TreeItem parent,
			String label) {
		super(editor, tree, parent, label);
	}

	@Override
	public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		treeItemAdded = editor.recoverElement(getParent(), oldWrapper);
		return Status.OK_STATUS;
	}

}
