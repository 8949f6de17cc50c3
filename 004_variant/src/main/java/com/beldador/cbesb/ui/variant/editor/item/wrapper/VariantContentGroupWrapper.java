/*
 * Wraps a content group (a loop of segments) of a message in the variant format tree, edited
 * through the variant GroupComposite. The label is the group name and the icon follows its
 * occurrences. A group holds segment references and further groups. Edits are tried on a copy of
 * the group first and written to the model only when they change it or are invalid, so the
 * invalid values reach the error view. Its format definition is the one of the enclosing message.
 */
package com.beldador.cbesb.ui.variant.editor.item.wrapper;

import com.beldador.cbesb.common.mdl.IContentGroup;
import com.beldador.cbesb.common.mdl.IContentNode;
import com.beldador.cbesb.common.mdl.IFormatDefinition;
import com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.AbstractItemWrapper;
import com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.ContentGroupItemWrapper;
import com.beldador.cbesb.ui.variant.editor.editors.AbstractVariantComposite;
import com.beldador.cbesb.ui.variant.editor.editors.GroupComposite;

import java.util.HashMap;
import java.util.Objects;

import org.eclipse.swt.widgets.Composite;

public class VariantContentGroupWrapper extends AbstractVariantHasContentWrapper {

	public static final String TYPE = "ContentGroup";

	private IContentGroup group;
	private AbstractVariantHasContentWrapper parentWrapper;

	public VariantContentGroupWrapper(AbstractVariantHasContentWrapper parentItem, int style, IContentGroup group) {
		super(parentItem, style);
		this.group = group;
		initTreeItem();
	}

	public VariantContentGroupWrapper(AbstractVariantHasContentWrapper parentItem, int style, int index, IContentGroup group) {
		super(parentItem, style, index);
		this.group = group;
		initTreeItem();
	}

	public IContentGroup getGroup() {
		return group;
	}

	@Override
	public String getName() {
		return TYPE;
	}

	@Override
	public void initTreeItem() {
		treeItem.setText(group.getName() == null ? "Group" : group.getName());
		ContentGroupItemWrapper.setTreeItemImage(group, treeItem);
	}

	@Override
	public void modelToControl() {
		((GroupComposite) getComposite()).modelToControl(group);
	}

	@Override
	public boolean controlToModel(HashMap<String, String> errorMap) {
		boolean bChanged = false;
		IContentGroup tempGroup = group.clone();
		((GroupComposite) getComposite()).controlToModel(tempGroup, errorMap);
		if (!Objects.equals(tempGroup.getName(), group.getName()) || tempGroup.getMinOccurs() != group.getMinOccurs()
				|| tempGroup.getMaxOccurs() != group.getMaxOccurs() || errorMap.size() > 0) {
			bChanged = true;
			((GroupComposite) getComposite()).controlToModel(group, errorMap);
		}
		return bChanged;
	}

	@Override
	public AbstractVariantComposite createComposite(Composite parent, int style) {
		return new GroupComposite(parent, style, this);
	}

	@Override
	public IFormatDefinition getFormatDefinition() {
		return parentWrapper.getFormatDefinition();
	}

	@Override
	void insertChildModelAtIndex(IContentNode child, int index) {
		if (index >= 0) {
			group.insertChildAtIndexExt(child, index);
		} else {
			group.appendChildExt(child);
		}
	}

	@Override
	public void removeChildModel(AbstractItemWrapper child) {
		group.removeChildAtIndex(indexOf(child));
	}

	/**
	 * A move keeps the group; a copy takes a renamed clone without children, since
	 * AbstractItemWrapper.copy copies each child under the new wrapper, inserting its model again.
	 */
	@Override
	public AbstractItemWrapper doCopyWrapper(AbstractItemWrapper parentItem, int style, int index, boolean bCopy) {
		if (!(parentItem instanceof AbstractVariantHasContentWrapper))
			return null;
		IContentGroup newGroup = group;
		if (bCopy) {
			newGroup = group.clone();
			newGroup.setName(getUniqueName(parentItem, group.getName()));
			while (newGroup.getChildCount() > 0) {
				newGroup.removeChildAtIndex(0);
			}
		}
		VariantContentGroupWrapper wrapper = new VariantContentGroupWrapper((AbstractVariantHasContentWrapper) parentItem, style,
				index, newGroup);
		wrapper.parentWrapper.insertChildModelAtIndex(newGroup, index);
		return wrapper;
	}

	@Override
	public HashMap<String, String> doValidateModel() {
		HashMap<String, String> errorMap = new HashMap<String, String>();
		group.validate(errorMap);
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
		return true;
	}

	@Override
	public boolean enablePasteBeforeOrAfter() {
		return true;
	}

	@Override
	public boolean enableSegmentSibling() {
		return true;
	}

	@Override
	public boolean enableSegmentChild() {
		return true;
	}

	@Override
	public boolean enableFieldSibling() {
		return false;
	}

	@Override
	public boolean enableFieldChild() {
		return false;
	}

	@Override
	public boolean enableGroupSibling() {
		return true;
	}

	@Override
	public boolean enableGroupChild() {
		return true;
	}

	@Override
	public boolean enableDelete() {
		return true;
	}
}
