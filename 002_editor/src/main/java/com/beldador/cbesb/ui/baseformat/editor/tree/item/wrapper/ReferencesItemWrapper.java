/*
 * Wraps a content element that refers to a global element by qualified name. The tree label is the
 * ref's local part and the icon follows the occurrence bounds, as for elements. It is edited
 * through a ReferenceComposite, has no children, and may have element, reference and (where the
 * parent allows them) group siblings. Copied or moved onto an item that cannot hold it, it goes
 * just after that item.
 */
package com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper;

import com.beldador.cbesb.common.mdl.IContentElement;
import com.beldador.cbesb.common.mdl.IFormatDefinition;
import com.beldador.cbesb.common.mdl.impl.ContentElementImpl;
import com.beldador.cbesb.ui.baseformat.editor.Activator;
import com.beldador.cbesb.ui.baseformat.editor.composites.AbstractComposite;
import com.beldador.cbesb.ui.baseformat.editor.composites.BaseTreeItemView;
import com.beldador.cbesb.ui.baseformat.editor.composites.ReferenceComposite;
import com.beldador.cbesb.ui.util.resource.ESBResourceManager;

import java.util.HashMap;

import org.eclipse.swt.widgets.Control;

public class ReferencesItemWrapper extends AbstractMdlItemWrapper {

	private IContentElement element;
	private AbstractHasContentNodeWrapper parentWrapper;

	/**
	 * A negative index appends, since createReferenceElement passes -1 through.
	 */
	public ReferencesItemWrapper(AbstractHasContentNodeWrapper parentItem, int style, int index, IContentElement element) {
		super(parentItem, style, index < 0 ? parentItem.size() : index);
		this.element = element;
		initTreeItem();
	}

	public IContentElement getElement() {
		return element;
	}

	@Override
	public String getName() {
		return "Reference";
	}

	/**
	 * min 0 gives refelement_3 (max 1) or refelement_2; otherwise refelement (max 1) or
	 * refelement_1. A reference not chosen yet reads "Reference".
	 */
	@Override
	public void initTreeItem() {
		if (element.getRef() != null && element.getRef().getLocalPart() != null)
			treeItem.setText(element.getRef().getLocalPart());
		else
			treeItem.setText("Reference");
		String suffix;
		if (element.getMinOccurs() == 0)
			suffix = element.getMaxOccurs() == 1 ? "_3" : "_2";
		else
			suffix = element.getMaxOccurs() == 1 ? "" : "_1";
		treeItem.setImage(ESBResourceManager.getPluginImage(Activator.getDefault(), "icons/refelement" + suffix + ".ico"));
	}

	@Override
	public AbstractComposite createContent(BaseTreeItemView parent, int style) {
		return new ReferenceComposite(parent, style);
	}

	public ReferenceComposite getContent() {
		return (ReferenceComposite) getComposite().getContent();
	}

	@Override
	public void modelToControl() {
		getContent().modelToControl(parentWrapper.getFormatDefinition(), element);
	}

	/**
	 * Reads the controls into a scratch element first; the real one is written only when they
	 * differ.
	 */
	@Override
	public boolean controlToModel(HashMap<String, String> errorMap) {
		IContentElement tempElement = new ContentElementImpl();
		getContent().controlToModel(parentWrapper.getFormatDefinition(), tempElement, errorMap);
		if (element.equalsSimple(tempElement))
			return false;
		getContent().controlToModel(parentWrapper.getFormatDefinition(), element, errorMap);
		return true;
	}

	@Override
	public Control getControl(String name) {
		return getContent().getControl(name);
	}

	@Override
	public AbstractHasContentNodeWrapper getParentWrapper() {
		return parentWrapper;
	}

	@Override
	public void setParentWrapper(AbstractItemWrapper parentWrapper) {
		this.parentWrapper = (AbstractHasContentNodeWrapper) parentWrapper;
	}

	@Override
	public HashMap<String, String> doValidateModel() {
		HashMap<String, String> errorMap = new HashMap<String, String>();
		element.validate(parentWrapper.getFormatDefinition(), errorMap);
		return errorMap;
	}

	/**
	 * Lands under a content node that takes references, with its child attributes reset when the
	 * format type differs; any other content node or reference passes it on to its own parent,
	 * just after itself.
	 */
	@Override
	public AbstractItemWrapper doCopyWrapper(AbstractItemWrapper parentItem, int style, int index, boolean bCopy) {
		if (parentItem instanceof AbstractHasContentNodeWrapper && ((AbstractHasContentNodeWrapper) parentItem).enableReference()) {
			AbstractHasContentNodeWrapper hasContentWrapper = (AbstractHasContentNodeWrapper) parentItem;
			IContentElement newElement = bCopy ? element.clone() : element;
			IFormatDefinition formatDef = hasContentWrapper.getFormatDefinition();
			if (formatDef != null && formatDef.isTypeChanged(parentWrapper.getFormatDefinition()))
				resetChildAttr(formatDef, newElement);
			ReferencesItemWrapper wrapper = new ReferencesItemWrapper(hasContentWrapper, style, index, newElement);
			hasContentWrapper.insertChildModelAtIndex(newElement, index);
			return wrapper;
		}
		if (parentItem instanceof AbstractHasContentNodeWrapper || parentItem instanceof ReferencesItemWrapper)
			return doCopyWrapper(parentItem.getParentWrapper(), style, parentItem.getSelfIndex() + 1, bCopy);
		return null;
	}

	@Override
	public void removeChildModel(AbstractItemWrapper child) {
		// no children
	}

	@Override
	public boolean search(String searchText) {
		return element.search(searchText);
	}

	@Override
	public boolean enableChildMessage() {
		return false;
	}

	@Override
	public boolean enableSiblingMessage() {
		return false;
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
	public boolean enableSiblingGroup() {
		return parentWrapper != null && parentWrapper.enableGroup();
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
	public boolean enableInclude() {
		return false;
	}

	@Override
	public boolean enableSiblingInclude() {
		return false;
	}

	@Override
	public boolean enableReference() {
		return false;
	}

	@Override
	public boolean enableSiblingReference() {
		return true;
	}
}
