/*
 * Undoable paste of the editor's clipboard items under a target parent wrapper, either as a copy
 * or, when the editor's cut flag is set, as a move. Execute checks the clipboard, records the
 * original wrappers and their indexes, and does the first copy or move, recording the new wrappers
 * and their indexes. Undo and redo replay from these four parallel lists, where entry i in each
 * list refers to the same item. A move clears the editor's clipboard and cut flag once it is done.
 */
package com.beldador.cbesb.ui.baseformat.editor.operations;

import com.beldador.cbesb.ui.baseformat.editor.composites.BaseFormatEditor;
import com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.AbstractItemWrapper;
import com.beldador.cbesb.ui.util.MsgUtil;
import com.beldador.cbesb.ui.util.tree.BaseTreeUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class PasteTreeItemOperation extends AbstractPasteOperation {
	public boolean isCut = false;
	/**
	 * wrapperTobePasted and listIndexesBefore hold the clipboard wrappers and their self indexes
	 * before the paste; wrapperAfterPasted and listIndexesAfter hold the wrappers the paste
	 * created and their self indexes.
	 */
	public List<AbstractItemWrapper> wrapperAfterPasted = new ArrayList<AbstractItemWrapper>();
	public List<Integer> listIndexesBefore = new ArrayList<Integer>();
	public List<Integer> listIndexesAfter = new ArrayList<Integer>();
	public List<AbstractItemWrapper> wrapperTobePasted = new ArrayList<AbstractItemWrapper>();

	public boolean isCut() {
		return isCut;
	}

	public void setCut(boolean cutORcopy) {
		this.isCut = cutORcopy;
	}

	public PasteTreeItemOperation(BaseFormatEditor baseFormatEditor, Tree tree, AbstractItemWrapper parentWrapper, String label, int index) {
		super(baseFormatEditor, tree, parentWrapper, label, index);
	}

	@Override
	public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		if (redoPaste()) {
			return Status.OK_STATUS;
		} else {
			return Status.CANCEL_STATUS;
		}
	}

	@Override
	public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		undoPaste();
		return Status.OK_STATUS;
	}

	public void undoPaste() {
		// Undoing a move rebuilds each original wrapper under its old parent at its old index,
		// then hands the pasted wrappers and the rebuilt ones to the editor's deleteNodeAfterMoved
		// together.
		if (isCut) {
			AbstractItemWrapper deletedItems[] = new AbstractItemWrapper[wrapperAfterPasted.size()];
			AbstractItemWrapper recoverItems[] = new AbstractItemWrapper[wrapperAfterPasted.size()];
			for (int i = 0; i < listIndexesBefore.size(); i++) {
				int indexBefore = listIndexesBefore.get(i);
				AbstractItemWrapper wrapper = wrapperAfterPasted.get(i);
				// the pasted item is still in the tree: one place more when it sits above (same parent)
				if (wrapper.getParentWrapper() == wrapperTobePasted.get(i).getParentWrapper()
						&& wrapper.getSelfIndex() < indexBefore)
					indexBefore++;
				TreeItem recoverItem = editor.recoverWrapper(wrapperTobePasted.get(i).getParentWrapper().getTreeItem(), wrapperTobePasted.get(i),
						indexBefore);
				deletedItems[i] = wrapper;
				recoverItems[i] = (AbstractItemWrapper) recoverItem.getData();
			}
			editor.deleteNodeAfterMoved(deletedItems, recoverItems);
		} else {
			// Undoing a copy only deletes the pasted items.
			TreeItem deletedItems[] = new TreeItem[wrapperAfterPasted.size()];
			for (int i = 0; i < wrapperAfterPasted.size(); i++) {
				AbstractItemWrapper wrapper = wrapperAfterPasted.get(i);
				deletedItems[i] = wrapper.getTreeItem();
			}
			editor.deleteNode(deletedItems);
		}
	}

	public boolean redoPaste() {
		if (isCut) {
			redoCutPaste();
			editor.setClipboard(null);
			editor.setCut(false);
		} else {
			redoCopyPaste();
		}
		editor.editorModified(true);
		// Always true, so redo never returns the cancel status.
		return true;
	}

	protected void firstExcuteCopyPaste(TreeItem[] clipboard) {
		AbstractItemWrapper lastWrapper = null;
		int beginIndex = index;

		for (int i = 0; i < clipboard.length; i++) {
			AbstractItemWrapper wrapper = (AbstractItemWrapper) clipboard[i].getData();

			// Items go into consecutive positions: with index 2 and three clipboard items, the
			// copies are placed at 2, 3 and 4 under parentWrapper.
			lastWrapper = wrapper.copy(parentWrapper, SWT.NONE, beginIndex);
			wrapperAfterPasted.add(lastWrapper);
			int indexNew = lastWrapper.getSelfIndex();
			listIndexesAfter.add(indexNew);
			beginIndex++;
		}

		if (lastWrapper != null) {
			// The last pasted item becomes both the tree's selection and the editor's selected
			// item.
			tree.setSelection(lastWrapper.getTreeItem());
			editor.selectItem(lastWrapper.getTreeItem());
		}
	}

	protected boolean firstExcuteCutPaste(TreeItem[] clipboard) {
		AbstractItemWrapper lastWrapper = null;
		int beginIndex = index;
		// Every item is checked before any item is moved, so one item that cannot move to the new
		// parent cancels the whole paste with nothing changed.
		for (int i = 0; i < clipboard.length; i++) {
			AbstractItemWrapper wrapper = (AbstractItemWrapper) clipboard[i].getData();
			if (!wrapper.canMoveToNewParent(parentWrapper)) {
				MsgUtil.warningMsg("You can not move the item:" + wrapper.getTreeItem().getText()
						+ ",because there are one or many items which are marked with yellow color are referenced to the item.");
				return false;
			}
		}
		for (int i = 0; i < clipboard.length; i++) {
			AbstractItemWrapper wrapper = (AbstractItemWrapper) clipboard[i].getData();
			lastWrapper = wrapper.move(parentWrapper, SWT.NONE, beginIndex);
			wrapperAfterPasted.add(lastWrapper);
			int indexNew = lastWrapper.getSelfIndex();
			listIndexesAfter.add(indexNew);
			beginIndex++;
		}

		if (lastWrapper != null) {
			tree.setSelection(lastWrapper.getTreeItem());
			editor.selectItem(lastWrapper.getTreeItem());
		}

		return true;
	}

	protected void redoCutPaste() {
		AbstractItemWrapper toDeleteItems[] = new AbstractItemWrapper[wrapperTobePasted.size()];
		AbstractItemWrapper recoverItems[] = new AbstractItemWrapper[wrapperTobePasted.size()];
		TreeItem pItem = parentWrapper.getTreeItem();
		TreeItem lastItem = null;
		// Redo of a move recreates each pasted wrapper at its recorded position under the target,
		// then removes the originals through deleteNodeAfterMoved.
		for (int i = 0; i < wrapperTobePasted.size(); i++) {
			toDeleteItems[i] = wrapperTobePasted.get(i);
			int indexAfter = listIndexesAfter.get(i);
			// the original is still in the tree: one place more when it sits above (same parent)
			if (wrapperAfterPasted.get(i).getParentWrapper() == toDeleteItems[i].getParentWrapper()
					&& toDeleteItems[i].getSelfIndex() < indexAfter)
				indexAfter++;
			lastItem = editor.recoverWrapper(pItem, wrapperAfterPasted.get(i), indexAfter);
			recoverItems[i] = (AbstractItemWrapper) lastItem.getData();
		}

		editor.deleteNodeAfterMoved(toDeleteItems, recoverItems);

		if (lastItem != null) {
			tree.setSelection(lastItem);
			editor.selectItem(lastItem);
		}
	}

	protected void redoCopyPaste() {
		TreeItem pItem = parentWrapper.getTreeItem();
		TreeItem lastItem = null;
		for (int i = 0; i < wrapperTobePasted.size(); i++) {
			int indexAfter = listIndexesAfter.get(i);
			lastItem = editor.recoverWrapper(pItem, wrapperAfterPasted.get(i), indexAfter);
		}

		if (lastItem != null) {
			tree.setSelection(lastItem);
			editor.selectItem(lastItem);
		}
	}

	@Override
	public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		TreeItem[] clipboard = null;
		isCut = editor.isCut();
		if (editor.getClipboard() == null) {
			return Status.CANCEL_STATUS;
		}
		TreeItem pItem = parentWrapper.getTreeItem();

		// Items are pasted in the order that BaseTreeUtil.sortItems returns.
		clipboard = BaseTreeUtil.sortItems(editor.getClipboard());

		// An item is never pasted into itself: if the target parent is one of the clipboard items,
		// the operation is cancelled.
		for (int i = 0; i < clipboard.length; i++) {
			if (clipboard[i].equals(pItem)) {
				return Status.CANCEL_STATUS;
			}
		}

		for (int i = 0; i < clipboard.length; i++) {
			AbstractItemWrapper wrapper = (AbstractItemWrapper) clipboard[i].getData();
			wrapperTobePasted.add(wrapper);
			listIndexesBefore.add(wrapper.getSelfIndex());
		}

		if (isCut) {
			if (!firstExcuteCutPaste(clipboard)) {
				return Status.CANCEL_STATUS;
			} else {
				// Clearing the clipboard and the cut flag stops a second paste from moving the
				// same items again.
				editor.setClipboard(null);
				editor.setCut(false);
			}
		} else {
			firstExcuteCopyPaste(clipboard);
		}
		editor.editorModified(true);
		return Status.OK_STATUS;
	}
}
