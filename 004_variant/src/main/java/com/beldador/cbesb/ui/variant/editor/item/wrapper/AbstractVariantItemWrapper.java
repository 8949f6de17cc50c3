/*
 * Common base for the variant tree wrappers. It carries the format type and the owning
 * VariantEditor, copying both from a parent wrapper or, for a root item, taking them from the
 * editor. It hands out one property composite per wrapper name, cached in the editor, and counts
 * child nodes of a given type for default naming.
 */
package com.beldador.cbesb.ui.variant.editor.item.wrapper;

import com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.AbstractItemWrapper;
import com.beldador.cbesb.ui.variant.editor.editors.AbstractVariantComposite;
import com.beldador.cbesb.ui.variant.editor.editors.VariantEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public abstract class AbstractVariantItemWrapper extends AbstractItemWrapper {

	/**
	 * Defaults to x12; the Tree-only constructor keeps this default and leaves variantEditor null.
	 */
	protected String varType = "x12";
	protected VariantEditor variantEditor;

	public AbstractVariantItemWrapper(AbstractVariantItemWrapper parentWrapper,
			int style) {
		super(parentWrapper, style);
		this.varType = parentWrapper.getVarType();
		this.variantEditor = parentWrapper.getVariantEditor();
	}

	public AbstractVariantItemWrapper(
			AbstractVariantHasContentWrapper parentWrapper, int style,
			int index) {
		super(parentWrapper, style, index);
		this.varType = parentWrapper.getVarType();
		this.variantEditor = parentWrapper.getVariantEditor();
	}

	public AbstractVariantItemWrapper(VariantEditor varEditor, Tree parent,
			int style) {
		super(varEditor, parent, style);
		this.varType = varEditor.getFormatType();
		this.variantEditor = varEditor;
	}

	public AbstractVariantItemWrapper(Tree parent, int style) {
		super(parent, style);
	}

	public AbstractVariantItemWrapper(AbstractVariantItemWrapper parentItem,
			int style, int index) {
		super(parentItem, style, index);
		this.varType = parentItem.getVarType();
		this.variantEditor = parentItem.getVariantEditor();
	}

	public String getVarType() {
		return varType;
	}

	public void setVarType(String varType) {
		this.varType = varType;
	}

	abstract public AbstractVariantComposite createComposite(Composite parent,
			int shell);

	/**
	 * Composites are cached by wrapper name, so every wrapper with the same name shares one
	 * composite, created on first use in the editor's property area. setWrapper is called on every
	 * lookup so the shared composite acts on the wrapper that asked for it.
	 */
	public AbstractVariantComposite getComposite() {
		AbstractVariantComposite variantComposite = null;
		if (editor.getCompositeContainer().containsKey(this.getName())) {
			variantComposite = (AbstractVariantComposite) editor
					.getCompositeContainer().get(this.getName());
		} else {
			variantComposite = createComposite(editor.getPropCompositeMain(),
					SWT.NONE);
			editor.getCompositeContainer().put(this.getName(), variantComposite);
		}

		variantComposite.setWrapper(this);
		return variantComposite;
	}

	public Control getControl(String name) {
		return getComposite().getControl(name);
	}

	public VariantEditor getVariantEditor() {
		return variantEditor;
	}

	abstract public boolean enableCopy();

	abstract public boolean enablePaste();

	abstract public boolean enablePasteBeforeOrAfter();

	abstract public boolean enableSegmentSibling();

	abstract public boolean enableSegmentChild();

	abstract public boolean enableFieldSibling();

	abstract public boolean enableFieldChild();

	abstract public boolean enableGroupSibling();

	abstract public boolean enableGroupChild();

	abstract public boolean enableDelete();

	abstract public void doSave();

	/**
	 * Counts direct children of the node whose wrapper name equals the type and returns that count
	 * plus one, so a node with no such children yields 1. Every child item's data must be a
	 * non-null AbstractVariantItemWrapper.
	 */
	public int getNumNode(TreeItem node, String type) {
		AbstractVariantItemWrapper nodeData = null;
		int i;

		int num = 0;
		for (i = 0; i < node.getItemCount(); i++) {
			nodeData = (AbstractVariantItemWrapper) node.getItem(i).getData();			
			if (nodeData.getName().equals(type)) {
				num++;
			}
		}
		return num + 1;
	}

}
