/*
 * Menu action that inserts a reference into the variant format tree. run asks the first selected
 * item's wrapper whether segment children are enabled, then calls the editor's
 * insert-reference-child action if so, otherwise the sibling variant. The stored item is not read
 * by run.
 */
package com.beldador.cbesb.ui.variant.editor.actions;

import com.beldador.cbesb.ui.baseformat.editor.utils.FormatUtil;
import com.beldador.cbesb.ui.variant.editor.editors.VariantEditor;
import com.beldador.cbesb.ui.variant.editor.item.wrapper.AbstractVariantItemWrapper;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.TreeItem;

public class ReferenceAction extends Action{

	public ReferenceAction(VariantEditor editor, String text) {
		super(text);
		this.editor = editor;
	}
	VariantEditor editor;
	public TreeItem item=null;
	public TreeItem getItem() {
		return item;
	}
	public void setItem(TreeItem item) {
		this.item = item;
	}	
	public void run(){
		// Assumes a non-empty selection whose first item holds an AbstractVariantItemWrapper.
		AbstractVariantItemWrapper wrapper = (AbstractVariantItemWrapper) editor.getDownPanel().getFormatTree().getSelection()[0].getData();
		if (wrapper.enableSegmentChild()){
			editor.getTreeAction(FormatUtil.INSERT_REF_CHILD).run();
		}
		else{
			editor.getTreeAction(FormatUtil.INSERT_REF_SIBLING).run();
		}
	}
}
