/*
 * Tree node for an include reference held in an include/import group; it ties an IMDLDocReference
 * to an IncludeComposite and to the tree label. Edits are applied through controlToModel, which
 * compares a scratch reference with the real one, writes back only on a difference and refreshes
 * the visible elements. Copying always clones the reference and inserts it into the definition
 * document via the group. Deleting this node also asks the group to delete itself, which succeeds
 * only when it has become empty.
 */
package com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper;

import com.beldador.cbesb.common.i18n.Message;
import com.beldador.cbesb.common.mdl.IMDLDocReference;
import com.beldador.cbesb.common.mdl.impl.MDLDocReferenceImpl;
import com.beldador.cbesb.ui.baseformat.editor.Activator;
import com.beldador.cbesb.ui.baseformat.editor.composites.AbstractComposite;
import com.beldador.cbesb.ui.baseformat.editor.composites.BaseTreeItemView;
import com.beldador.cbesb.ui.baseformat.editor.composites.IncludeComposite;
import com.beldador.cbesb.ui.util.resource.ESBResourceManager;

import java.util.HashMap;
import java.util.Vector;

import org.eclipse.swt.widgets.Control;

public class IncludeItemWrapper extends AbstractMdlItemWrapper {
	/**
	 * The group that owns this node; insertion and removal of the reference in the document go
	 * through it.
	 */
	protected IncludeAndImportGroupItemWrapper parentWrapper;
	/**
	 * The include or import reference edited by this node; subclasses and the group read it
	 * directly.
	 */
	protected IMDLDocReference mdlDocReference;
	
	public IncludeItemWrapper(IncludeAndImportGroupItemWrapper parentItem, int style, IMDLDocReference mdlDocReference) {
		super(parentItem, style);
        this.mdlDocReference = mdlDocReference;               
        initTreeItem();
	}
	
	public IncludeItemWrapper(IncludeAndImportGroupItemWrapper parentItem, int style, int index, IMDLDocReference mdlDocReference) {
		super(parentItem, style, index);
        this.mdlDocReference = mdlDocReference;               
        initTreeItem();
	}
	
	public void initTreeItem() {
        this.setTreeItemText();
        this.treeItem.setImage(ESBResourceManager.getPluginImage(Activator.getDefault(), "icons/include.ico"));
    }

	public String getName() {
		return "Include";
	}
	
	public AbstractComposite createContent(BaseTreeItemView parent, int style) {
        return new IncludeComposite(parent, style, editor);
    }
	
    /**
     * Casts the composite's content, so it assumes createContent produced an IncludeComposite, or
     * a subclass of it.
     */
    protected IncludeComposite getContent() {
    	return (IncludeComposite)this.getComposite().getContent();
    }
    
	public boolean enableChildElement() {
        return false;
    }
	
	public boolean enableGroup() {
        return false;
    }
	
	public boolean enableChildMessage() {
        return false;
    }
	
    public void modelToControl() {
    	getContent().modelToControl(mdlDocReference);    
    }

    public boolean validate(HashMap<Control, Vector<String>> errorMap) {
    	return this.getContent().validate(mdlDocReference, errorMap);
	}

    /**
     * Fills a scratch MDLDocReferenceImpl first, so the real reference is written, and the visible
     * elements refreshed, only when the composite's values differ from it.
     */
    public boolean controlToModel(HashMap<String, String> errorMap) {
    	boolean bChanged = false;
    	IMDLDocReference tempDocReference = new MDLDocReferenceImpl();
    	this.getContent().controlToModel(tempDocReference);
    	if (!mdlDocReference.equals(tempDocReference)) {
			bChanged = true;	
    	    this.getContent().controlToModel(mdlDocReference);
    	    this.refreshVisibleElements(mdlDocReference);
    	}
    	return bChanged;
    }
    
   	
	public boolean enableElement() {
        return false;
    }

    public boolean enableSiblingElement() {
        return false;
    }
	
    public boolean enableSiblingInclude() {
        return true;
    }

    public boolean enableInclude() {
        return false;
    }

    public boolean enableReference() {
        return false;
    }
    
	/**
	 * Shows the location when it is non-null and non-empty, otherwise a fixed Message text.
	 */
	public void setTreeItemText() {
		if (this.mdlDocReference.getDefLocation() != null && !this.mdlDocReference.getDefLocation().equals(""))
        	this.treeItem.setText(this.mdlDocReference.getDefLocation());
        else
        	this.treeItem.setText(new Message(1355).getMessage());
	}
	
	/**
	 * The group's delete runs after this node is removed and disposes the group only if no tree
	 * items remain under it.
	 */
	public void delete() {
		super.delete();
		this.parentWrapper.delete();
	}
	
	/**
	 * The bCopy flag is ignored: the reference is always cloned, and the clone is inserted into
	 * the definition document.
	 */
	@Override
	public AbstractMdlItemWrapper doCopyWrapper(AbstractItemWrapper parentItem, int style, int index, boolean bCopy) {
		IncludeAndImportGroupItemWrapper parentItemWrapper = null;
		
		// A definition target is resolved to its group through the data of its first tree item, so
		// the group must be that definition's first item.
		if (parentItem instanceof IncludeAndImportGroupItemWrapper)
			parentItemWrapper = (IncludeAndImportGroupItemWrapper) parentItem;
		else if (parentItem instanceof DefinitionItemWrapper)
			parentItemWrapper = (IncludeAndImportGroupItemWrapper) parentItem.getTreeItem().getItem(0).getData();
		else
			return null;
		
		IncludeItemWrapper wrapper = new IncludeItemWrapper(parentItemWrapper, style, index,	this.mdlDocReference.clone());
		// The group's insert adds the reference to the document at the index, then refreshes
		// visible elements.
		wrapper.parentWrapper.insertChildModelAtIndex(wrapper.mdlDocReference, index);
		return wrapper;
		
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
		return mdlDocReference.search(name);
	}

	@Override
	public IncludeAndImportGroupItemWrapper getParentWrapper() {
		return this.parentWrapper;
	}
	
	/**
	 * An include node is a leaf, so there is no child model to remove.
	 */
	public void removeChildModel(AbstractItemWrapper o) {		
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
		this.parentWrapper = (IncludeAndImportGroupItemWrapper)parentWrapper;
	}

	@Override
	public boolean enableSiblingMessage() {
        return false;
    }
}
