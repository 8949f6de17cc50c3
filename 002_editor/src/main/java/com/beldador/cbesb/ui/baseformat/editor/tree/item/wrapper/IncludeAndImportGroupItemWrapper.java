/*
 * Groups the include and import references of a definition under one tree node that has no
 * property composite, no label name and no validation errors of its own. The group registers
 * itself with its parent definition wrapper on creation and unregisters when it is deleted while
 * empty. Model changes made through it go straight to the parent definition's document: references
 * are added or removed there, and visible elements are refreshed after each add.
 */
package com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper;

import com.beldador.cbesb.common.i18n.Message;
import com.beldador.cbesb.common.mdl.IMDLDocReference;
import com.beldador.cbesb.ui.baseformat.editor.Activator;
import com.beldador.cbesb.ui.baseformat.editor.composites.AbstractComposite;
import com.beldador.cbesb.ui.baseformat.editor.composites.BaseTreeItemView;
import com.beldador.cbesb.ui.util.resource.ESBResourceManager;

import java.util.HashMap;

import org.eclipse.swt.widgets.Control;

public class IncludeAndImportGroupItemWrapper extends AbstractMdlItemWrapper {
	
	/**
	 * The owning definition wrapper; its doc receives every reference added or removed through
	 * this group.
	 */
	DefinitionItemWrapper parentWrapper;

	public IncludeAndImportGroupItemWrapper(DefinitionItemWrapper parentItem, int style, int index) {
		super(parentItem, style, index);
		// This dereferences parentWrapper, so the field must already be assigned by the time the
		// super constructor returns.
		parentWrapper.setIncludeAndImportGroupWrapper(this);		
		initTreeItem();
	}

	
	@Override
	public void initTreeItem() {
		this.setTreeItemText();
        this.treeItem.setImage(ESBResourceManager.getPluginImage(Activator.getDefault(), "icons/importAndinclude.ico"));
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public AbstractComposite createContent(BaseTreeItemView parent, int style) {
		return null;
	}
	
	/**
	 * Returns null for the composite, so the group has no property page to show or edit.
	 */
	@Override
	public BaseTreeItemView getComposite() {
		return null;
	}
 
	@Override
	public boolean enableChildElement() {	    
		return false;
	}
	
	 @Override
	public boolean enableGroup() {
	        return false;
	    }

	@Override
	public boolean enableChildMessage() {
		return false;
	}
	
	@Override
	public void modelToControl() {
		//Group does not have those properties
	}


	@Override
	public boolean controlToModel(HashMap<String, String> errorMap) {
		return false;
	}
	
	
	@Override
	public boolean enableElement() {
		return false;
	}

	@Override
	public boolean enableSiblingElement() {
		return false;
	}

	@Override
	public boolean enableSiblingInclude() {
		return false;
	}

	/**
	 * The group accepts include children but no elements, groups or messages.
	 */
	@Override
	public boolean enableInclude() {
		return true;
	}
	
	public boolean enableReference() {
		return false;
	}

	public void setTreeItemText() {
		this.treeItem.setText(new Message(1386).getMessage());
	}

	
	/**
	 * Deletion only happens once the group has no child tree items left; a non-empty group ignores
	 * the call.
	 */
	public void delete() {
		if (this.treeItem.getItemCount() == 0) {
			this.treeItem.dispose();
			// Clears the definition's group reference before removing the model, so a later
			// include or import has to create a new group.
			this.parentWrapper.setIncludeAndImportGroupWrapper(null);
			this.parentWrapper.removeChildModel(this);
			this.parentWrapper.removeChildWrapper(this);
		}
	}
	
	@Override
	public AbstractMdlItemWrapper doCopyWrapper(AbstractItemWrapper parentItem, int style, int index, boolean bCopy) {
		return null;
	}
	
	
	/**
	 * The reference goes to the document at the index of its item in the group, and the visible
	 * elements are refreshed for it.
	 */
	public void insertChildModelAtIndex(IMDLDocReference mdlDocReference, int index) {
		this.parentWrapper.doc.addMDLDocReference(index, mdlDocReference);
		this.refreshVisibleElements(mdlDocReference);
	}

	/**
	 * Puts a removed include or import back at the index, with its own reference.
	 */
	public IncludeItemWrapper recoverInclude(IncludeItemWrapper oldWrapper, int index) {
		oldWrapper.insertToParentWrapper(this, index);
		insertChildModelAtIndex(oldWrapper.mdlDocReference, index);
		oldWrapper.recoverTreeItem(index);
		return oldWrapper;
	}
	
	public void appendChildModel(IMDLDocReference mdlDocReference) {
		this.parentWrapper.doc.addMDLDocReference(mdlDocReference);
		this.refreshVisibleElements(mdlDocReference);
	}


	@Override
	public HashMap<String, String> doValidateModel() {
        return new HashMap<String, String>();
	}

	@Override
	public Control getControl(String name) {
		return null;
	}
	
	@Override
	public boolean search(String name) {
		return false;
	}

	@Override
	public DefinitionItemWrapper getParentWrapper() {
		return this.parentWrapper;
	}

	@Override
	public void removeChildModel(AbstractItemWrapper o) {
		// Removes the reference at the wrapper's index, where the document holds it too (a moved
		// one is there twice until its old item goes), for include wrappers, import wrappers
		// included since they subclass IncludeItemWrapper; other wrapper types are ignored.
		if (o instanceof IncludeItemWrapper)
		    this.parentWrapper.doc.removeMDLDocReference(indexOf(o));
	}
	

	@Override
	public boolean enableSiblingGroup() {
	        return false;
	    }  
	
    public boolean enableSiblingReference() {
        return false;
    }

	@Override
	public void setParentWrapper(AbstractItemWrapper parentWrapper) {
		this.parentWrapper = (DefinitionItemWrapper)parentWrapper;
	}

	@Override
	public boolean enableSiblingMessage() {
        return true;
    }
	
}
