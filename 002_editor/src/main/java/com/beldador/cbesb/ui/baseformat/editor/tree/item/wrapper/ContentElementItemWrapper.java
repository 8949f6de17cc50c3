/*
 * Wraps one content element of a message format as an item in the editor tree and keeps that item,
 * its detail composite and the element model in step. The constructors fill the tree item's label
 * and icon from the element. modelToControl and controlToModel move data between the element and
 * the ContentElementComposite, using the format definition of the parent wrapper. doCopyWrapper
 * places this element under a new parent when it is copied or moved, climbing to a higher level
 * when the target cannot hold it. parentWrapper is read by several methods and is assigned only
 * through setParentWrapper.
 */
package com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper;

import com.beldador.cbesb.common.mdl.IContentElement;
import com.beldador.cbesb.common.mdl.IContentNode;
import com.beldador.cbesb.common.mdl.IElementDefinition;
import com.beldador.cbesb.common.mdl.IFormatDefinition;
import com.beldador.cbesb.common.mdl.impl.ContentElementImpl;
import com.beldador.cbesb.common.mdl.impl.ElementDefinitionImpl;
import com.beldador.cbesb.ui.baseformat.editor.Activator;
import com.beldador.cbesb.ui.baseformat.editor.composites.AbstractComposite;
import com.beldador.cbesb.ui.baseformat.editor.composites.BaseTreeItemView;
import com.beldador.cbesb.ui.baseformat.editor.composites.ContentElementComposite;
import com.beldador.cbesb.ui.baseformat.editor.composites.ContentNodeInfoComposite;
import com.beldador.cbesb.ui.util.resource.ESBResourceManager;

import java.util.HashMap;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TreeItem;

public  class  ContentElementItemWrapper extends AbstractHasContentNodeWrapper{
	
	private IContentElement contentElement;
	private AbstractHasContentNodeWrapper parentWrapper;
	
	public  ContentElementItemWrapper(AbstractHasContentNodeWrapper parentItem, int style, IContentElement element){
		super(parentItem, style);
		this.contentElement = element;
		initTreeItem();
	}
	
	public  ContentElementItemWrapper(AbstractHasContentNodeWrapper parentItem, int style, int index, IContentElement element){
		super(parentItem, style, index);
		this.contentElement = element;
		initTreeItem();
	}
	
	@Override
	public void initTreeItem(){
		setTreeItemText();
		setTreeItemImage( this.contentElement, this.treeItem);
	}
	
	/**
	 * Picks one of four icons from the occurrence bounds: minOccurs 0 selects the "_3" or "_2"
	 * icon and any other minimum selects the plain or "_1" icon, in each case the first when
	 * maxOccurs is exactly 1. For example, min 0 and max 5 gives element_2.ico, and min 1 and max
	 * 1 gives element.ico.
	 */
	public static void setTreeItemImage(IContentElement contentElement, TreeItem treeItem){
		if (contentElement.getMinOccurs() == 0){
			if (contentElement.getMaxOccurs() == 1){
				treeItem.setImage(
						ESBResourceManager.getPluginImage(Activator
								.getDefault(), "icons/element_3.ico"));
			}else{
				treeItem.setImage(
						ESBResourceManager.getPluginImage(Activator
								.getDefault(), "icons/element_2.ico"));				
			}
		}else {
			if (contentElement.getMaxOccurs() == 1){
				treeItem.setImage(
						ESBResourceManager.getPluginImage(Activator
								.getDefault(), "icons/element.ico"));
			}else{
				treeItem.setImage(
						ESBResourceManager.getPluginImage(Activator
								.getDefault(), "icons/element_1.ico"));
			}
		}		
	}
	
	public IContentElement getContentElement() {
		return contentElement;
	}

	public void setContentElement(IContentElement element) {
		this.contentElement = element;
	}

	@Override
	public String getName() {
		return "ContentElement";
	}

	@Override
	public boolean enableChildElement() {
		// An element whose definition has a datatype is a typed leaf, so no child elements may be
		// added under it.
		if ( contentElement.getElementDefinition().getDatatype() != null)
			return false;
		return true;
	}

	public ContentNodeInfoComposite createContentNodeInfo(AbstractComposite parent, int style) {
		return new ContentNodeInfoComposite(parent, style);
	}
	
	@Override
	public AbstractComposite createContent(BaseTreeItemView parent, int style) {
		return new ContentElementComposite(parent, style);
	}

	public ContentElementComposite getContent(){
		return (ContentElementComposite) getComposite().getContent();
	}
	
	@Override
	public void modelToControl() {
		getContent().modelToControl(parentWrapper.getFormatDefinition(), contentElement);
	}

	/**
	 * Fills a scratch element from the controls first and writes into the real element only if the
	 * two differ. An unchanged form therefore leaves the model untouched and returns false.
	 */
	@Override
	public boolean controlToModel(HashMap<String, String> errorMap) {
		boolean bChanged = false;
		IContentElement tempContentElement = new ContentElementImpl();
		// The scratch element gets an empty element definition before the composite fills it.
		IElementDefinition tempElement=  new ElementDefinitionImpl();
		tempContentElement.setElementDefinition(tempElement);
		getContent().controlToModel(parentWrapper.getFormatDefinition(), tempContentElement, errorMap);
		if (!contentElement.equals(tempContentElement)){
			bChanged = true;
			getContent().controlToModel(parentWrapper.getFormatDefinition(), contentElement, errorMap);
		}
		return bChanged;
	}

	public void setTreeItemText(){
		if ((contentElement.getElementDefinition() != null) && (contentElement.getElementDefinition().getName() != null) ){
			treeItem.setText(contentElement.getElementDefinition().getName());
		}else {
			treeItem.setText("Element");
		}
	}
	
	void appendChildModel(IContentNode child) {
		contentElement.getElementDefinition().appendChild(child);
	}
	
	@Override
	public void insertChildModelAtIndex(IContentNode child, int index) {
		if (index >= 0){
			contentElement.getElementDefinition().insertChildAtIndexExt(child, index);
		}else{
			contentElement.getElementDefinition().appendChildExt(child);			
		}
	}

	@Override
	IFormatDefinition getFormatDefinition() {
		return contentElement.getElementDefinition().getFormatDefinition();
	}
	
	@Override
	public AbstractItemWrapper doCopyWrapper(AbstractItemWrapper parentItem, int style, int index, boolean bCopy) {
		if (parentItem instanceof AbstractHasContentNodeWrapper) {
			AbstractHasContentNodeWrapper hasContentWrapper = (AbstractHasContentNodeWrapper)parentItem;
			// A target that cannot hold child elements, such as a typed leaf, is skipped. The
			// element goes into the target's parent just after the target: dropping on a leaf at
			// index 2 places it at index 3 of that leaf's parent.
			if (hasContentWrapper.enableChildElement()){
				IContentElement newContentElement = contentElement;
				if (bCopy) {
					newContentElement = contentElement.clone();
					String originalName = newContentElement.getElementDefinition().getName();
					newContentElement.getElementDefinition().setName(getUniqueName(parentItem, originalName));
				}
				// When the target's format type differs from the source parent's, the element's
				// attributes are reset to fit the new format; a target without a format keeps them.
				if (hasContentWrapper.getFormatDefinition() != null
						&& hasContentWrapper.getFormatDefinition().isTypeChanged(this.parentWrapper.getFormatDefinition())) {
					resetChildAttr(hasContentWrapper.getFormatDefinition(), newContentElement);
				}
				ContentElementItemWrapper wrapper 
					= new ContentElementItemWrapper((AbstractHasContentNodeWrapper)parentItem, style, index, newContentElement);
				// The tree wrapper is built first, and its parent's model then receives the
				// element at the same index so that tree and model positions match.
				wrapper.parentWrapper.insertChildModelAtIndex(wrapper.contentElement, index);
				return wrapper;
			}else{
				return doCopyWrapper(parentItem.getParentWrapper(), 
						style, parentItem.getSelfIndex()+1, bCopy);
			}
		}else if (parentItem instanceof DefinitionItemWrapper){
			IElementDefinition elementDef = contentElement.getElementDefinition();
			if (bCopy) {
				elementDef = contentElement.getElementDefinition().clone();
				String originalName = elementDef.getName();
				elementDef.setName(getUniqueName(parentItem, originalName));
			}
			GlobalElementItemWrapper wrapper 
				= new GlobalElementItemWrapper((DefinitionItemWrapper) parentItem, style, index, elementDef);
			wrapper.parentWrapper.insertChildModelAtIndex(elementDef, index);				
			return wrapper;			
		}else if (parentItem instanceof ReferencesItemWrapper) {
			// A references item holds no elements, so the element is placed after it in that
			// item's own parent.
			return doCopyWrapper(parentItem.getParentWrapper(), 
					style, parentItem.getSelfIndex()+1, bCopy);
		}
		return null;
	}

	@Override
	public AbstractHasContentNodeWrapper getParentWrapper() {
		return this.parentWrapper;
	}

	@Override
	public HashMap<String, String> doValidateModel() {
		HashMap<String, String> errorMap = new HashMap<String, String>();
		// Validates the element against the enclosing format, then runs the type check on its
		// definition, collecting both into one map.
		contentElement.validate(parentWrapper.getFormatDefinition(), errorMap);
		validateType( contentElement.getElementDefinition(), errorMap);
		return errorMap;
	}
	
	@Override
	public Control getControl(String name){
		return getContent().getControl(name);
	}

	@Override
	public boolean search(String name) {
		return contentElement.search(name);
	}
	
	@Override
	public void removeChildModel(AbstractItemWrapper o) {
		// Relies on the tree child index matching the model child index, which the insert methods
		// keep.
		int index = indexOf(o);
		contentElement.getElementDefinition().removeChildAtIndex(index);
	}

	@Override
	public boolean enableSiblingReference() {
		return true;
	}
	
	@Override
	public boolean enableSiblingMessage() {
		return false;
	}
		
	@Override
	public void setParentWrapper(AbstractItemWrapper parentWrapper) {
		this.parentWrapper = (AbstractHasContentNodeWrapper)parentWrapper;
	}

}
