/*
 * Shared base for paste operations. It holds the editor, the tree, the target parent wrapper and
 * the insertion index, and registers with the editor's undo context at construction so the
 * operation history can undo it; subclasses supply execute, redo and undo.
 */
package com.beldador.cbesb.ui.baseformat.editor.operations;

import com.beldador.cbesb.ui.baseformat.editor.composites.BaseFormatEditor;
import com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.AbstractItemWrapper;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public abstract class AbstractPasteOperation extends AbstractOperation {
	public Tree tree;
	public AbstractItemWrapper parentWrapper;
	public BaseFormatEditor editor;
	/**
	 * Position under parentWrapper where the first pasted item goes; PasteTreeItemOperation places
	 * later items in the following positions.
	 */
	public int index = 0;

	public TreeItem treeItemAdded;

	public AbstractPasteOperation(BaseFormatEditor editor,
			Tree tree, AbstractItemWrapper parentWrapper,
			String label, int index) {
		super(label);
		this.editor = editor;
		this.tree = tree;
		this.parentWrapper = parentWrapper;
		this.index = index;

		addContext(editor.getUndoContext());
	}

	@Override
	public abstract IStatus execute(IProgressMonitor monitor, IAdaptable info)
			throws ExecutionException;

	@Override
	public abstract IStatus redo(IProgressMonitor monitor, IAdaptable info)
			throws ExecutionException;

	@Override
	public abstract IStatus undo(IProgressMonitor monitor, IAdaptable info)
			throws ExecutionException;


}
