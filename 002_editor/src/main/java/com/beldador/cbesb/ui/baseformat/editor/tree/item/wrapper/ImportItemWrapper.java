/*
 * Tree node for an import reference in the include/import group; it reuses the include wrapper's
 * model handling and changes the icon, the composite, the label fallback and which insert actions
 * are allowed. The IMDLDocReference is edited through an ImportComposite, and controlToModel
 * compares a scratch copy before writing back and refreshing visible elements. copyWrapper and
 * moveWrapper both resolve the target group the same way. The copy gets a cloned reference, while
 * the move shares the existing one.
 */
package com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper;

import com.beldador.cbesb.common.i18n.Message;
import com.beldador.cbesb.common.mdl.IMDLDocReference;
import com.beldador.cbesb.common.mdl.impl.MDLDocReferenceImpl;
import com.beldador.cbesb.ui.baseformat.editor.Activator;
import com.beldador.cbesb.ui.baseformat.editor.composites.AbstractComposite;
import com.beldador.cbesb.ui.baseformat.editor.composites.BaseTreeItemView;
import com.beldador.cbesb.ui.baseformat.editor.composites.ImportComposite;
import com.beldador.cbesb.ui.util.resource.ESBResourceManager;

import java.util.HashMap;
import java.util.Vector;

import org.eclipse.swt.widgets.Control;

public class ImportItemWrapper extends IncludeItemWrapper {
	
	public ImportItemWrapper(IncludeAndImportGroupItemWrapper parentItem, int style, IMDLDocReference mdlDocReference) {
		super(parentItem, style, mdlDocReference);
	}

	public ImportItemWrapper(IncludeAndImportGroupItemWrapper parentItem, int style, int index, IMDLDocReference mdlDocReference) {
		super(parentItem, style, index, mdlDocReference);
	}

	
	public void initTreeItem() {
        this.setTreeItemText();
        this.treeItem.setImage(ESBResourceManager.getPluginImage(Activator.getDefault(), "icons/import.ico"));
    }

	public String getName() {
		return "Import";
	}
	
	public AbstractComposite createContent(BaseTreeItemView parent, int style) {
        return new ImportComposite(parent, style, editor);
    }
	
    /**
     * Separate accessor because the inherited getContent is typed to IncludeComposite; this casts
     * the same composite content to ImportComposite.
     */
    private ImportComposite getImportContent() {
    	return (ImportComposite)this.getComposite().getContent();
    }
    
    public boolean validate(HashMap<Control, Vector<String>> errorMap) {
    	return getImportContent().validate(this.mdlDocReference, errorMap);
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
    	getImportContent().modelToControl(mdlDocReference);    
    }

	/**
	 * Reads the composite into a scratch MDLDocReferenceImpl and writes the real reference, then
	 * refreshes visible elements, only when the two differ; returns whether anything changed.
	 */
	public boolean controlToModel(HashMap<String, String> errorMap) {
		boolean bChanged = false;
    	IMDLDocReference tempDocReference = new MDLDocReferenceImpl();
    	getImportContent().controlToModel(tempDocReference);
    	if (!mdlDocReference.equals(tempDocReference)) {
			bChanged = true;	
    	    this.getImportContent().controlToModel(mdlDocReference);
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

    /**
     * Unlike a plain include, an import node enables include insertion.
     */
    public boolean enableInclude() {
        return true;
    }

	public void setTreeItemText() {
		if (this.mdlDocReference.getDefLocation() != null && !this.mdlDocReference.getDefLocation().equals(""))
        	this.treeItem.setText(this.mdlDocReference.getDefLocation());
        else
        	this.treeItem.setText(new Message(1356).getMessage());		
	}

	
	public AbstractMdlItemWrapper copyWrapper(AbstractItemWrapper parentItem, int style, int index) {
		IncludeAndImportGroupItemWrapper parentItemWrapper = null;
		
		// A definition target is resolved to its group wrapper through the data of its first tree
		// item, so this relies on the group being the definition's item at position 0.
		if (parentItem instanceof IncludeAndImportGroupItemWrapper)
			parentItemWrapper = (IncludeAndImportGroupItemWrapper) parentItem;
		else if (parentItem instanceof DefinitionItemWrapper)
			parentItemWrapper = (IncludeAndImportGroupItemWrapper) parentItem.getTreeItem().getItem(0).getData();
		else
			return null;
		
		// Copying clones the doc reference so the new node edits its own model object.
		ImportItemWrapper wrapper = new ImportItemWrapper(parentItemWrapper, style, index,this.mdlDocReference.clone());
		wrapper.parentWrapper.insertChildModelAtIndex(wrapper.mdlDocReference, index);
		
		return wrapper;
		
	}
	
	public AbstractMdlItemWrapper moveWrapper(AbstractItemWrapper parentItem, int style, int index) {
		IncludeAndImportGroupItemWrapper parentItemWrapper = null;
		
		if (parentItem instanceof IncludeAndImportGroupItemWrapper)
			parentItemWrapper = (IncludeAndImportGroupItemWrapper) parentItem;
		else if (parentItem instanceof DefinitionItemWrapper)
			parentItemWrapper = (IncludeAndImportGroupItemWrapper) parentItem.getTreeItem().getItem(0).getData();
		else
			return null;
		
		// Moving hands the same doc reference to the new wrapper instead of cloning it.
		ImportItemWrapper wrapper = new ImportItemWrapper(parentItemWrapper, style, index, this.mdlDocReference);		
		wrapper.parentWrapper.insertChildModelAtIndex(wrapper.mdlDocReference, index);
		return wrapper;
		
	}

	

	@Override
	public boolean enableSiblingMessage() {
		return false;
	}

}
