/*
 * Moves the selected tree items one step up or down among their siblings as an undoable editor
 * operation. moveUp and moveDown walk the sorted selection and skip top items and include/import
 * groups. They call move on each remaining wrapper and record four things: the original wrappers
 * with their old indexes, and the resulting wrappers with their new indexes. redo and undo replay
 * the move from those lists, one item at a time, through the editor's recoverWrapper and the
 * wrapper's deleteAfterMove, so a move method must have filled the lists before either runs.
 */
package com.beldador.cbesb.ui.baseformat.editor.operations;

import com.beldador.cbesb.ui.baseformat.editor.composites.BaseFormatEditor;
import com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.AbstractItemWrapper;
import com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.DefinitionItemWrapper;
import com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.IncludeAndImportGroupItemWrapper;
import com.beldador.cbesb.ui.util.tree.BaseTreeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public abstract class TreeItemMovementOperation extends AbstractOperation {
	
	/**
	 * Wrappers returned by move, read at the same position i as listIndexesAfter; redo rebuilds
	 * them and undo deletes them.
	 */
	public List<AbstractItemWrapper> wrapperAfterMoved = new ArrayList<AbstractItemWrapper>();
	public List<Integer> listIndexesBefore = new ArrayList<Integer>();
	public List<Integer> listIndexesAfter = new ArrayList<Integer>();
	/**
	 * Original wrappers in selection order; listIndexesBefore holds their self indexes taken
	 * before moving, which undo uses to reinsert them under their own parents.
	 */
	public List<AbstractItemWrapper> wrapperTobeMoved = new ArrayList<AbstractItemWrapper>();
	
	public BaseFormatEditor editor;
	
	public Tree tree;
	
	public TreeItemMovementOperation(BaseFormatEditor editor, Tree tree, String label) {
		super(label);
		this.editor = editor;
		this.tree = tree;
		// Registering the editor's undo context places this operation in that editor's undo
		// history.
		this.addContext(editor.getUndoContext());
	}
	
	public abstract IStatus execute(IProgressMonitor monitor, IAdaptable info)throws ExecutionException;

	/**
	 * For each position i in move order, removes the original and rebuilds the moved wrapper at
	 * its post-move index under its parent, so each step sees the tree its indexes were taken in.
	 */
	public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		
		Vector<TreeItem> itemList = new Vector<TreeItem>();
		TreeItem lastItem = null;
		for (int i = 0; i < wrapperTobeMoved.size(); i++) {
			int indexAfter = listIndexesAfter.get(i).intValue();
			wrapperTobeMoved.get(i).deleteAfterMove(wrapperAfterMoved.get(i).getParentWrapper());
			lastItem = editor.recoverWrapper(wrapperAfterMoved.get(i).getParentWrapper().getTreeItem(),wrapperAfterMoved.get(i),indexAfter);
			if(lastItem != null) {
				itemList.add(lastItem);
			}
		}
		
		if(itemList.size() > 0) {
			// Runs only when something was rebuilt: it clears the editor's last item, selects all
			// rebuilt items, focuses the first and marks the editor modified.
			editor.setLastItem(null);
			tree.setSelection(itemList.toArray(new TreeItem[0]));
			editor.selectItem(itemList.get(0));
			editor.editorModified(true);
		}
		
		return Status.OK_STATUS;
	}
	
	/**
	 * Mirrors redo in reverse move order: each post-move wrapper is deleted and its original is
	 * rebuilt under its own parent's tree item at its pre-move index.
	 */
	public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
	
		Vector<TreeItem> itemList = new Vector<TreeItem>();
		TreeItem lastItem = null;
		for (int i = listIndexesBefore.size() - 1; i >= 0; i--) {
			int indexBefore = listIndexesBefore.get(i).intValue();
			AbstractItemWrapper wrapper = wrapperAfterMoved.get(i);
			wrapper.deleteAfterMove(wrapperTobeMoved.get(i).getParentWrapper());
			lastItem = editor.recoverWrapper(wrapperTobeMoved.get(i).getParentWrapper().getTreeItem(),wrapperTobeMoved.get(i),indexBefore);
			if (lastItem != null) {
				itemList.add(0, lastItem);
			}
		}
		
		if(itemList.size() > 0) {
			editor.setLastItem(null);
			tree.setSelection(itemList.toArray(new TreeItem[0]));
			editor.selectItem(itemList.get(0));
			editor.editorModified(true);
		}
		
		return Status.OK_STATUS;
	}
	
	public void moveDown() {
		TreeItem[] items = null; 
		TreeItem[] treeItems;
		int len = 0;
		
		items = tree.getSelection();
		// An empty selection records nothing and leaves all four lists empty.
		if (items == null || items.length == 0) {
			return;
		}
		
		treeItems = BaseTreeUtil.sortItems(items);
	
		Vector<TreeItem> itemList = new Vector<TreeItem>();
		AbstractItemWrapper wrapper;
		TreeItem item = null;
		List<TreeItem> selected = Arrays.asList(treeItems);
		for (int i = 0; i < treeItems.length; i++){
			item = treeItems[i];
			// an item below one that moved was rebuilt with it, and its own item disposed
			if (item.isDisposed())
				continue;
			wrapper = (AbstractItemWrapper)item.getData();
			if (item.getParentItem() == null || wrapper instanceof IncludeAndImportGroupItemWrapper){
				continue;
			}
			
			// getParentItem is dereferenced here, so items must not be root items of the tree.
			int curIndex = item.getParentItem().indexOf(item);
			AbstractItemWrapper parentWrapper = (AbstractItemWrapper)item.getParentItem().getData();
			
			// len counts this item and the selected siblings right below it: they move as one run
			// below the sibling that follows the run, where the items of the run moved before this
			// one already sit. One item at position 2 gets target 2 + 1 + 1 = 4; of two items at
			// 2 and 3, the first gets 5, and the second, then at 2, gets 4, past the first.
			len = 1;
			while (curIndex + len < item.getParentItem().getItemCount() && selected.contains(item.getParentItem().getItem(curIndex + len)))
				len++;
			int index = (curIndex + len + 1);
			while (index < item.getParentItem().getItemCount() && itemList.contains(item.getParentItem().getItem(index)))
				index++;
			
			// the last child cannot move further down, nor a run that ends with it
			if (index <= item.getParentItem().getItemCount()){
				int selfIndex = wrapper.getSelfIndex();
				AbstractItemWrapper lastWrapper = wrapper.move(parentWrapper,SWT.NONE,index);
				// Only an item that moved is recorded, so the four lists stay in step.
				if (lastWrapper != null){
					wrapperTobeMoved.add(wrapper);
					listIndexesBefore.add(selfIndex);
					itemList.add(lastWrapper.getTreeItem());
					listIndexesAfter.add(lastWrapper.getSelfIndex());
					wrapperAfterMoved.add(lastWrapper);
				}	
			}
		}
		if(itemList.size() > 0) {
			editor.setLastItem(null);
			tree.setSelection(itemList.toArray(new TreeItem[0]));
			editor.selectItem(itemList.get(0));
			editor.editorModified(true);
		}
	}
	
	public void moveUp() {
		TreeItem[] items = null; 
		TreeItem[] treeItems;
		
		items = tree.getSelection();
		if (items == null || items.length == 0){
			return;
		}
		
		treeItems = BaseTreeUtil.sortItems(items);
	
		Vector<TreeItem> itemList = new Vector<TreeItem>();
		AbstractItemWrapper wrapper;
		TreeItem item = null;
		
		for (int i = 0; i < treeItems.length; i++){
			item = treeItems[i];
			// an item below one that moved was rebuilt with it, and its own item disposed
			if (item.isDisposed())
				continue;
			
			wrapper = (AbstractItemWrapper)item.getData();
			if ((item.getParentItem() == null ||
				wrapper instanceof IncludeAndImportGroupItemWrapper)){
				continue;
			}
			
			int curIndex = item.getParentItem().indexOf(item);
			
			// The first child has no earlier sibling, so it stays in place and nothing is recorded
			// for it.
			if( curIndex == 0) {
				continue;
			}
			
			AbstractItemWrapper parentWrapper = (AbstractItemWrapper)item.getParentItem().getData();

			// items of a definition may not move above its leading include/import group
			if(parentWrapper instanceof DefinitionItemWrapper &&
			   item.getParentItem().getItem(0).getData() instanceof IncludeAndImportGroupItemWrapper &&
			   curIndex <= 1) {
			   continue;
			}
			// An item at position 3 gets target 2; under a definition led by an include/import
			// group, position 1 never reaches this line.
			int index = curIndex - 1;
			int selfIndex = wrapper.getSelfIndex();
			AbstractItemWrapper lastWrapper = wrapper.move(parentWrapper,SWT.NONE,index);
			if (lastWrapper != null){
				wrapperTobeMoved.add(wrapper);
				listIndexesBefore.add(selfIndex);
				itemList.add(lastWrapper.getTreeItem());
				listIndexesAfter.add(lastWrapper.getSelfIndex());
				wrapperAfterMoved.add(lastWrapper);
			}
		}
		
		if(itemList.size() > 0) {
			editor.setLastItem(null);
			tree.setSelection(itemList.toArray(new TreeItem[0]));
			editor.selectItem(itemList.get(0));
			editor.editorModified(true);
		}
	}
}
