/*
 * Wraps a content group of a message format as an item in the editor tree and links it to a
 * GroupComposite for editing. Group wrappers sit among element wrappers, accept child elements,
 * and insert or remove child models directly on the group. Data moves between the group and the
 * composite through modelToControl and controlToModel. doCopyWrapper places a copied or moved
 * group under a target that accepts groups, or otherwise next to the target. The format definition
 * is found by walking up the tree to the nearest global element.
 */
package com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper;

import com.beldador.cbesb.common.mdl.IContentGroup;
import com.beldador.cbesb.common.mdl.IContentNode;
import com.beldador.cbesb.common.mdl.IFormatDefinition;
import com.beldador.cbesb.common.mdl.impl.ContentGroupImpl;
import com.beldador.cbesb.ui.baseformat.editor.Activator;
import com.beldador.cbesb.ui.baseformat.editor.composites.AbstractComposite;
import com.beldador.cbesb.ui.baseformat.editor.composites.BaseTreeItemView;
import com.beldador.cbesb.ui.baseformat.editor.composites.ContentNodeInfoComposite;
import com.beldador.cbesb.ui.baseformat.editor.composites.GroupComposite;
import com.beldador.cbesb.ui.util.resource.ESBResourceManager;

import java.util.HashMap;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TreeItem;

public  class ContentGroupItemWrapper extends AbstractHasContentNodeWrapper{
	
	private IContentGroup group;
	private AbstractHasContentNodeWrapper parentWrapper;
	
	public ContentGroupItemWrapper(AbstractHasContentNodeWrapper parentItem, int style, IContentGroup group){
		super(parentItem, style);
		this.group = group;
		initTreeItem();
	}

	public ContentGroupItemWrapper(AbstractHasContentNodeWrapper parentItem, int style, int index, IContentGroup group){
		super(parentItem, style, index);
		this.group = group;
		initTreeItem();
	}
	
	public IContentGroup getGroup() {
		return group;
	}

	public void setGroup(IContentGroup group) {
		this.group = group;
	}
	
	@Override
	public void initTreeItem(){
		setTreeItemText();
		setTreeItemImage( this.group, this.treeItem);
	}
	
	/**
	 * Uses the same mapping as elements: minOccurs 0 gives group_3 or group_2, and other minimums
	 * give group or group_1, in each case the first when maxOccurs equals 1. For example, min 1
	 * and max 10 selects group_1.ico.
	 */
	public static void setTreeItemImage(IContentGroup group, TreeItem treeItem){
		if (group.getMinOccurs() == 0){
			if (group.getMaxOccurs() == 1){
				treeItem.setImage(
						ESBResourceManager.getPluginImage(Activator
								.getDefault(), "icons/group_3.ico"));
			}else{
				treeItem.setImage(
						ESBResourceManager.getPluginImage(Activator
								.getDefault(), "icons/group_2.ico"));				
			}
		}else {
			if (group.getMaxOccurs() == 1){
				treeItem.setImage(
						ESBResourceManager.getPluginImage(Activator
								.getDefault(), "icons/group.ico"));
			}else{
				treeItem.setImage(
						ESBResourceManager.getPluginImage(Activator
								.getDefault(), "icons/group_1.ico"));
			}
		}		
	}
	
	@Override
	public String getName() {
		return "ContentGroup";
	}

	@Override
	public boolean enableChildElement() {
		return true;
	}
	
	@Override
	public AbstractComposite createContent(BaseTreeItemView parent, int style) {
		return new GroupComposite(parent, style, this);
	}
	
	public GroupComposite getContent(){
		return (GroupComposite) getComposite().getContent();
	}
	
	public ContentNodeInfoComposite createContentNodeInfo(AbstractComposite parent, int style) {
		return new ContentNodeInfoComposite(parent, style);
	}
	
	@Override
	public void modelToControl() {
		getContent().modelToControl(group);
	}

	@Override
	public boolean controlToModel(HashMap<String, String> errorMap) {
		boolean bChanged = false;
		IContentGroup tempGroup= new ContentGroupImpl();
		// Copies the namespace so it cannot by itself count as a change, unless the composite sets
		// it.
		tempGroup.setNamespaceURI(group.getNamespaceURI());
		getContent().controlToModel(tempGroup, errorMap);
		if (!tempGroup.equals(group)){
			bChanged = true;
			getContent().controlToModel(group, errorMap);
		}
		return bChanged;
	}

	public void setTreeItemText(){
		if ((group != null ) && (group.getName() != null) ){
			treeItem.setText(group.getName());
		}else{
			treeItem.setText(
					"Group");
		}
	}
	
	void appendChildModel(IContentNode child) {
		group.appendChildExt(child);
	}
	
	@Override
	IFormatDefinition getFormatDefinition() {
		// Walks up through the parent tree items, reading each item's wrapper from its data. It
		// returns the format definition of the first GlobalElementItemWrapper ancestor. Nested
		// groups are passed over until one is reached.
		TreeItem curItem = this.treeItem;
		while(curItem.getParent() != null){
			TreeItem parentItem = curItem.getParentItem();
			AbstractMdlItemWrapper parentWrapper = 
				(AbstractMdlItemWrapper) parentItem.getData();
			if (parentWrapper instanceof GlobalElementItemWrapper){
				return ((GlobalElementItemWrapper)parentWrapper).getElementDefinition().getFormatDefinition();
			}
			curItem = parentItem;
		}		
		return null;
	}

	@Override
	public ContentGroupItemWrapper doCopyWrapper(AbstractItemWrapper parentItem, int style, int index, boolean bCopy) {
		if (parentItem instanceof AbstractHasContentNodeWrapper) {
			// When the target does not allow groups, the group goes into the target's parent at
			// the target's index plus one.
			if (((AbstractHasContentNodeWrapper)parentItem).enableGroup()){
				IContentGroup newContentGroup = group;
				if (bCopy) {
					newContentGroup = group.clone();
					String originalName = newContentGroup.getName();
					newContentGroup.setName(getUniqueName(parentItem, originalName));
				}
				ContentGroupItemWrapper wrapper 
					= new ContentGroupItemWrapper((AbstractHasContentNodeWrapper)parentItem, style, index, newContentGroup);
				wrapper.parentWrapper.insertChildModelAtIndex(wrapper.group, index);
				return wrapper;
			}else{
				return doCopyWrapper(parentItem.getParentWrapper(), 
						style, parentItem.getSelfIndex()+1, bCopy);
			}
		}else{
			// A target outside the content-node wrappers passes the group on to its own parent
			// only if it allows sibling groups; otherwise nothing is placed and null is returned.
			if (((AbstractMdlItemWrapper)parentItem).enableSiblingGroup()){
				return doCopyWrapper(parentItem.getParentWrapper(), 
						style, parentItem.getSelfIndex() + 1, bCopy);
			}else {
				return null;
			}
		}
	}

	@Override
	public void insertChildModelAtIndex(IContentNode child, int index) {
		// A negative index appends the child instead of inserting it.
		if (index >= 0){
			group.insertChildAtIndexExt(child, index);
		}else{
			group.appendChildExt(child);
		}
	}

	@Override
	public HashMap<String, String> doValidateModel() {
		HashMap<String, String> errorMap = new HashMap<String, String>();
		group.validate(errorMap);
		return errorMap;
	}
	
	@Override
	public Control getControl(String name){
		return getContent().getControl(name);
	}

	@Override
	public boolean search(String name) {
		return group.search(name);
	}

	@Override
	public AbstractHasContentNodeWrapper getParentWrapper() {
		return this.parentWrapper;
	}

	@Override
	public void removeChildModel(AbstractItemWrapper o) {
		// The tree position of the child wrapper is used as the model index, so both lists must
		// stay aligned.
		int index = indexOf(o);
		group.removeChildAtIndex(index);
	}

	@Override
	public boolean enableSiblingReference() {
		return true;
	}
	
	@Override
	public void setParentWrapper(AbstractItemWrapper parentWrapper) {
		this.parentWrapper = (AbstractHasContentNodeWrapper)parentWrapper;		
	}

	@Override
	public boolean enableSiblingMessage() {
		return false;
	}
}
