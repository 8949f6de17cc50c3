/*
 * Adds MDL behaviour to tree item wrappers: one shared property view per item name, flags that say
 * which child or sibling nodes may be added, and handling for a format that switches between fixed
 * and variable. On a format change, direct content element children get fresh default child
 * attributes of the matching kind, and content groups pass the change down to their own children.
 * validateType checks that an element's children agree with whether it has a datatype or a format
 * definition.
 */
package com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper;

import com.beldador.cbesb.common.i18n.Messages;
import com.beldador.cbesb.common.mdl.IContentElement;
import com.beldador.cbesb.common.mdl.IElementDefinition;
import com.beldador.cbesb.common.mdl.IFixedFormatDefinition;
import com.beldador.cbesb.common.mdl.IFormatDefinition;
import com.beldador.cbesb.common.mdl.IVariableChildAttributes;
import com.beldador.cbesb.common.mdl.IVariableFormatDefinition;
import com.beldador.cbesb.common.mdl.impl.FixedChildAttributesImpl;
import com.beldador.cbesb.common.mdl.impl.VariableChildAttributesImpl;
import com.beldador.cbesb.ui.baseformat.editor.composites.AbstractComposite;
import com.beldador.cbesb.ui.baseformat.editor.composites.BaseFormatEditor;
import com.beldador.cbesb.ui.baseformat.editor.composites.BaseTreeItemView;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public abstract class AbstractMdlItemWrapper extends AbstractItemWrapper {

	public AbstractMdlItemWrapper(BaseFormatEditor editor, Tree parent, int style) {
		super(editor, parent, style);
	}
	
	public AbstractMdlItemWrapper(Tree parent, int style) {
		super(parent, style);
	}
	
	public AbstractMdlItemWrapper(AbstractMdlItemWrapper parentItem, int style) {
		super(parentItem, style);
	}
	
	public AbstractMdlItemWrapper(AbstractMdlItemWrapper parentItem, int style, int index) {
		super(parentItem, style, index);
	}
	
	/**
	 * Caches one BaseTreeItemView per getName() in the editor's composite container, so items with
	 * the same name share one view; the view is re-pointed at this wrapper each time before it is
	 * returned.
	 */
	public BaseTreeItemView getComposite() {
		BaseTreeItemView baseTreeItemView = null;
		if (editor.getCompositeContainer().containsKey(getName())) {
			baseTreeItemView = (BaseTreeItemView) editor.getCompositeContainer().get(getName());
		} else {
			baseTreeItemView = new BaseTreeItemView(editor.getPropCompositeMain(), SWT.NONE, this);
			editor.getCompositeContainer().put(getName(), baseTreeItemView);
		}
		baseTreeItemView.setWrapper(this);
		return baseTreeItemView;
	}

	public abstract AbstractComposite createContent(BaseTreeItemView treeItemView, int style);
	
	public abstract HashMap<String, String> doValidateModel();
	
	//Message
	public abstract boolean enableChildMessage();
	public abstract boolean enableSiblingMessage();
	
	//Group Element
	public abstract boolean enableChildElement();
	public abstract boolean enableGroup();
	public abstract boolean enableSiblingGroup();

	//Element Element
	public abstract boolean enableElement();
	public abstract boolean enableSiblingElement();
	public abstract boolean enableInclude();
	public abstract boolean enableSiblingInclude();
	public abstract boolean enableReference();
	public abstract boolean enableSiblingReference();
	
	/**
	 * Every format that is not fixed is cast to IVariableFormatDefinition, and an ID method of 1
	 * sets hasTag. Only direct content elements are reset here; content groups apply the same
	 * definition to their own children.
	 */
	protected void handleTypeChanged(IFormatDefinition formatDefinition) {
		boolean isFixed = false;
		boolean hasTag = false;
		if(formatDefinition instanceof IFixedFormatDefinition)
			isFixed = true;
		else {
			IVariableFormatDefinition varFormat = (IVariableFormatDefinition)formatDefinition;
			if(varFormat.getIDMethod() == 1)
				hasTag = true;
		}
		
		for(int i=0; i<treeItem.getItemCount(); i++) {
			TreeItem childItem = treeItem.getItem(i);
			AbstractMdlItemWrapper wrapper = (AbstractMdlItemWrapper)childItem.getData();
			if(wrapper instanceof ContentElementItemWrapper) {
				ContentElementItemWrapper contentEleWrapper = (ContentElementItemWrapper)wrapper;
				resetChildAttr(contentEleWrapper.getContentElement(), isFixed, hasTag);
			}
			else if(wrapper instanceof ContentGroupItemWrapper) {
				wrapper.handleTypeChanged(formatDefinition);
			}
		}
	}
	
	/**
	 * Works out the same fixed and tag flags as handleTypeChanged, but for one content element
	 * instead of every child.
	 */
	protected void resetChildAttr(IFormatDefinition formatDefinition, IContentElement contentElement) {
		boolean isFixed = false;
		boolean hasTag = false;
		if(formatDefinition instanceof IFixedFormatDefinition)
			isFixed = true;
		else {
			IVariableFormatDefinition varFormat = (IVariableFormatDefinition)formatDefinition;
			if(varFormat.getIDMethod() == 1)
				hasTag = true;
		}
		resetChildAttr(contentElement, isFixed, hasTag);

	}

	/**
	 * Replaces the element's existing child attributes with a new default instance, fixed or
	 * variable according to isFixedFormat. Under a format that identifies its children by tag,
	 * the element is tagged with the name it refers to or its own name.
	 */
	protected void resetChildAttr(IContentElement contentElement, boolean isFixedFormat, boolean hasTag) {
		if(isFixedFormat){
			contentElement.setFormatChildAttributes(new FixedChildAttributesImpl());
		}else {
			IVariableChildAttributes varChildAttr = new VariableChildAttributesImpl();
			if(hasTag)
				varChildAttr.setTag(contentElement.getRef() != null ? contentElement.getRef().getLocalPart()
						: contentElement.getElementDefinition() != null ? contentElement.getElementDefinition().getName() : null);
			contentElement.setFormatChildAttributes(varChildAttr);
		}
	}

	public abstract boolean search(String searchText);
	
	/**
	 * An element with a datatype must have no child items; one with a format definition needs at
	 * least one, with separate messages for fixed and variable formats. An element with neither
	 * always passes, and errors are stored under the key "Type".
	 */
	public boolean validateType(IElementDefinition elementDef,HashMap<String, String> errorMap) {
		boolean bValid = true;
		if(elementDef.getDatatype() != null) {
			if(treeItem.getItemCount() > 0) {
				errorMap.put("Type", Messages.get(1353));
				bValid = false;
			}
		}
		else if(elementDef.getFormatDefinition() != null){
			if(treeItem.getItemCount() == 0) {
				if(elementDef.getFormatDefinition() instanceof IFixedFormatDefinition)
					errorMap.put("Type", Messages.get(1351));
				else
					errorMap.put("Type", Messages.get(1350));
				bValid = false;
			}
		}
		return bValid;
	}
}
