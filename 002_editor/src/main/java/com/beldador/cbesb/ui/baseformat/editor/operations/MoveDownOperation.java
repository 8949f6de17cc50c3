/*
 * Operation whose execute runs the inherited moveDown and reports OK status only when it moved an
 * item, so a move that moved nothing stays off the undo history. Only execute is overridden here,
 * so redo and undo behave as TreeItemMovementOperation defines them.
 */
package com.beldador.cbesb.ui.baseformat.editor.operations;

import com.beldador.cbesb.ui.baseformat.editor.composites.BaseFormatEditor;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Tree;

public class MoveDownOperation extends TreeItemMovementOperation {

	public MoveDownOperation(BaseFormatEditor baseFormatEditor, Tree tree, String label) {
		super(baseFormatEditor, tree, label);
	}

	@Override
	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		moveDown();
		return wrapperAfterMoved.isEmpty() ? Status.CANCEL_STATUS : Status.OK_STATUS;
	}

}
