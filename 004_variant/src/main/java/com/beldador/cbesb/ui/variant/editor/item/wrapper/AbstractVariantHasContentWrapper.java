/*
 * Base for tree wrappers whose model node can contain children. It creates new group, element and
 * reference children with default names, and it also reattaches previously built child wrappers.
 * Every create and recover method follows the same order: build or reuse the model object, attach
 * the child wrapper at the index, then insert the model object through insertChildModelAtIndex;
 * recovery also rebuilds the tree item. An index of -1 means append, and that same value is passed
 * on to insertChildModelAtIndex.
 */
package com.beldador.cbesb.ui.variant.editor.item.wrapper;

import com.beldador.cbesb.common.mdl.IContentElement;
import com.beldador.cbesb.common.mdl.IContentGroup;
import com.beldador.cbesb.common.mdl.IContentNode;
import com.beldador.cbesb.common.mdl.IElementDefinition;
import com.beldador.cbesb.common.mdl.IFormatDefinition;
import com.beldador.cbesb.common.mdl.impl.ContentElementImpl;
import com.beldador.cbesb.common.mdl.impl.ContentGroupImpl;
import com.beldador.cbesb.common.mdl.impl.ElementDefinitionImpl;
import com.beldador.cbesb.common.mdl.impl.VariableChildAttributesImpl;
import com.beldador.cbesb.ui.variant.editor.editors.VariantEditor;

import java.util.Vector;

import javax.xml.namespace.QName;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TreeItem;

public abstract class AbstractVariantHasContentWrapper extends AbstractVariantItemWrapper {

	public AbstractVariantHasContentWrapper(AbstractVariantItemWrapper parentItem, int style) {
		super(parentItem, style);
	}

	public AbstractVariantHasContentWrapper(AbstractVariantItemWrapper parentItem, int style, int index) {
		super(parentItem, style, index);
	}
	
	/**
	 * Each subclass implements this to place a model child in its own model; it receives the
	 * caller's index unchanged, including -1 for an append.
	 */
	abstract void insertChildModelAtIndex(IContentNode modelObject, int index);
	
	public VariantContentGroupWrapper createGroup(int index) {
		VariantContentGroupWrapper variantContentGroupWrapper = null;
		IContentGroup modelObject = addContentGroup();	
		// A non-negative index inserts the wrapper at that position, and any negative index
		// appends it at the end.
		if (index >= 0) {
			variantContentGroupWrapper = new VariantContentGroupWrapper(this, SWT.NONE, index, modelObject);
		} else {
			variantContentGroupWrapper = new VariantContentGroupWrapper(this, SWT.NONE, modelObject);
		}
		// The model object is added through the new wrapper's parent wrapper using the same index,
		// so tree order and model order stay aligned.
		variantContentGroupWrapper.getParentWrapper().insertChildModelAtIndex(variantContentGroupWrapper.getGroup(), index);		
		return variantContentGroupWrapper;
	}
	
	public VariantContentGroupWrapper recoverGroup(VariantContentGroupWrapper variantContentGroupWrapper) {
		return recoverGroup(variantContentGroupWrapper, -1);
	}
	
	public VariantContentGroupWrapper recoverGroup(VariantContentGroupWrapper variantContentGroupWrapper, int index) {
		// With no wrapper to restore, a fresh child is created instead, so recovery always returns
		// a wrapper.
		if (variantContentGroupWrapper == null) {
			return createGroup(index);
		}	
		IContentGroup modelObject = variantContentGroupWrapper.getGroup();	
		variantContentGroupWrapper.insertToParentWrapper(this, index);		
		insertChildModelAtIndex(modelObject, index);
		variantContentGroupWrapper.recoverTreeItem(index);
		return variantContentGroupWrapper;
	}

	protected IContentGroup addContentGroup() {
		IContentGroup contentGroup = new ContentGroupImpl();	
		contentGroup.setNamespaceURI(editor.getMDLDocument().getTargetNamespace());
		// Group names are numbered from the count of existing group children plus one; with two
		// groups already present, the new one is loop_3.
		int nodenum = getNumNode(treeItem, VariantContentGroupWrapper.TYPE);		
		contentGroup.setName("loop_" + nodenum);
		return contentGroup;
	}

	public VariantContentElementWrapper createChildElement(int index) {
		VariantContentElementWrapper variantContentElementWrapper = null;
		IContentElement modelObject = addContentElement();		
		if (index >= 0) {
			variantContentElementWrapper = new VariantContentElementWrapper(this, SWT.NONE, index, modelObject);
		} else {
			variantContentElementWrapper = new VariantContentElementWrapper(this, SWT.NONE, modelObject);
		}
		variantContentElementWrapper.getParentWrapper().insertChildModelAtIndex(variantContentElementWrapper.getContentElement(), index);
		return variantContentElementWrapper;
	}
	
	public VariantContentElementWrapper recoverChildElement(VariantContentElementWrapper variantContentElementWrapper, int index) {
		if (variantContentElementWrapper == null) {
			return createChildElement(index);
		}
		IContentElement modelObject =variantContentElementWrapper.getContentElement();			
		variantContentElementWrapper.insertToParentWrapper(this, index);		
		insertChildModelAtIndex(modelObject, index);
		variantContentElementWrapper.recoverTreeItem(index);
		return variantContentElementWrapper;
	}

	protected IContentElement addContentElement() {
		IElementDefinition elementDefinition = new ElementDefinitionImpl();
		ContentElementImpl contentElement = new ContentElementImpl();		
		contentElement.mdlDocument = editor.getMDLDocument();
		contentElement.setElementDefinition(elementDefinition);
		contentElement.setFormatChildAttributes(new VariableChildAttributesImpl());
		
		// Default names start with this node's tree label, except under an element wrapper whose
		// definition has no datatype, where the prefix is c.
		String prefix = treeItem.getText();
		if ((this instanceof VariantContentElementWrapper)
				&& ((VariantContentElementWrapper) this).getContentElement().getElementDefinition().getDatatype()== null) {
			prefix = "c";
		}
		
		int childnum = getNumNode(treeItem, VariantContentElementWrapper.TYPE);
		// Numbers below 10 get a leading zero: under a node labelled N1 with two element children
		// the new name is N103, and with twelve it is N113.
		if (childnum < 10) {			
			elementDefinition.setName(prefix + "0" + childnum);
		} else {			
			elementDefinition.setName(prefix + childnum);
		}	   
		return contentElement;
	}

	protected IContentElement addReferenceElement() {
		ContentElementImpl contentElement = new ContentElementImpl();
		contentElement.setFormatChildAttributes(new VariableChildAttributesImpl());
		contentElement.mdlDocument = editor.getMDLDocument();
		// The reference points at the first segment listed by the editor's Analyze, named by its
		// tree label up to .mdl; a label N1.mdl gives the local name N1 in the document's target
		// namespace. The label must contain .mdl or substring throws, and with no segments listed
		// the reference is left unset.
		Vector vec_seg = ((VariantEditor) editor).getAnalyze().getSeg_mdl();
		if (vec_seg.size() > 0) { 
			TreeItem item = (TreeItem) vec_seg.get(0);
			String segName =item.getText().substring(0, item.getText().indexOf(".mdl"));
			contentElement.setRef(new QName(editor.getMDLDocument().getTargetNamespace(),segName));
		}
	
		return contentElement;
	}
	
	public VariantReferencesWrapper createReferenceElement(int index) {
		VariantReferencesWrapper variantReferencesWrapper = null;
		IContentElement modelObject = addReferenceElement();
		if (index >= 0) {
			variantReferencesWrapper = new VariantReferencesWrapper(this, SWT.NONE, index, modelObject);
		} else {
			variantReferencesWrapper = new VariantReferencesWrapper(this, SWT.NONE, modelObject);
		}
		
		variantReferencesWrapper.getParentWrapper().insertChildModelAtIndex(variantReferencesWrapper.getElement(), index);
		return variantReferencesWrapper;
	}
	
	public VariantReferencesWrapper recoverReferenceElement(VariantReferencesWrapper variantReferencesWrapper, int index) {
		if (variantReferencesWrapper == null) {
			return createReferenceElement(index);
		}	
		IContentElement modelObject = variantReferencesWrapper.getElement();		
		// Reuses the existing wrapper and its model object rather than building new ones, so the
		// element keeps its name and settings. The tree item is rebuilt last, after both the
		// wrapper tree and the model hold it.
		variantReferencesWrapper.insertToParentWrapper(this, index);		
		insertChildModelAtIndex(modelObject, index);
		variantReferencesWrapper.recoverTreeItem(index);
		return variantReferencesWrapper;
	}
	
	public VariantReferencesWrapper recoverReferenceElement(VariantReferencesWrapper variantReferencesWrapper) {
		return recoverReferenceElement(variantReferencesWrapper, -1);
	}
	
	public abstract IFormatDefinition getFormatDefinition();

	
}
