/*
 * Wraps each SWT tree item of the format editor in an object that holds the item, the owning
 * editor and an ordered list of child wrappers, so the tree and the model can be edited together.
 * Each wrapper stores itself as its item's data, which lets code get from any TreeItem back to its
 * wrapper. Saving runs controlToModel, refreshes the item, marks the editor modified, then
 * validates and colours the item red or black. Reset goes the other way through modelToControl.
 * Copy and move rebuild the subtree under a new parent through doCopyWrapper, children in order,
 * and move then detaches and disposes the old item.
 */
package com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper;

import com.beldador.cbesb.common.mdl.IDatatypeDefinition;
import com.beldador.cbesb.common.mdl.IElementDefinition;
import com.beldador.cbesb.common.mdl.IMDLDocReference;
import com.beldador.cbesb.common.mdl.IMDLDocument;
import com.beldador.cbesb.common.mdl.IMessageDefinition;
import com.beldador.cbesb.common.mdl.IProperty;
import com.beldador.cbesb.common.mdl.impl.MDLDocumentImpl;
import com.beldador.cbesb.common.mdl.util.FormatDefUtil;
import com.beldador.cbesb.ui.baseformat.editor.composites.AbstractComposite;
import com.beldador.cbesb.ui.baseformat.editor.composites.BaseFormatEditor;
import com.beldador.cbesb.ui.baseformat.editor.utils.FormatUtil;
import com.beldador.cbesb.ui.baseformat.editor.utils.ValidationUIUtil;

import java.util.HashMap;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public abstract class AbstractItemWrapper {

	protected TreeItem treeItem;
	protected BaseFormatEditor editor = null;
	
	/**
	 * Child wrappers in display order, kept in step with the item's children by
	 * insertToParentWrapper and removeChildWrapper; doMove reads it to find each child's position.
	 */
	protected Vector<AbstractItemWrapper> childList;
	
	public AbstractItemWrapper(BaseFormatEditor editor, Tree parent, int style) {
		childList = new Vector<AbstractItemWrapper>();
		treeItem = new TreeItem(parent, style);
		treeItem.setData(this);
		this.editor = editor;
	}
	
	/**
	 * The editor stays null here until setEditor is called, and apply, save and showValidateError
	 * all reach through it.
	 */
	public AbstractItemWrapper(Tree parent, int style) {
		childList = new Vector<AbstractItemWrapper>();
		treeItem = new TreeItem(parent, style);
		treeItem.setData(this);
	}
	
	/**
	 * Appends at the end of both the parent's TreeItem and the parent's child list, since -1 means
	 * append, and inherits the parent's editor.
	 */
	public AbstractItemWrapper(AbstractItemWrapper parentItem, int style) {
		childList = new Vector<AbstractItemWrapper>();
		treeItem = new TreeItem(parentItem.getTreeItem(), style);
		treeItem.setData(this);
		this.editor = parentItem.getEditor();
		insertToParentWrapper(parentItem, -1);
	}

	/**
	 * The same index goes to the new TreeItem and to the parent's child list, so it must be a
	 * valid position in both.
	 */
	public AbstractItemWrapper(AbstractItemWrapper parentItem, int style, int index) {
		
		childList = new Vector<AbstractItemWrapper>();
		treeItem = new TreeItem(parentItem.getTreeItem(), style, index);
		treeItem.setData(this);
		this.editor = parentItem.getEditor();
		insertToParentWrapper(parentItem, index);
	}

	public TreeItem getTreeItem() {
		return treeItem;
	}
	
	public void getTreeItem(TreeItem item) {
		this.treeItem = item;
	}
	
	public BaseFormatEditor getEditor() {
		return editor;
	}
	
	public void setEditor(BaseFormatEditor editor) {
		this.editor = editor;
	}
	/**
	 * save never returns null, so the error view's list is always replaced, with an empty map when
	 * nothing changed.
	 */
	public void apply() {
		HashMap<String, String> errorMap = this.save();
		if(errorMap != null)
			this.getEditor().getErrorView().setErrorList(errorMap);
	}

	public abstract String getName();

	/**
	 * Detaches from the parent's model and child list before disposing, and skips dispose when the
	 * item is already disposed.
	 */
	public void delete() {
		this.removeFromParent();
		if(!treeItem.isDisposed())
		{
			treeItem.dispose();
		}
	}

	public void removeFromParent() {
		if(this.getParentWrapper() != null) {
			this.getParentWrapper().removeChildModel(this);
			this.getParentWrapper().removeChildWrapper(this);
		}
	}
	
	/**
	 * Returns validation errors merged with the errors controlToModel reported; a save error
	 * overwrites a validation error under the same key. When nothing changed, no validation runs,
	 * an empty map is returned and the item keeps its colour.
	 */
	public HashMap<String,String> save() {
		HashMap<String, String> errorMap =  new HashMap<String, String>();
		HashMap<String, String> vaidateMap = new HashMap<String, String>();
		boolean bChanged = doSave(errorMap);
		if(bChanged) {
			vaidateMap = this.validateModel();
			vaidateMap.putAll(errorMap);
			boolean bValid = vaidateMap == null || vaidateMap.size() == 0;
			this.setTreeItemColor(bValid);		
		}
		return vaidateMap;
	}

	/**
	 * Only a change refreshes the item through initTreeItem and flags the editor as modified.
	 */
	private boolean doSave(HashMap<String,String> errorMap) {
		boolean bChanged = this.controlToModel(errorMap);
		if(bChanged){
			this.initTreeItem();
			editor.editorModified(bChanged);
		}
		return bChanged;
	}

	public void setTreeItemColor(boolean bValid) {
        if(!bValid)
			treeItem.setForeground(treeItem.getDisplay().getSystemColor(SWT.COLOR_RED));
		else
			treeItem.setForeground(treeItem.getDisplay().getSystemColor(SWT.COLOR_BLACK));
		
	}

	public abstract void modelToControl();
	
	public abstract boolean controlToModel(HashMap<String,String> errorMap);
	
	public abstract void initTreeItem();
	
	public abstract AbstractComposite getComposite();

	public abstract Control getControl(String name);
	
	public abstract AbstractItemWrapper getParentWrapper();
	
	public abstract void setParentWrapper(AbstractItemWrapper parentWrapper);
	
	/**
	 * The parent link must be set first, because the insertion goes through getParentWrapper(); a
	 * negative index appends.
	 */
	public void insertToParentWrapper(AbstractItemWrapper parentWrapper, int index) {
		this.setParentWrapper(parentWrapper);
		
		if(index >= 0)
			getParentWrapper().insertChildWrapper(index, this);
		else
			getParentWrapper().appendChildWrapper(this);
	}
	
	/**
	 * Rebinds the wrapper to another item and stores itself as that item's data, which
	 * recoverTreeItem relies on.
	 */
	public void setTreeItem(TreeItem treeItem) {
		this.treeItem = treeItem;
		this.treeItem.setData(this);
	}
	
	public abstract HashMap<String, String> doValidateModel();
	
	/**
	 * A null result from doValidateModel becomes an empty map, then ValidationUIUtil adds
	 * duplicate-name errors found among sibling items.
	 */
	public HashMap<String, String> validateModel() {
		HashMap<String, String> errorMap = this.doValidateModel();
		if(errorMap == null)
			errorMap = new HashMap<String, String>();
		
		ValidationUIUtil.isSameNameExist(this.getTreeItem(), errorMap);
		return errorMap;
	}
	
	/**
	 * Reloads the controls from the model, dropping unsaved edits, and shows the model's errors
	 * again.
	 */
	public void reset() {
		this.modelToControl();
		this.showValidateError();
	}
	
	public boolean showValidateError() {
		HashMap<String, String> errorMap = this.validateModel();
		if(errorMap != null)
			this.getEditor().getErrorView().setErrorList(errorMap);
		boolean bValid = errorMap == null ||  errorMap.size() == 0;
		this.setTreeItemColor(bValid);
		return bValid;
	}
	
	/**
	 * Copies depth-first: this node through copyWrapper, then each child of the TreeItem inserted
	 * at its own position i under the new copy. A null copy ends the copy of that subtree.
	 */
	public AbstractItemWrapper copy(AbstractItemWrapper parentItem, int style, int index) {
		AbstractItemWrapper wrapper = this.copyWrapper(parentItem, style, index);
		if(wrapper == null)
			return null;
		for(int i=0; i<treeItem.getItemCount(); i++) {
			AbstractItemWrapper childWrapper = (AbstractItemWrapper)treeItem.getItem(i).getData();
			childWrapper.copy(wrapper, style, i);
		}
		return wrapper;		
	}
	
	public boolean canMoveToNewParent(AbstractItemWrapper parentItem) {
		return true;
	}
	
	public void deleteAfterMove(AbstractItemWrapper parentItem) {
		this.removeFromParent();
		if(!treeItem.isDisposed())
		{
			treeItem.dispose();
		}
	}
	
	/**
	 * doMove builds the new subtree and disposes the old items below this one; deleteAfterMove
	 * then removes this wrapper from its old parent and disposes its item if still alive. A node
	 * that cannot be moved there gives null and stays where it is.
	 */
	public AbstractItemWrapper move(AbstractItemWrapper parentItem, int style, int index) {
		AbstractItemWrapper wrapper = this.doMove(parentItem, style, index);
		if(wrapper == null)
			return null;
		deleteAfterMove(wrapper.getParentWrapper());
		return wrapper;		
	}
	/**
	 * Child positions are recorded before any child moves, so each lands where it was before:
	 * children A, B, C get 0, 1, 2 and are inserted at 0, 1, 2 under the new wrapper.
	 */
	private AbstractItemWrapper doMove(AbstractItemWrapper parentItem, int style, int index) {
		AbstractItemWrapper wrapper = this.moveWrapper(parentItem, style, index);
		if(wrapper == null)
			return null;
		
		AbstractItemWrapper[] childWrappers = childList.toArray(new AbstractItemWrapper[0]);
		int[] childIndex = new int[childWrappers.length]; 
		for(int i=0; i<childWrappers.length; i++) {
			AbstractItemWrapper childWrapper = childWrappers[i];
			childIndex[i] = childWrapper.getSelfIndex();
		}
		
		for(int i=0; i<childWrappers.length; i++) {
			AbstractItemWrapper childWrapper = childWrappers[i];
			childWrapper.doMove(wrapper, style, childIndex[i]);
			// a move shares the model, which now holds the child twice
			removeChildModel(childWrapper);
		}

		// Each child has already disposed its own item in its doMove; only this top node is later
		// detached from its parent, by move.
		treeItem.dispose();
		return wrapper;
	}
	

	/**
	 * 
	 * @param parentItem wrapper of newParentItem
	 * @param style  SWT style
	 * @param index: if index >= 0, this item will be inserted into parent item by index 
	 * @return the copied item wrapper
	 */
	public AbstractItemWrapper copyWrapper(AbstractItemWrapper parentItem, int style, int index) {
		return doCopyWrapper(parentItem, style, index,true);
	}

	
	public AbstractItemWrapper moveWrapper(AbstractItemWrapper parentItem, int style, int index) {
		return doCopyWrapper(parentItem, style, index,false);
	}
	
	/**
	 * 
	 * @param parentItem wrapper of newParentItem
	 * @param style  SWT style
	 * @param index: if index >= 0, this item will be inserted into parent item by index 
	 * @param isCopy true to copy, false to move
	 */
	public abstract AbstractItemWrapper doCopyWrapper(AbstractItemWrapper parentItem, int style, int index, boolean isCopy);
	
	/**
	 * Returns the name unchanged when no item under parentWrapper uses it; otherwise appends an
	 * underscore and the index from FormatUtil, so "Seg" with index 2 becomes "Seg_2". An index of
	 * 0 or less keeps the original name.
	 */
	public String getUniqueName(AbstractItemWrapper parentWrapper, String orignalName) {
		if(ValidationUIUtil.isNameExist(parentWrapper.getTreeItem(), orignalName)) {
			int nameIndex = FormatUtil.getNameIndex(parentWrapper.getTreeItem(), orignalName);
			if(nameIndex > 0)
				return orignalName + "_" + nameIndex;
		}
		return orignalName;
	}
	
	public boolean appendChildWrapper(AbstractItemWrapper o) {
		return childList.add(o);
	}
	
	public void insertChildWrapper(int index, AbstractItemWrapper element) {
		childList.add(index, element);
	}
	
	public AbstractItemWrapper removeChildWrapper(int index) {
		return childList.remove(index);
	}

	public boolean removeChildWrapper(AbstractItemWrapper o) {
		return childList.remove(o);
	}
	
	public int indexOf(AbstractItemWrapper elem) {
		return childList.indexOf(elem);
	}
	
	public AbstractItemWrapper get(int index) {
		return childList.get(index);
	}
	
	/**
	 * A wrapper without a parent reports 0; -1 means the parent's list does not hold this wrapper.
	 */
	public int getSelfIndex() {
		if(getParentWrapper() != null)
			return getParentWrapper().indexOf(this);
		return 0;
	}

	public int size() {
		return childList.size();
	}
	
	public abstract void removeChildModel(AbstractItemWrapper child);
	
	/**
	 * Rebuilds the item under the parent's item, appended when index is negative, then rebinds and
	 * reinitialises it; the parent wrapper must already be set.
	 */
	public void recoverTreeItem(int index) {
		TreeItem item = null;
		if(index < 0)
			item = new TreeItem(this.getParentWrapper().treeItem, SWT.NONE);
		else
			item = new TreeItem(this.getParentWrapper().treeItem, SWT.NONE, index);
		this.setTreeItem(item);
		this.initTreeItem();
	}
	/**
	 * Defaults to false for every wrapper that does not override it.
	 */
	public boolean isRefered() {
		return false;
	}
	
	/**
	 * Loads the referenced document from its definition location and adds its visible elements,
	 * visible messages, all datatypes and all properties to the visible lists of the editor's
	 * document. Nothing happens when the location is null, and the casts need the editor's
	 * document to be an MDLDocumentImpl.
	 */
	protected void refreshVisibleElements(IMDLDocReference docRef) {
		IMDLDocument mdlDoc = editor.getMDLDocument();
		String defLocation = docRef.getDefLocation();
		if (defLocation != null) {
			docRef.setMDLDocument(FormatDefUtil.getMdlDocFromPath(FormatDefUtil.resolvePlace(
					editor.getCurrentFileName(), docRef.getDefLocation())));
			IMDLDocument refDef = docRef.getMDLDocument();
			
			IElementDefinition[] visibleElementDefinition = refDef
					.getAllVisibleElementDefinitions();
			if (visibleElementDefinition != null) {
				int defLength = visibleElementDefinition.length;
				for (int i = 0; i < defLength; i++) {
					((MDLDocumentImpl) mdlDoc)
							.addElementDefinitionToVisibleList(visibleElementDefinition[i]);
				}
			}
			
			IMessageDefinition[] visibleMessageDefinition = refDef
					.getAllVisibleMessageDefinitions();
			if (visibleMessageDefinition != null) {
				int defLength = visibleMessageDefinition.length;
				for (int i = 0; i < defLength; i++) {
					((MDLDocumentImpl) mdlDoc)
							.addMessageDefinitionToVisibleList(visibleMessageDefinition[i]);
				}
			}
			
			IDatatypeDefinition[] visibleDatatypeDefinitions = refDef
					.getAllDatatypeDefinitions();
			if (visibleDatatypeDefinitions != null) {
				int defLength = visibleDatatypeDefinitions.length;
				for (int i = 0; i < defLength; i++) {
					((MDLDocumentImpl) mdlDoc)
							.addDatatypeDefinitionToVisibleList(visibleDatatypeDefinitions[i]);
				}
			}
			
			IProperty[] visibleProperties = refDef
					.getAllProperties();
			if (visibleProperties != null) {
				int defLength = visibleProperties.length;
				for (int i = 0; i < defLength; i++) {
					((MDLDocumentImpl) mdlDoc)
							.addPropertyToVisibleList(visibleProperties[i]);
				}
			}
		}
	}
}
