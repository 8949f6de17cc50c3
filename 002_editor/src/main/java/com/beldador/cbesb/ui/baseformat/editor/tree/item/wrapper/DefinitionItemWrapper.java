/*
 * Represents the root of the editor tree for one MDL document and labels the item with the MDL
 * file name. It creates new message definitions and global element definitions, and restores
 * wrappers that were removed earlier. In both cases it adds the matching definition to the
 * document. The document keeps definitions by kind, and the insert methods here put each among
 * those of its kind in the tree's order. As the root it has no parent, refuses sibling
 * operations, and returns itself when asked to copy.
 */
package com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper;

import com.beldador.cbesb.common.mdl.IElementDefinition;
import com.beldador.cbesb.common.mdl.IMDLDocument;
import com.beldador.cbesb.common.mdl.IMessageDefinition;
import com.beldador.cbesb.common.mdl.impl.ElementDefinitionImpl;
import com.beldador.cbesb.common.mdl.impl.FixedFormatDefinitionImpl;
import com.beldador.cbesb.common.mdl.impl.MDLDocumentImpl;
import com.beldador.cbesb.common.mdl.impl.MessageDefinitionImpl;
import com.beldador.cbesb.ui.baseformat.editor.Activator;
import com.beldador.cbesb.ui.baseformat.editor.composites.AbstractComposite;
import com.beldador.cbesb.ui.baseformat.editor.composites.BaseFormatEditor;
import com.beldador.cbesb.ui.baseformat.editor.composites.BaseTreeItemView;
import com.beldador.cbesb.ui.baseformat.editor.composites.DefinitionNodeComposite;
import com.beldador.cbesb.ui.util.resource.ESBResourceManager;

import java.util.HashMap;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;

public class  DefinitionItemWrapper extends AbstractMdlItemWrapper{
	

	IMDLDocument doc;
	String mdlFileName = null;
	IncludeAndImportGroupItemWrapper includeAndImportGroupWrapper;
	
	public DefinitionItemWrapper(BaseFormatEditor editor, Tree parent, int style, IMDLDocument doc, String mdlFileName){
		super(editor, parent, style);
		this.doc = doc;
		this.mdlFileName = mdlFileName;
		initTreeItem();
	}

	public DefinitionItemWrapper(Tree parent, int style, IMDLDocument doc, String mdlFileName){
		super(parent, style);
		this.doc = doc;
		this.mdlFileName = mdlFileName;
		initTreeItem();
	}
	
	@Override
	public void initTreeItem(){
		setTreeItemText();
		this.treeItem.setImage(ESBResourceManager.getPluginImage(Activator.getDefault(), "icons/root.ico"));
	}
	
	@Override
	public String getName() {
		return "Definition";
	}

	@Override
	public AbstractComposite createContent(BaseTreeItemView parent, int style) {
		return new DefinitionNodeComposite(parent, style);
	}
	
	public DefinitionNodeComposite getContent(){
		return (DefinitionNodeComposite) getComposite().getContent();
	}
	
	@Override
	public boolean enableChildElement() {
		return true;
	}

	@Override
	public boolean enableGroup() {
		return false;
	}

	@Override
	public boolean enableChildMessage() {
		return true;
	}

	@Override
	public void modelToControl() {
		// The file name is passed along with the document so the composite can show it.
		getContent().modelToControl(doc, this.mdlFileName);
	}

	/**
	 * Fills a fresh document from the controls and writes to the real document only if the two
	 * differ, reporting whether anything changed. errorMap is not used here.
	 */
	@Override
	public boolean controlToModel(HashMap<String, String> errorMap) {
		boolean bChanged = false;
		IMDLDocument tempDoc = new MDLDocumentImpl();
		getContent().controlToModel(tempDoc);
		if (!doc.equals(tempDoc)){
			bChanged = true;
			getContent().controlToModel(doc);
		}		
		return bChanged;
	}
	
	@Override
	public boolean enableElement() {
		return true;
	}

	@Override
	public boolean enableSiblingElement() {
		return false;
	}

	@Override
	public boolean enableSiblingInclude() {
		return false;
	}

	@Override
	public boolean enableInclude() {
		return true;
	}
	
	@Override
	public boolean enableReference() {
		return false;
	}	
	
	public void setTreeItemText(){
		// A null file name shows as an empty label.
		this.treeItem.setText(mdlFileName == null ? "" : mdlFileName);
	}
	
	/**
	 * Reattaches an existing message wrapper at the index. It adds the wrapper back under this
	 * root, re-adds its message definition to the document and rebuilds its tree item. A null
	 * wrapper makes a new message instead.
	 */
	public MessageItemWrapper recoverMessage(MessageItemWrapper oldWrapper, int index) {
		if (oldWrapper == null) {
			return createMessage(index);
		}
		IMessageDefinition messageDef = oldWrapper.getMessage();
		oldWrapper.insertToParentWrapper(this, index);
		insertChildModelAtIndex(messageDef, index);
		oldWrapper.recoverTreeItem(index);
		return oldWrapper;
	}
	
	public MessageItemWrapper createMessage(int index) {
		IMessageDefinition messageDef = addMessageDefinition();
		MessageItemWrapper wrapper = null;
		if (index >= 0) {
			wrapper = new MessageItemWrapper(this, SWT.NONE, index, messageDef);
		}else
			wrapper = new MessageItemWrapper(this, SWT.NONE, messageDef);
		// The document receives the definition through appendChildModel whatever the index, since
		// the document has no ordering.
		wrapper.getParentWrapper().appendChildModel(wrapper.getMessage());			
		return wrapper;
	}

	/**
	 * A new message takes the document's target namespace, a name made unique among this root's
	 * children from "Message", and a fixed format definition.
	 */
	private IMessageDefinition addMessageDefinition() {
		IMessageDefinition messageDef = new MessageDefinitionImpl();
		messageDef.setNamespaceURI(doc.getTargetNamespace());
		messageDef.setName(getUniqueName(this, "Message"));
		messageDef.setFormatDefinition(new FixedFormatDefinitionImpl());
		return messageDef;
	}

	public GlobalElementItemWrapper createGobalElement( int index) {
		IElementDefinition elementDef = null;
		elementDef = addGloableElementDefinition();
		GlobalElementItemWrapper wrapper = null;
		if (index >= 0)
			wrapper = new GlobalElementItemWrapper(this, SWT.NONE, index, elementDef);
		else			
			wrapper = new GlobalElementItemWrapper(this, SWT.NONE, elementDef);
		// A negative index reaches insertChildModelAtIndex too, where the definition goes last.
		wrapper.getParentWrapper().insertChildModelAtIndex(wrapper.getElementDefinition(), index);
		return wrapper;
	}

	/**
	 * Accepts either a global element wrapper or a content element wrapper and takes the element
	 * definition from whichever it is. If the wrapper is of another kind, nothing is reattached
	 * and it is returned unchanged.
	 */
	public AbstractItemWrapper recoverGobalElement(AbstractItemWrapper oldWrapper, int index) {
		if (oldWrapper == null) {
			return createGobalElement(index);
		}
		IElementDefinition elementDef = null;
		if (oldWrapper instanceof GlobalElementItemWrapper) {
			elementDef = ((GlobalElementItemWrapper) oldWrapper).elementDefinition;
		}else if (oldWrapper instanceof ContentElementItemWrapper) {
			elementDef = ((ContentElementItemWrapper) oldWrapper).getContentElement().getElementDefinition();
		}
		if (elementDef != null) {
			oldWrapper.insertToParentWrapper(this, index);
			insertChildModelAtIndex(elementDef, index);
			oldWrapper.recoverTreeItem(index);
		}
		return oldWrapper;
	}

	private IElementDefinition addGloableElementDefinition() {
		// A new global element gets a fixed format definition and a name made unique from
		// "Element".
		IElementDefinition elementDef =new ElementDefinitionImpl();
		elementDef.setFormatDefinition(new FixedFormatDefinitionImpl());
		elementDef.setName(getUniqueName(this, "Element"));
		return elementDef;
	}

	public IncludeAndImportGroupItemWrapper getIncludeAndImportGroupWrapper() {
		return includeAndImportGroupWrapper;
	}

	public void setIncludeAndImportGroupWrapper(
			IncludeAndImportGroupItemWrapper includeAndImportGroupWrapper) {
		this.includeAndImportGroupWrapper = includeAndImportGroupWrapper;
	}

	@Override
	public AbstractMdlItemWrapper doCopyWrapper(AbstractItemWrapper parentItem, int style, int index, boolean bCopy) {
		// The root is never duplicated; copy and move requests return this same wrapper.
		return this;
	}

	/**
	 * The definition goes after those of its kind whose items sit above index (a negative index:
	 * after all), not counting the old item of a move, which holds the same definition.
	 */
	public void insertChildModelAtIndex(IElementDefinition elementDefinition, int index) {
		int place = 0;
		for (int i = 0; i < (index < 0 ? size() : index); i++) {
			if (get(i) instanceof GlobalElementItemWrapper
					&& (get(i) instanceof MessageItemWrapper) == (elementDefinition instanceof IMessageDefinition)
					&& ((GlobalElementItemWrapper) get(i)).getElementDefinition() != elementDefinition)
				place++;
		}
		doc.addDefinition(place, elementDefinition);
	}

	public void insertChildModelAtIndex(IMessageDefinition messageDef, int index) {
		insertChildModelAtIndex((IElementDefinition) messageDef, index);
	}

	public void handleDocForSave() {
		
	}

	public boolean validate(HashMap<Control, Vector<String>> errorMap) {
		return getContent().validate(doc, errorMap);
	}

	@Override
	public HashMap<String, String> doValidateModel() {
		// Model validation for the root yields no errors. Checking of the document's own fields
		// goes through validate, which reports errors per control.
		return new HashMap<String, String>();
	}

	@Override
	public Control getControl(String name){
		return getContent().getControl(name);
	}

	@Override
	public boolean search(String name) {
		return doc.search(name);
	}

	@Override
	public AbstractItemWrapper getParentWrapper() {
		// As the tree root it has no parent wrapper.
		return null;
	}

	@Override
	public void insertToParentWrapper(AbstractItemWrapper parentWrapper, int index) { }
	
	void appendChildModel(IElementDefinition elementDefinition) {
		doc.addElementDefinition(elementDefinition);
	}	

	void appendChildModel(IMessageDefinition messageDef) {
		doc.addMessageDefinition(messageDef);
	}

	@Override
	public void removeChildModel(AbstractItemWrapper childWrapper) {
		// Removal goes by namespace and name. A message uses its message's namespace together with
		// the name of its element definition, and a global element uses its element definition's
		// namespace and name. Other child kinds are ignored.
		if (childWrapper instanceof MessageItemWrapper) {
			doc.removeMessageDefinition(((MessageItemWrapper)childWrapper).getMessage().getNamespaceURI(),
					((MessageItemWrapper)childWrapper).getElementDefinition().getName());
		}else if (childWrapper instanceof GlobalElementItemWrapper) {
			doc.removeElementDefinition(((GlobalElementItemWrapper)childWrapper).getElementDefinition().getNamespaceURI(),
					((GlobalElementItemWrapper)childWrapper).getElementDefinition().getName());
		}
	}
	
	@Override
	public boolean enableSiblingGroup() {
		return false;
	}
	@Override
	public boolean enableSiblingReference() {
		return false;
	}

	@Override
	public void setParentWrapper(AbstractItemWrapper parentWrapper) {
		
	}

	@Override
	public boolean enableSiblingMessage() {
		return false;
	}
}
