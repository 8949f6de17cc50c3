/*
 * Wraps a content element of a segment (a field, or a composite with component fields) in the
 * variant format tree, edited through an ElementComposite. The label is the element's name and
 * the icon follows its occurrences. A composite (a local definition without datatype) takes
 * field children; a field takes only siblings. Edits are tried on a copy of the element first and
 * written to the model only when they change it or are invalid, so the invalid values reach the
 * error view.
 */
package com.beldador.cbesb.ui.variant.editor.item.wrapper;

import com.beldador.cbesb.common.mdl.IContentElement;
import com.beldador.cbesb.common.mdl.IContentNode;
import com.beldador.cbesb.common.mdl.IElementDefinition;
import com.beldador.cbesb.common.mdl.IFormatDefinition;
import com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.AbstractItemWrapper;
import com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.ContentElementItemWrapper;
import com.beldador.cbesb.ui.baseformat.editor.utils.FormatUtil;
import com.beldador.cbesb.ui.variant.editor.editors.AbstractVariantComposite;
import com.beldador.cbesb.ui.variant.editor.editors.ElementComposite;

import java.util.HashMap;

import org.eclipse.swt.widgets.Composite;

public class VariantContentElementWrapper extends AbstractVariantHasContentWrapper {

	public static final String TYPE = "ContentElement";

	private IContentElement contentElement;
	private AbstractVariantHasContentWrapper parentWrapper;

	public VariantContentElementWrapper(AbstractVariantHasContentWrapper parentItem, int style, IContentElement element) {
		super(parentItem, style);
		this.contentElement = element;
		initTreeItem();
	}

	public VariantContentElementWrapper(AbstractVariantHasContentWrapper parentItem, int style, int index, IContentElement element) {
		super(parentItem, style, index);
		this.contentElement = element;
		initTreeItem();
	}

	public IContentElement getContentElement() {
		return contentElement;
	}

	@Override
	public String getName() {
		return TYPE;
	}

	@Override
	public void initTreeItem() {
		String name = FormatUtil.getContentElementName(contentElement);
		treeItem.setText(name == null ? "Element" : name);
		ContentElementItemWrapper.setTreeItemImage(contentElement, treeItem);
	}

	/**
	 * A composite: a local definition without datatype (HL7 fields name their type by elementDef
	 * and have none).
	 */
	private boolean isComposite() {
		IElementDefinition def = contentElement.getElementDefinition();
		return def != null && def.getDatatype() == null;
	}

	@Override
	public void modelToControl() {
		((ElementComposite) getComposite()).modelToControl(contentElement);
	}

	@Override
	public boolean controlToModel(HashMap<String, String> errorMap) {
		boolean bChanged = false;
		IContentElement tempElement = contentElement.clone();
		((ElementComposite) getComposite()).controlToModel(tempElement, errorMap);
		if (!contentElement.equalsSimple(tempElement) || errorMap.size() > 0) {
			bChanged = true;
			((ElementComposite) getComposite()).controlToModel(contentElement, errorMap);
		}
		return bChanged;
	}

	@Override
	public AbstractVariantComposite createComposite(Composite parent, int style) {
		return new ElementComposite(parent, style, this);
	}

	@Override
	public IFormatDefinition getFormatDefinition() {
		IElementDefinition def = contentElement.getElementDefinition();
		return def == null ? null : def.getFormatDefinition();
	}

	@Override
	void insertChildModelAtIndex(IContentNode child, int index) {
		if (index >= 0) {
			contentElement.getElementDefinition().insertChildAtIndexExt(child, index);
		} else {
			contentElement.getElementDefinition().appendChildExt(child);
		}
	}

	@Override
	public void removeChildModel(AbstractItemWrapper child) {
		contentElement.getElementDefinition().removeChildAtIndex(indexOf(child));
	}

	/**
	 * A move keeps the element; a copy takes a renamed clone without children, since
	 * AbstractItemWrapper.copy copies each child under the new wrapper, inserting its model again.
	 */
	@Override
	public AbstractItemWrapper doCopyWrapper(AbstractItemWrapper parentItem, int style, int index, boolean bCopy) {
		if (!(parentItem instanceof AbstractVariantHasContentWrapper))
			return null;
		IContentElement newContentElement = contentElement;
		if (bCopy) {
			newContentElement = contentElement.clone();
			IElementDefinition def = newContentElement.getElementDefinition();
			if (def != null && def.getName() != null)
				def.setName(getUniqueName(parentItem, def.getName()));
			else if (newContentElement.getElementDefName() != null)
				newContentElement.setElementDefName(getUniqueName(parentItem, newContentElement.getElementDefName()));
			while (def != null && def.getChildCount() > 0)
				def.removeChildAtIndex(0);
		}
		VariantContentElementWrapper wrapper = new VariantContentElementWrapper((AbstractVariantHasContentWrapper) parentItem, style,
				index, newContentElement);
		wrapper.parentWrapper.insertChildModelAtIndex(newContentElement, index);
		return wrapper;
	}

	@Override
	public HashMap<String, String> doValidateModel() {
		HashMap<String, String> errorMap = new HashMap<String, String>();
		contentElement.validate(parentWrapper.getFormatDefinition(), errorMap);
		return errorMap;
	}

	@Override
	public AbstractVariantHasContentWrapper getParentWrapper() {
		return parentWrapper;
	}

	@Override
	public void setParentWrapper(AbstractItemWrapper parentWrapper) {
		this.parentWrapper = (AbstractVariantHasContentWrapper) parentWrapper;
	}

	@Override
	public void doSave() {
	}

	@Override
	public boolean enableCopy() {
		return true;
	}

	@Override
	public boolean enablePaste() {
		return isComposite();
	}

	@Override
	public boolean enablePasteBeforeOrAfter() {
		return true;
	}

	@Override
	public boolean enableSegmentSibling() {
		return false;
	}

	@Override
	public boolean enableSegmentChild() {
		return false;
	}

	@Override
	public boolean enableFieldSibling() {
		return true;
	}

	@Override
	public boolean enableFieldChild() {
		return isComposite();
	}

	@Override
	public boolean enableGroupSibling() {
		return false;
	}

	@Override
	public boolean enableGroupChild() {
		return false;
	}

	@Override
	public boolean enableDelete() {
		return true;
	}
}
