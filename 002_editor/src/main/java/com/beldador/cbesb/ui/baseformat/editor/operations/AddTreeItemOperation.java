/*
 * Base for undoable additions of a single tree item. Execute just runs the subclass's redo, which
 * creates the item under parent and stores it in treeItemAdded. Undo saves that item's wrapper in
 * oldWrapper and then deletes the item through the editor, so the next redo rebuilds the item from
 * the saved wrapper.
 */
package com.beldador.cbesb.ui.baseformat.editor.operations;

import com.beldador.cbesb.ui.baseformat.editor.composites.BaseFormatEditor;
import com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.AbstractItemWrapper;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public abstract class AddTreeItemOperation extends AbstractOperation
{
	public BaseFormatEditor editor;
	/**
	 * Null until it is set through setOldWrapper or saved by undo; each subclass's redo passes it
	 * to the editor's recover method.
	 */
	public AbstractItemWrapper oldWrapper = null;
	public Tree tree;
	
	public TreeItem parent;
	public TreeItem treeItemAdded;

	/**
	 * An undo of the add that made the parent, and its redo, leave the parent given here disposed;
	 * the added item's parent wrapper then holds the parent's rebuilt item.
	 */
	public TreeItem getParent()
	{
		if (parent.isDisposed())
			parent = oldWrapper.getParentWrapper().getTreeItem();
		return parent;
	}

	public void setParent(TreeItem parent)
	{
		this.parent = parent;
	}

	public AbstractItemWrapper getOldWrapper() {
		return oldWrapper;
	}

	public void setOldWrapper(AbstractItemWrapper oldWrapper) {
		this.oldWrapper = oldWrapper;
	}

	public AddTreeItemOperation(BaseFormatEditor editor, Tree tree, TreeItem parent, String label)
	{
		super(label);
		this.editor = editor;
		this.tree = tree;
		this.parent = parent;

		addContext(editor.getUndoContext());
	}

	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException
	{
		return redo(monitor, info);
	}

	public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException
	{
		TreeItem items[] = new TreeItem[1];
		items[0] =treeItemAdded;
		// Undo needs a prior execute or redo, because treeItemAdded is read here and is only set
		// by redo.
		oldWrapper = (AbstractItemWrapper) treeItemAdded.getData();
		editor.deleteNode(items);
		return Status.OK_STATUS;
	}

	public abstract IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException;
}
