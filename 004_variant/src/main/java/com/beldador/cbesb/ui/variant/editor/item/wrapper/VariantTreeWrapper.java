/*
 * Builds an SWT tree of variant wrappers from an MDL document, then validates and saves that model
 * through the wrappers. makeTree creates the root wrapper and one node per message definition and
 * per element definition. makeContentNode then recurses through their content elements and groups.
 * validate and saveDoc both start at root, so makeTree must run before either of them. Validation
 * walks the SWT items and reads each wrapper back from the item's data.
 */
package com.beldador.cbesb.ui.variant.editor.item.wrapper;

import com.beldador.cbesb.common.mdl.IContentElement;
import com.beldador.cbesb.common.mdl.IContentGroup;
import com.beldador.cbesb.common.mdl.IContentNode;
import com.beldador.cbesb.common.mdl.IElementDefinition;
import com.beldador.cbesb.common.mdl.IMDLDocument;
import com.beldador.cbesb.common.mdl.IMessageDefinition;
import com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.AbstractItemWrapper;
import com.beldador.cbesb.ui.variant.editor.editors.VariantEditor;
import com.beldador.cbesb.ui.variant.utils.VariantUtil;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class VariantTreeWrapper {
	private IMDLDocument mdlDoc;
	private String mdlFileName;
	private Tree tree;
	
	private VariantEditor editor;
	VariantDefinitionWrapper root = null;
	private int style = SWT.NONE;
	private int indexall = 0;
	
	/**
	 * Only stores the inputs; no tree items exist until makeTree is called.
	 */
	public VariantTreeWrapper(Tree tree,IMDLDocument doc,String resource,VariantEditor editor) {
		this.tree = tree;
		this.mdlDoc = doc;
		this.mdlFileName = resource;
		this.editor  = editor;
	}
	
	public void makeTree(){
		// create root node
		root = new VariantDefinitionWrapper(this.editor,this.tree,SWT.NONE,mdlDoc,mdlFileName);
		
		// make message node
		IMessageDefinition[] messageDefinition = this.mdlDoc.getAllMessageDefinitions();
		for (int msg = 0; msg < messageDefinition.length; msg++) {
			VariantMessageWrapper newMessage = new VariantMessageWrapper(root,SWT.NONE,messageDefinition[msg]);
			makeContentNode(messageDefinition[msg].getChildren(),newMessage);
		}
		
		// make element node
		IElementDefinition[] elementDefinition = this.mdlDoc.getAllElementDefinitions();
		for (int element = 0; element < elementDefinition.length; element++) {
			// Segment elements get their own wrapper type, which makeContentNode checks to decide
			// whether references beneath it are expanded.
			if (VariantUtil.isSegmentElement(elementDefinition[element])){
				VariantSegmentElementWrapper newElement = new VariantSegmentElementWrapper(root,SWT.NONE,elementDefinition[element]);
				makeContentNode(elementDefinition[element].getChildren(),newElement);
			} else {
				VariantGloableElementWrapper newElement = new VariantGloableElementWrapper(root,SWT.NONE,elementDefinition[element]);
				makeContentNode(elementDefinition[element].getChildren(),newElement);
			}
		}
		
		// root is expanded by default
		root.getTreeItem().setExpanded(true);
	}
	
	/**
	 * Depth-first: each element or group becomes a wrapper under parentItem, and any node with
	 * children recurses with that new wrapper as the parent. Content nodes that are neither
	 * elements nor groups are skipped.
	 */
	private void makeContentNode(IContentNode[] contentNode,AbstractVariantHasContentWrapper parentItem){
		AbstractVariantHasContentWrapper elementItem;
		for (int node = 0; node < contentNode.length; node++) {
			if (contentNode[node] instanceof IContentElement) {
				IContentElement element = (IContentElement)contentNode[node];
				
				if (element.getRef() == null){
					// check element has child node.
					if (element.getElementDef() != null){
						new VariantContentElementWrapper(parentItem,
									   				  style,
									   				  element);
					} else {
						// When getElementDef is null, the element's definition is expanded
						// recursively if it has children; otherwise only the single node above is
						// created.
						elementItem = new VariantContentElementWrapper(parentItem,
						   					  				    style,
						   					  				    element);
						if (element.getElementDefinition().getChildCount() > 0){
							makeContentNode(element.getElementDefinition().getChildren(),elementItem);
						}
					}
				} else {
					if (parentItem instanceof VariantSegmentElementWrapper){
						// references inside a segment element are resolved and expanded
						element.setElementDefinition(element.getResolvedElementDef());
						elementItem = new VariantContentElementWrapper(parentItem,
				   								  				    style,
				   								  				    element);
						if (element.getElementDefinition().getChildCount() > 0){
							makeContentNode(element.getElementDefinition().getChildren(),elementItem);
						}
					} else {
						// Outside a segment element, a reference stays one node and its target's
						// children are not added.
						new VariantReferencesWrapper(parentItem,
				  							    style,
				  							    element);
					}
				}
			} else if (contentNode[node] instanceof IContentGroup){
				IContentGroup group = (IContentGroup)contentNode[node];
				VariantContentGroupWrapper groupItem= new VariantContentGroupWrapper(parentItem,style,group);
				makeContentNode(group.getChildren(),groupItem);
			}
		}
	}

	public IMDLDocument getMdlDoc() {
		return this.mdlDoc;
	}
	
	public void setMdlDoc(IMDLDocument doc) {
		this.mdlDoc = doc;
	}
	
	public String getMdlFileName() {
		return this.mdlFileName;
	}

	public void setMdlFileName(String mdlFileName) {
		this.mdlFileName = mdlFileName;
	}
	
	public boolean isValid() {
		return false;
	}
	
	/**
	 * Returns each TreeItem whose wrapper reported errors, mapped to its error messages, so an
	 * empty map means every node passed. Each wrapper is colored from whether its own
	 * validateModel result was empty.
	 */
	public HashMap<TreeItem,String[]> validate(){
		HashMap<TreeItem,String[]> errorMap = new HashMap<TreeItem,String[]>();
		HashMap<String,String> itemErrorMap =  root.validateModel();

		root.setTreeItemColor(itemErrorMap.size() == 0);
		if (itemErrorMap.size() > 0) {
			errorMap.put(root.getTreeItem(), itemErrorMap.values().toArray(new String[0]));
		}
		
		validateItem(root.getTreeItem(),errorMap);
		return errorMap;
	}
	
	/**
	 * Recurses through the SWT children rather than the wrappers, so every child item's data must
	 * be an AbstractItemWrapper or the cast fails.
	 */
	public void validateItem(TreeItem item,HashMap<TreeItem,String[]> errorMap) {
		HashMap<String,String> itemErrorMap;
		for (int i = 0; i < item.getItemCount(); i++) {
			TreeItem childItem = item.getItems()[i];
			AbstractItemWrapper wrapper = (AbstractItemWrapper)childItem.getData();
			itemErrorMap = wrapper.validateModel();
			wrapper.setTreeItemColor(itemErrorMap.size() == 0);
			if (itemErrorMap.size() > 0) {
				errorMap.put(childItem, itemErrorMap.values().toArray(new String[0]));
			}
			validateItem(childItem, errorMap);
		}
	}
	
	/**
	 * Saving is delegated entirely to the root wrapper, which needs makeTree to have run first.
	 */
	public void saveDoc() {
		root.doSave();
	}
	
}
