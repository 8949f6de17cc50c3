/*
 * Undoable deletion of tree items in the base-format editor. The constructor records each item's
 * wrapper under its self index, keeping the indexes in the order given. Redo, also run by execute,
 * looks those wrappers up and passes their current tree items to the editor's deleteNode. Undo has
 * the subclass's recoverItem rebuild each one under the parent at its old index, then stores the
 * rebuilt wrappers in place of the old ones.
 */
package com.beldador.cbesb.ui.baseformat.editor.operations;

import com.beldador.cbesb.ui.baseformat.editor.composites.BaseFormatEditor;
import com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.AbstractItemWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.TreeItem;

public abstract class AbstractDeleteOperation extends AbstractOperation
{
	public BaseFormatEditor editor;

	public TreeItem parent;
	/**
	 * Wrappers of the deleted items keyed by self index; indexesList holds the same keys in the
	 * order the items were given, which sets the order of deletion and recovery.
	 */
	public HashMap<Integer, AbstractItemWrapper> deletedItems = new HashMap<Integer, AbstractItemWrapper>();
	public List<Integer> indexesList = new ArrayList<Integer>();
	public TreeItem treeItemAdded;

	public TreeItem getParent()
	{
		return parent;
	}

	public void setParent(TreeItem parent)
	{
		this.parent = parent;
	}

	public AbstractDeleteOperation(BaseFormatEditor editor, TreeItem parent, TreeItem[] deletedItems, String label)
	{
		super(label);
		this.editor = editor;
		this.parent = parent;
		
		// When the editor refuses the deletion nothing is recorded and no undo context is added,
		// so redo deletes nothing and undo recovers nothing.
		if (editor.canDeleteNode(deletedItems))
		{
			for (int i=0; i<deletedItems.length; i++)
			{
				AbstractItemWrapper wrapper = (AbstractItemWrapper) deletedItems[i].getData();
				int selfIndex = wrapper.getSelfIndex();
				indexesList.add(selfIndex);
				this.deletedItems.put(selfIndex, wrapper);
			}

			addContext(editor.getUndoContext());
		}
	}

	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException
	{
		return redo(monitor, info);
	}

	public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException
	{
		TreeItem items[] = new TreeItem[deletedItems.size()];
		for (int i=0; i<indexesList.size(); i++)
		{
			int index = Integer.parseInt(indexesList.get(i).toString());
			AbstractItemWrapper wrapper = deletedItems.get(index);
			items[i] = wrapper.getTreeItem();
		}
		
		if (items.length > 0)
			editor.deleteNode(items);

		return Status.OK_STATUS;
	}

	public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException
	{
		if (deletedItems.size() > 0)
		{
			HashMap<Integer, AbstractItemWrapper> map = new HashMap<Integer, AbstractItemWrapper>();
			List<Integer> list = new ArrayList<Integer>();
			for (int i=0; i<indexesList.size(); i++)
			{
				int index = Integer.parseInt(indexesList.get(i).toString());
				AbstractItemWrapper wrapper = deletedItems.get(index);
				// A parent that was never given or has since been disposed is replaced with the
				// tree item of the wrapper's parent wrapper.
				if (parent == null || parent.isDisposed())
					parent = wrapper.getParentWrapper().getTreeItem();
				
				TreeItem newItem = recoverItem(parent, wrapper, index);
				AbstractItemWrapper newWrapper = (AbstractItemWrapper) newItem.getData();
				map.put(newWrapper.getSelfIndex(), newWrapper);
				list.add(newWrapper.getSelfIndex());
			}
			
			// Recovered items are new wrappers, so both records are rebuilt from them. For
			// example, items deleted at indexes 1 and 3 are recovered there and stored again under
			// the new wrappers' self indexes, and a later redo then deletes these live items.
			indexesList.clear();
			indexesList.addAll(list);
			deletedItems.clear();
			deletedItems.putAll(map);
		}

		return Status.OK_STATUS;
	}

	public abstract TreeItem recoverItem(TreeItem parentItem, AbstractItemWrapper oldWrapper, int index);
}
