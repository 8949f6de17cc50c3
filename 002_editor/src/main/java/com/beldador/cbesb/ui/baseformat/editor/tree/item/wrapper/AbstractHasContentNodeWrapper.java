/*
 * Base for tree items whose model node holds content children; it creates child elements, groups
 * and references, or restores existing ones for undo and redo. Each create method builds a fresh
 * model object and wraps it in a new item wrapper, either at a given index or appended when the
 * index is negative. It then inserts the model node into the parent model at that same index
 * through insertChildModelAtIndex. Each recover method reuses an existing wrapper, reattaching the
 * wrapper, its model node and its tree item at one index, and falls back to create when given
 * null. The enable methods report which kinds of children and siblings this node allows.
 */
package com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper;

import com.beldador.cbesb.common.mdl.IContentElement;
import com.beldador.cbesb.common.mdl.IContentGroup;
import com.beldador.cbesb.common.mdl.IContentNode;
import com.beldador.cbesb.common.mdl.IElementDefinition;
import com.beldador.cbesb.common.mdl.IFixedFormatDefinition;
import com.beldador.cbesb.common.mdl.IFormatDefinition;
import com.beldador.cbesb.common.mdl.IVariableFormatDefinition;
import com.beldador.cbesb.common.mdl.impl.ContentElementImpl;
import com.beldador.cbesb.common.mdl.impl.ContentGroupImpl;
import com.beldador.cbesb.common.mdl.impl.ElementDefinitionImpl;
import com.beldador.cbesb.common.mdl.impl.FixedChildAttributesImpl;
import com.beldador.cbesb.common.mdl.impl.VariableChildAttributesImpl;

import javax.xml.namespace.QName;

import org.eclipse.swt.SWT;

public abstract class AbstractHasContentNodeWrapper extends AbstractMdlItemWrapper {

	public AbstractHasContentNodeWrapper(AbstractMdlItemWrapper parentItem,
			int style) {
		super(parentItem, style);
	}
	
	public AbstractHasContentNodeWrapper(AbstractMdlItemWrapper parentItem,
			int style, int index) {
		super(parentItem,style,index);
	}
	
	/**
	 * Decides whether new elements and references get fixed or variable child attributes, and
	 * drives enableGroup.
	 */
	abstract IFormatDefinition getFormatDefinition();
	
	/**
	 * Callers pass the same index used for the tree wrapper, including -1 from the appending
	 * paths.
	 */
	abstract void insertChildModelAtIndex(IContentNode contentNode, int index);
		
	
	/**
	 * Builds an element whose definition has the string datatype in the MDL namespace and a name
	 * from getUniqueName for this wrapper with the base Element.
	 */
	protected IContentElement addContentElement(){		
		IElementDefinition elementDef = new ElementDefinitionImpl();
		QName qname = new QName("http://cbesb.beldador.com/mdl/1.0", "string");
		elementDef.setDatatype(qname);
		elementDef.setName(getUniqueName(this,"Element"));
		
		IContentElement contentElement = new ContentElementImpl();
		contentElement.setElementDefinition(elementDef);

		// Any format definition that is not fixed, including null, gets variable child attributes.
		if(getFormatDefinition() instanceof IFixedFormatDefinition){
			contentElement.setFormatChildAttributes(new FixedChildAttributesImpl());
		}
		else{
			contentElement.setFormatChildAttributes(new VariableChildAttributesImpl());
		}		
		return contentElement;
	}
	
	public ContentElementItemWrapper createChildElement(){
		// -1 selects the appending constructor in createChildElement(int).
		return createChildElement(-1);
	}
	
	/**
	 * Restores in a fixed order: wrapper link into this parent, then model insert, then tree item,
	 * all at the same index.
	 */
	public ContentElementItemWrapper recoverChildElement(ContentElementItemWrapper oldWrapper, int index) {
		if(oldWrapper == null) {
			return createChildElement(index);
		}
		
		IContentElement contentElement = oldWrapper.getContentElement();
		oldWrapper.insertToParentWrapper(this,index);
		insertChildModelAtIndex(contentElement, index);
		oldWrapper.recoverTreeItem(index);
		
		return oldWrapper;
	}
	
	public ContentElementItemWrapper createChildElement(int index){
		ContentElementItemWrapper wrapper = null;
		IContentElement contentElement = addContentElement();
		
		if(index >= 0) {
			wrapper = new ContentElementItemWrapper(this,
				SWT.NONE, index, contentElement);
		}
		else {
			wrapper = new ContentElementItemWrapper(this,
					SWT.NONE, contentElement);
		}
		
		// Inserting through the new wrapper's parent puts the model node at the same index as the
		// tree item.
		wrapper.getParentWrapper().insertChildModelAtIndex(wrapper.getContentElement(), index);
	
		return wrapper;
	}

	public ContentGroupItemWrapper createGroup(int index) {
		
		ContentGroupItemWrapper wrapper = null;
		
		IContentGroup contentGroup = addContentGroup();
		if(index >= 0) {
			wrapper = new ContentGroupItemWrapper(this,
					SWT.NONE, index, contentGroup);
		}
		else {
			wrapper = new ContentGroupItemWrapper(this,
					SWT.NONE, contentGroup);
		}
		
		wrapper.getParentWrapper().insertChildModelAtIndex(wrapper.getGroup(),	index);
						
		return wrapper;
	}

	public ContentGroupItemWrapper recoverGroup(ContentGroupItemWrapper oldWrapper, int index) {
		if (oldWrapper == null) {
			return createGroup(index);
		}
		
		IContentGroup contentGroup = oldWrapper.getGroup();
		oldWrapper.insertToParentWrapper(this,index);
		insertChildModelAtIndex(contentGroup,index);
		oldWrapper.recoverTreeItem(index);
		
		return oldWrapper;
	}

	public ReferencesItemWrapper createReferenceElement() {
		return createReferenceElement(-1);
	}
	
	public ReferencesItemWrapper createReferenceElement(int index) {
		
		ReferencesItemWrapper wrapper = null;

		IContentElement contentElement = addReferenceElement();
		
		// Unlike elements and groups, the index goes to the constructor unchanged, even when it is
		// -1.
		wrapper = new ReferencesItemWrapper(this,
				SWT.NONE, index, contentElement);
		
		wrapper.getParentWrapper().insertChildModelAtIndex(wrapper.getElement(), index);
	
		return wrapper;
	}
	
	public ReferencesItemWrapper recoverReferenceElement(ReferencesItemWrapper oldWrapper,int index) {
		if (oldWrapper == null) {
			return createReferenceElement(index);
		}
		
		IContentElement contentElement = oldWrapper.getElement();
		oldWrapper.insertToParentWrapper(this,index);
		insertChildModelAtIndex(contentElement,index);
		oldWrapper.recoverTreeItem(index);
		
		return oldWrapper;
	}
	
	protected IContentGroup addContentGroup() {		
		IContentGroup contentGroup = new ContentGroupImpl();
		contentGroup.setNamespaceURI(editor.getFormatNameSpace());
		// Groups take the editor's format namespace and a name from getUniqueName with the base
		// Group.
		contentGroup.setName(getUniqueName(this,"Group"));
		
		return contentGroup;
	}
	
	protected IContentElement addReferenceElement() {		
		// References get no element definition or name here, only child attributes and the
		// editor's MDL document.
		ContentElementImpl contentElement = new ContentElementImpl();
		
		if (getFormatDefinition() instanceof IFixedFormatDefinition) {
			contentElement.setFormatChildAttributes(new FixedChildAttributesImpl());
		} else {
			contentElement.setFormatChildAttributes(new VariableChildAttributesImpl());
		}
		contentElement.mdlDocument = editor.getMDLDocument();
		
		return contentElement;
	}
	
	@Override
	public boolean enableGroup(){
		if(getFormatDefinition() instanceof IVariableFormatDefinition){
			IVariableFormatDefinition varFormatDef = (IVariableFormatDefinition)getFormatDefinition();
			// Groups are allowed only under a variable format definition whose ID method is 1; any
			// other definition returns false.
			if(varFormatDef.getIDMethod() == 1){
				return true;
			}
		}
		return false;
	}	
	
	@Override
	public boolean enableSiblingGroup(){
		// Only an MDL parent can allow sibling groups, through its own enableGroup; a null or
		// non-MDL parent gives false.
		if(getParentWrapper() != null && getParentWrapper() instanceof AbstractMdlItemWrapper){
			return ((AbstractMdlItemWrapper)getParentWrapper()).enableGroup();
		}
		return false;
	}	
	
	@Override
	public boolean enableChildMessage(){
		// Content nodes never accept child messages or includes, but always accept elements as
		// children and siblings.
		return false;
	}
	
	@Override
	public boolean enableElement() {
		return true;
	}

	@Override
	public boolean enableSiblingElement() {
		return true;
	}	
	
	@Override
	public boolean enableSiblingInclude() {
		return false;
	}

	@Override
	public boolean enableInclude() {
		
		return false;
	}
	
	@Override
	public boolean enableReference() {
		// References follow the same rule as child elements.
		return enableChildElement();
	}

}
