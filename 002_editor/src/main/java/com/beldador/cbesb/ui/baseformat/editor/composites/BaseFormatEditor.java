/*
 * Abstract Eclipse editor base for format trees. It tracks a dirty flag, the last selected tree
 * item, a clipboard of tree items with a cut flag, and undo/redo handlers bound to an undo context
 * owned by this editor. Subclasses supply the tree, the document, and the create/recover methods
 * for each node kind. recoverWrapper lets recoverItem rebuild the top item and then recreates
 * every descendant from the wrapper hierarchy. The delete methods ask each wrapper to remove
 * itself, then select the last deleted item's parent (or the first root item) and mark the editor
 * modified.
 */
package com.beldador.cbesb.ui.baseformat.editor.composites;

import com.beldador.cbesb.common.mdl.IMDLDocument;
import com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.AbstractItemWrapper;
import com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.ImportItemWrapper;
import com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.IncludeItemWrapper;
import com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.MessageItemWrapper;
import com.beldador.cbesb.ui.util.MsgUtil;

import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.operations.RedoActionHandler;
import org.eclipse.ui.operations.UndoActionHandler;
import org.eclipse.ui.part.EditorPart;

public abstract class BaseFormatEditor extends EditorPart {
	/**
	 * cutItem sets this flag, and copyItem leaves it unchanged, so callers reset it through setCut
	 * when a plain copy is intended.
	 */
	public boolean isCut;

	public RedoActionHandler redoAction;

	public UndoActionHandler undoAction;

	protected TreeItem lastItem = null;

	protected CompositeContainer compositeContainer;

	/**
	 * Is change
	 */
	protected boolean change = false;

	/**
	 * This stays null until createActions runs. getUndoContext and the undo/redo handlers depend
	 * on it.
	 */
	protected IUndoContext undoContext;

	/**
	 * Holds the TreeItem array exactly as passed to cutItem, copyItem or setClipboard.
	 */
	public TreeItem[] clipboard = null;
	
	/**
	 * get the main structure composite
	 * 
	 * @return
	 */
	

	abstract public Composite getPropCompositeMain();

	/**
	 * get format namespace
	 * 
	 * @return
	 */

	abstract public String getFormatNameSpace();

	/**
	 * get MDLDocument object
	 * 
	 * @return
	 */

	abstract public IMDLDocument getMDLDocument();

	/**
	 * Is change content
	 * 
	 * @return true/change; false/not change
	 */
	public boolean isChange() {
		return change;
	}

	/**
	 * Set change content flag
	 * 
	 * @param change
	 */
	public void setChange(boolean change) {
		this.change = change;
	}

	public CompositeContainer getCompositeContainer() {
		return compositeContainer;
	}

	public BaseFormatEditor() {
		// The container exists for the editor's whole lifetime and is emptied in dispose.
		compositeContainer = new CompositeContainer();
	}

	public TreeItem getLastItem() {
		return lastItem;
	}

	public void setLastItem(TreeItem lastItem) {
		this.lastItem = lastItem;
	}

	public void dispose() {
		// The composite container is cleared before EditorPart disposal runs.
		compositeContainer.clear();
		super.dispose();
	}

	
	/**
	 * Recreate the tree item of a wrapper under the parent item
	 * 
	 * @param parentItem
	 * @param wrapper
	 * @param index
	 * @return
	 */
	protected abstract TreeItem recoverItem(TreeItem parentItem,
			AbstractItemWrapper wrapper, int index);

	abstract public Tree getFormatTree();

	public void cutItem(TreeItem[] items) {
		// A null selection is ignored, so the previous clipboard and cut flag stay as they were.
		if (items != null) {
			clipboard = items;
			isCut = true;
		}
	}

	public void copyItem(TreeItem[] items) {
		if (items != null) {
			clipboard = items;
		} 
	}

	/**
	 * Save the item
	 * 
	 * @return
	 */
	abstract public boolean saveItem(TreeItem item);

	/**
	 * Set editor's modification status
	 * 
	 * @param status
	 *            true/modified; false/not modified
	 */
	abstract public void editorModified(boolean status);

	/**
	 * Select the item
	 * 
	 * @param item
	 */
	abstract public boolean selectItem(TreeItem item);


	/**
	 * Get current edit file name, this is a not absolute path file name
	 * 
	 * @return not full path file name
	 */
	abstract public String getCurrentFileName();

	/**
	 * Get the Error View Composite
	 * 
	 * @return
	 * @see com.beldador.cbesb.ui.baseformat.editor.composites.ErrorViewComposite
	 */
	abstract public ErrorViewComposite getErrorView();

	abstract public AbstractComposite getCurrentTreeItemView();

	abstract public TreeItem createGroup(TreeItem selectTreeItem);

	abstract public TreeItem recoverGroup(TreeItem parent,
			AbstractItemWrapper wrapperSave, int index);

	abstract public TreeItem recoverGroup(TreeItem parent,
			AbstractItemWrapper wrapperSave);

	abstract public TreeItem createReference(TreeItem selectTreeItem);

	abstract public TreeItem recoverReference(TreeItem parent,
			AbstractItemWrapper wrapperSave, int index);

	abstract public TreeItem recoverReference(TreeItem parent,
			AbstractItemWrapper wrapperSave);

	abstract public TreeItem recoverInclude(IncludeItemWrapper wrapper, int index);

	abstract public TreeItem recoverInclude(IncludeItemWrapper wrapper);

	abstract public TreeItem recoverImport(ImportItemWrapper wrapper);

	abstract public TreeItem recoverImport(ImportItemWrapper wrapper, int index);

	abstract public TreeItem recoverMessage(TreeItem parent,
			MessageItemWrapper wrapperSave, int index);

	abstract public TreeItem createMessage(TreeItem selectTreeItem);

	abstract public TreeItem createElement(TreeItem parent);

	abstract public TreeItem recoverElement(TreeItem parent,
			AbstractItemWrapper wrapperSave);

	abstract public TreeItem recoverElement(TreeItem parent,
			AbstractItemWrapper wrapperSave, int index);

	
	
	/**
	 * Recreate the tree item of a wrapper and of all its children
	 * 
	 * @param parentItem
	 * @param wrapper
	 * @param index
	 * @return
	 */
	public TreeItem recoverWrapper(TreeItem parentItem,
			AbstractItemWrapper wrapper, int index) {

		// recoverItem must bind the new tree item to the wrapper, because recoverChildren and the
		// return value both read wrapper.getTreeItem().
		recoverItem(parentItem, wrapper, index);

		// display the child treeItem
		recoverChildren(wrapper);

		return wrapper.getTreeItem();
	}

	/**
	 * Recursively recreate the tree items of the wrapper's children
	 * 
	 * @param wrapper
	 */
	private void recoverChildren(AbstractItemWrapper wrapper) {

		// Depth first: each child's item is appended under the parent's item, and then its own
		// subtree is built. For example, children A and B where A has child C are created as A,
		// then C under A, then B.
		for (int i = 0; i < wrapper.size(); i++) {
			AbstractItemWrapper childWrapper = wrapper
					.get(i);
			createChildItem(wrapper.getTreeItem(), childWrapper, i);
			recoverChildren(childWrapper);
		}

	}

	 /**
     * Create a child tree item and bind it to the wrapper
     *                                        
     * @param parent
     *            the parent
     *
     * @see org.eclipse.swt.widgets.TreeItem#TreeItem(TreeItem, int)
     */

    public TreeItem createChildItem(TreeItem parent, AbstractItemWrapper oldWrapper, int index) {
        TreeItem item = new TreeItem(parent, index);
        // The wrapper is bound to the new item before initTreeItem runs on it, and the item is
        // returned to the caller.
        oldWrapper.setTreeItem(item);
        oldWrapper.initTreeItem();
       
        return item;
    }


    public IOperationHistory getOperationHistory() {
        // This is the workbench-wide history. This editor's operations are kept apart from others
        // by undoContext.
        return OperationHistoryFactory.getOperationHistory();
    }
    
    public IUndoContext getUndoContext(){
        return undoContext;
    }

    protected void createActions()
    {
        // The context is keyed on this editor instance, so these handlers only undo and redo
        // operations tagged with it. This must run before getTreeAction can return a handler.
        undoContext = new ObjectUndoContext(this);
        undoAction = new UndoActionHandler(this.getSite(), undoContext);
        redoAction = new RedoActionHandler(this.getSite(), undoContext);
    }

    public IAction getTreeAction(String id) {
        // Only the workbench undo and redo action IDs map to a handler; any other ID gives null.
        if (ActionFactory.UNDO.getId().equals(id)) {
            return undoAction;
        }
        else if (ActionFactory.REDO.getId().equals(id)) {
            return redoAction;
        }
        return null;
    }
    
    public TreeItem[] getClipboard() {
        return clipboard;
    }

    public void setClipboard(TreeItem[] clipboard) {
        this.clipboard = clipboard;
    }

    public boolean isCut() {
        return isCut;
    }

    public void setCut(boolean isCut) {
        this.isCut = isCut;
    }
    
    public boolean canDeleteNode(TreeItem[] selItems) {
        // Stops at the first referenced item, warns, and returns false, so nothing is deleted when
        // any selected item is referenced. An empty selection returns true. Each item's data must
        // be an AbstractItemWrapper.
        for (int i = 0; i < selItems.length; i++) {
            AbstractItemWrapper data = (AbstractItemWrapper) selItems[i].getData();
            if (data.isRefered()) {
                MsgUtil.warningMsg("You can not delete this item,because there are one or many items which are marked with yellow color are referenced to the item.");
                return false;
            }

        }
        return true;
    }
    
    public void deleteNodeAfterMoved(AbstractItemWrapper[] deleteItemWrappers, AbstractItemWrapper[] newItemWrappers) {
        TreeItem parentItem = null;

        // The two arrays are paired by index: each deleted wrapper is given the parent of its
        // moved counterpart, so newItemWrappers must be at least as long. The parent is read
        // before deleteAfterMove, and only the last item's parent is kept.
        for (int i = 0; i < deleteItemWrappers.length; i++) {
            parentItem = deleteItemWrappers[i].getTreeItem().getParentItem();

            AbstractItemWrapper wrapper = deleteItemWrappers[i];
            wrapper.deleteAfterMove(newItemWrappers[i].getParentWrapper());

        }

        // If the last item was top-level or its parent is gone, the first root item is selected.
        // This requires the tree to still have at least one item.
        if (parentItem == null || parentItem.isDisposed()) {
            getFormatTree().setSelection(getFormatTree().getItem(0));
            selectItem(getFormatTree().getItem(0));
        } else {
            
            getFormatTree().setSelection(parentItem);
            selectItem(parentItem);
        }
        editorModified(true);
    }
    
    public void deleteNode(TreeItem[] selItems) {
        TreeItem parentItem = null;

        for (int i = 0; i < selItems.length; i++) {
            TreeItem item = selItems[i];

            // The parent is read before delete because deleting may dispose the item. Only the
            // parent of the last selected item decides the new selection.
            parentItem = item.getParentItem();

            AbstractItemWrapper wrapper = (AbstractItemWrapper) item.getData();
            wrapper.delete();

        }

        if (parentItem == null || parentItem.isDisposed()) {
            getFormatTree().setSelection(getFormatTree().getItem(0));
            selectItem(getFormatTree().getItem(0));
        } else {
            
            getFormatTree().setSelection(parentItem);
            selectItem(parentItem);
        }
        // Both branches end by flagging the editor as modified.
        editorModified(true);
    }

	/**
	 * Whether the menu item for pasting as a child can be enabled for the node
	 */
	public abstract boolean enablePasteAsChild(TreeItem paraTreeItem);

	/**
	 * Whether the menu item for pasting as a sibling can be enabled for the node
	 */
	public abstract boolean enablePasteAsSibling(TreeItem paraTreeItem);

  
}
