/*
 * Root of the variant format tree for one MDL document, labelled with the short file name. Its
 * children are the message and segment (global element) wrappers; it adds and removes their
 * definitions in the document, which keeps them by kind and name, so the index is not used.
 * Saving runs doSave on each child, which rebuilds that definition's references. As the root it
 * has no parent and allows no insert, paste, copy or delete.
 */
package com.beldador.cbesb.ui.variant.editor.item.wrapper;

import com.beldador.cbesb.common.mdl.IElementDefinition;
import com.beldador.cbesb.common.mdl.IMDLDocument;
import com.beldador.cbesb.ui.baseformat.editor.Activator;
import com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.AbstractItemWrapper;
import com.beldador.cbesb.ui.util.resource.ESBResourceManager;
import com.beldador.cbesb.ui.variant.editor.editors.AbstractVariantComposite;
import com.beldador.cbesb.ui.variant.editor.editors.DefinitionComposite;
import com.beldador.cbesb.ui.variant.editor.editors.VariantEditor;

import java.util.HashMap;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

public class VariantDefinitionWrapper extends AbstractVariantItemWrapper {

	private IMDLDocument doc;
	private String mdlFileName = null;

	public VariantDefinitionWrapper(VariantEditor editor, Tree tree, int style, IMDLDocument doc, String mdlFileName) {
		super(editor, tree, style);
		this.doc = doc;
		this.mdlFileName = mdlFileName;
		initTreeItem();
	}

	@Override
	public String getName() {
		return "Definition";
	}

	@Override
	public void initTreeItem() {
		treeItem.setText(mdlFileName == null ? "" : mdlFileName);
		treeItem.setImage(ESBResourceManager.getPluginImage(Activator.getDefault(), "icons/root.ico"));
	}

	/**
	 * The definition panel has no fields, so there is nothing to show or to write back.
	 */
	@Override
	public void modelToControl() {
	}

	@Override
	public boolean controlToModel(HashMap<String, String> errorMap) {
		return false;
	}

	@Override
	public AbstractVariantComposite createComposite(Composite parent, int style) {
		return new DefinitionComposite(parent, style, this);
	}

	void insertChildModelAtIndex(IElementDefinition elementDefinition, int index) {
		doc.addElementDefinition(elementDefinition);
	}

	@Override
	public void removeChildModel(AbstractItemWrapper child) {
		if (child instanceof VariantMessageWrapper) {
			VariantMessageWrapper message = (VariantMessageWrapper) child;
			doc.removeMessageDefinition(message.getMessage().getNamespaceURI(), message.getMessage().getName());
		} else if (child instanceof VariantGloableElementWrapper) {
			IElementDefinition element = ((VariantGloableElementWrapper) child).getElementDefinition();
			doc.removeElementDefinition(element.getNamespaceURI(), element.getName());
		}
	}

	@Override
	public void doSave() {
		for (int i = 0; i < size(); i++) {
			((AbstractVariantItemWrapper) get(i)).doSave();
		}
	}

	@Override
	public HashMap<String, String> doValidateModel() {
		return new HashMap<String, String>();
	}

	/**
	 * The root is never copied or moved.
	 */
	@Override
	public AbstractItemWrapper doCopyWrapper(AbstractItemWrapper parentItem, int style, int index, boolean isCopy) {
		return null;
	}

	@Override
	public AbstractItemWrapper getParentWrapper() {
		return null;
	}

	@Override
	public void setParentWrapper(AbstractItemWrapper parentWrapper) {
	}

	@Override
	public boolean enableCopy() {
		return false;
	}

	@Override
	public boolean enablePaste() {
		return false;
	}

	@Override
	public boolean enablePasteBeforeOrAfter() {
		return false;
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
		return false;
	}

	@Override
	public boolean enableFieldChild() {
		return false;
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
		return false;
	}
}
