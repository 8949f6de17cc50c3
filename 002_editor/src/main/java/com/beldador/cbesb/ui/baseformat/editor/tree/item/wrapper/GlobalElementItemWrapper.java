/*
 * Wraps a global element definition as a node under the definition tree item, and keeps the tree
 * label, the property composite and the underlying IElementDefinition in step. Edits flow one way
 * per call: modelToControl fills the composite, and controlToModel reads it back and writes the
 * model only when something differs. Copy and move go through doCopyWrapper. Depending on the
 * target, the element stays a global element or is wrapped as a content element. Before a move
 * into a content node, isRefered scans the parent definition's subtree for references to this
 * element's qualified name and highlights any it finds.
 */
package com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper;

import com.beldador.cbesb.common.mdl.IContentElement;
import com.beldador.cbesb.common.mdl.IContentNode;
import com.beldador.cbesb.common.mdl.IElementDefinition;
import com.beldador.cbesb.common.mdl.IFixedFormatDefinition;
import com.beldador.cbesb.common.mdl.IFormatDefinition;
import com.beldador.cbesb.common.mdl.impl.ContentElementImpl;
import com.beldador.cbesb.common.mdl.impl.ElementDefinitionImpl;
import com.beldador.cbesb.common.mdl.impl.FixedChildAttributesImpl;
import com.beldador.cbesb.common.mdl.impl.VariableChildAttributesImpl;
import com.beldador.cbesb.ui.baseformat.editor.Activator;
import com.beldador.cbesb.ui.baseformat.editor.composites.AbstractComposite;
import com.beldador.cbesb.ui.baseformat.editor.composites.BaseTreeItemView;
import com.beldador.cbesb.ui.baseformat.editor.composites.GloableElementComposite;
import com.beldador.cbesb.ui.util.resource.ESBResourceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.xml.namespace.QName;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Wrapper of a MDL Element definition.
 * wrap the model of a MDL Element definition
 * @see IElementDefinition
 * 
 */
public class GlobalElementItemWrapper extends AbstractHasContentNodeWrapper {

    /**
     * The model object this wrapper edits; on a move (bCopy false) the same instance is handed to
     * the new wrapper rather than cloned.
     */
    protected IElementDefinition elementDefinition;
    protected DefinitionItemWrapper parentWrapper;

    
    public GlobalElementItemWrapper(DefinitionItemWrapper parentItem, int style, IElementDefinition element) {
	super(parentItem, style);

        this.elementDefinition = element;
               
        initTreeItem();
    }
    
    /**
     * Same as the other constructor, but the tree item is created at the given position among the
     * parent's items.
     */
    public GlobalElementItemWrapper(DefinitionItemWrapper parentItem, int style, int index, IElementDefinition element) {
	super(parentItem, style, index);

        this.elementDefinition = element;
               
        initTreeItem();
    }

    
    public IElementDefinition getElementDefinition() {
        return elementDefinition;
    }
    
    public void setElementDefinition(IElementDefinition element) {
        this.elementDefinition = element;
    }
    
    public String getName() {
	return "GloableElement";
    }
    
    public void initTreeItem() {
        this.setTreeItemText();
        this.treeItem.setImage(ESBResourceManager.getPluginImage(Activator.getDefault(), "icons/element.ico"));
    }    
    
    /**
     * An element that already has a datatype cannot take child elements; only a definition with a
     * null datatype accepts them.
     */
    public boolean enableChildElement() {
    	if (this.elementDefinition.getDatatype() != null)
    		return false;
    	else
    		return true;
    }
         
    /**
     * Removes this item's model from the old parent if the new parent is a different one,
     * then removes this item from the old parent's child list.
     */
    @Override
	public void deleteAfterMove(AbstractItemWrapper parentItem) {
		if (!getParentWrapper().equals(parentItem))
			this.getParentWrapper().removeChildModel(this);
		
		this.getParentWrapper().removeChildWrapper(this);
		this.treeItem.dispose();
	}
    
	public AbstractComposite createContent(BaseTreeItemView parent, int style) {
        return new GloableElementComposite(parent, style);
    }
    
    public GloableElementComposite getContent() {
        return (GloableElementComposite)this.getComposite().getContent();
    }


    public void modelToControl() {
        this.getContent().modelToControl(this.elementDefinition);       
    }

    /**
     * Reads the composite into a throwaway ElementDefinitionImpl first, so the real model is
     * untouched and true is returned only when the edited values differ from the current ones.
     */
    public boolean controlToModel(HashMap<String, String> errorMap) {
        boolean bChanged = false;
        IElementDefinition tempElement = new ElementDefinitionImpl();
        this.getContent().controlToModel(tempElement, errorMap);
        if (!tempElement.equals(this.elementDefinition)) {
        	bChanged = true;
        	// The type-change handler runs before the real model is overwritten, so it still sees
        	// the old format definition on this.elementDefinition next to the new one from
        	// tempElement; it is skipped when either format definition is null.
        	if (this.elementDefinition.getFormatDefinition() != null && tempElement.getFormatDefinition() != null &&
        			this.elementDefinition.getFormatDefinition().isTypeChanged(tempElement.getFormatDefinition()))
        		this.handleTypeChanged(tempElement.getFormatDefinition());		
        	// The composite is read a second time, now into the real model, so that the handler
        	// above has already acted on the old state.
        	this.getContent().controlToModel(this.elementDefinition, errorMap);
        }
        return bChanged;
    }

	/**
	 * Falls back to the fixed label "Element" when there is no definition or it has no name yet.
	 */
	public void setTreeItemText() {
		if (this.elementDefinition != null && this.elementDefinition.getName() != null)
        	this.treeItem.setText(this.elementDefinition.getName());
        else
        	this.treeItem.setText("Element");
	}
	
	void appendChildModel(IContentNode child) {
        this.elementDefinition.appendChild(child);
    }

	IFormatDefinition getFormatDefinition() {
		return this.elementDefinition.getFormatDefinition();
	}

	/**
	 * A negative index means append; for example, index -1 calls appendChildExt instead of
	 * inserting at a position.
	 */
	public void insertChildModelAtIndex(IContentNode child, int index) {
		if (index >= 0)
			this.elementDefinition.insertChildAtIndexExt(child, index);
		else
	        this.elementDefinition.appendChildExt(child);
	}

	/**
	 * Moving within the same parent is always allowed.
	 */
	public boolean canMoveToNewParent(AbstractItemWrapper parentItem) {		
		if (parentItem.equals(this.getParentWrapper()))
			return true;
		
		// A content node that cannot hold child elements is skipped, and the check is repeated on
		// its parent, where the element would land as a sibling.
		if (parentItem instanceof AbstractHasContentNodeWrapper) {
			if (!((AbstractHasContentNodeWrapper)parentItem).enableChildElement()) {
				return canMoveToNewParent(parentItem.getParentWrapper());
			}
			else {
				// Where the element would become a child of a content node, it is refused if any
				// reference item in the definition points at it; isRefered also highlights those
				// references.
				if (isRefered())
					return false;
			}
		}
		
		// Targets that are not content-node wrappers, such as a definition, are accepted.
		return true;
	}

	/**
	 * Creates the wrapper for this element under parentItem at index and inserts the matching
	 * model into the parent's model, returning null for unsupported parent types.
	 */
	public AbstractMdlItemWrapper doCopyWrapper(AbstractItemWrapper parentItem, int style,
                                                int index, boolean bCopy) {
		IElementDefinition newElement = this.elementDefinition;
		// A copy gets a cloned definition renamed by getUniqueName so it does not clash with
		// siblings under the target; a move reuses the same definition object.
		if (bCopy) {
			newElement = this.elementDefinition.clone();
			String originalName = newElement.getName();
			newElement.setName(getUniqueName(parentItem, originalName));
		}
									
		// Under a definition the element stays global, and its model is inserted into the
		// definition at the same index as the tree item.
		if (parentItem instanceof DefinitionItemWrapper) {
    		GlobalElementItemWrapper wrapper = new GlobalElementItemWrapper((DefinitionItemWrapper) parentItem, style, index, newElement);
    		wrapper.parentWrapper.insertChildModelAtIndex(wrapper.elementDefinition, index);
    		return wrapper;
    	}
    	else if (parentItem instanceof AbstractHasContentNodeWrapper) {
    		// Under a content node that accepts children, the definition is wrapped in a new
    		// content element, and that content element is what gets inserted into the parent
    		// model.
    		if (((AbstractHasContentNodeWrapper)parentItem).enableChildElement()) {
	    		IContentElement contentElement = changeToContentElement((AbstractHasContentNodeWrapper)parentItem, newElement);
	    		ContentElementItemWrapper wrapper = new ContentElementItemWrapper((AbstractHasContentNodeWrapper)parentItem, style, index, contentElement);
	    		wrapper.getParentWrapper().insertChildModelAtIndex(contentElement, index);
	    		return wrapper;
    		}
    		else {
    			// Otherwise the call retries on the grandparent, just after the parent; for
    			// example, a parent at index 2 sends the element to index 3, so it lands as the
    			// parent's next sibling.
    			return doCopyWrapper(parentItem.getParentWrapper(), style, parentItem.getSelfIndex()+1, bCopy);
    		}
    	}
		else
			return null;
    }
	
	/**
	 * Builds a content element around elementDef and picks fixed child attributes when the
	 * parent's format definition is fixed; any other format, including null, gets variable child
	 * attributes.
	 */
	protected IContentElement changeToContentElement(AbstractHasContentNodeWrapper parentItem, IElementDefinition elementDef) {
		IContentElement contentElement = new ContentElementImpl();
		contentElement.setElementDefinition(elementDef);
		IFormatDefinition formatDefinition = parentItem.getFormatDefinition();
		if (formatDefinition instanceof IFixedFormatDefinition)
			contentElement.setFormatChildAttributes(new FixedChildAttributesImpl());
		else
			contentElement.setFormatChildAttributes(new VariableChildAttributesImpl());
	
		return contentElement;
	}

	
	
	/**
	 * Collects both the element's own validation and the type validation into one fresh map per
	 * call.
	 */
	public HashMap<String, String> doValidateModel() {
        HashMap<String, String> errorMap = new HashMap<String, String>();
        this.elementDefinition.validate(errorMap);        

        this.validateType(this.elementDefinition, errorMap);
        
        return errorMap;
	}

	
	public Control getControl(String name) {
		return this.getContent().getControl(name);
	}

	
	public boolean search(String name) {
		return this.elementDefinition.search(name);
	}
	

	@Override
	public DefinitionItemWrapper getParentWrapper() {
		return this.parentWrapper;
	}
	
	/**
	 * Uses the wrapper's position in this wrapper's child list as the model index, so the wrapper
	 * children and the model children must stay in the same order.
	 */
	public void removeChildModel(AbstractItemWrapper o) {
		int index = this.indexOf(o);
        this.elementDefinition.removeChildAtIndex(index);
	}

    public boolean enableChildMessage() {
        return false;
    }   
    
    public boolean enableSiblingReference() {
        return false;
    }

	@Override
	public void setParentWrapper(AbstractItemWrapper parentWrapper) {
		this.parentWrapper = (DefinitionItemWrapper)parentWrapper;		
	}
	
	public boolean enableSiblingMessage() {
        return true;
    }
	
	/**
	 * The reference key is the element's namespace URI plus its name, and the search starts at the
	 * parent definition wrapper, so it covers that whole subtree.
	 */
	public boolean isRefered() {		
		// an element without a name yet cannot be referred to
		if (this.getElementDefinition().getName() == null)
			return false;
		List<TreeItem> refItemList = new Vector<TreeItem>();
		QName ref = new QName(this.getElementDefinition().getNamespaceURI(), this.getElementDefinition().getName());
		return loopRefered(this.parentWrapper, refItemList, ref);
	}
	
	/**
	 * Highlights and collects every reference item below pWrapper that refers to ref.
	 */
	public boolean loopRefered(AbstractItemWrapper pWrapper, List<TreeItem> refItemList, QName ref) {
		
		// Walks every child recursively, depth first, and refItemList is shared across all levels,
		// so matches found deep in the tree count toward the result at the top.
		for (AbstractItemWrapper wrapper : pWrapper.childList) {
			if (wrapper instanceof ReferencesItemWrapper) {
                TreeItem item = null;
                if (ref.equals(((ReferencesItemWrapper)wrapper).getElement().getRef())) {
                	item = ((ReferencesItemWrapper)wrapper).getTreeItem();
                	// As a side effect, each matching reference item is coloured yellow and its
                	// parent tree item is expanded so the user can see it.
                	item.setBackground(item.getDisplay().getSystemColor(SWT.COLOR_YELLOW));
                	item.getParentItem().setExpanded(true);
                	refItemList.add(item);
                }
			}
			loopRefered(wrapper, refItemList, ref);
		}
		
		// Returns true when the shared list holds any match collected so far, not only matches
		// found at this level.
		if (refItemList.size() == 0) 
		   return false;
		else return true;
	}
}
