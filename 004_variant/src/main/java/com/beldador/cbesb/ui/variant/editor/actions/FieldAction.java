/*
 * Menu action that inserts a field element into the variant format tree, choosing child or sibling
 * insertion from the selected node. run reads the wrapper of the first selected tree item. When
 * that wrapper allows field children, run calls the editor's insert-child action, otherwise its
 * insert-sibling action. setItem stores item, but run does not read it.
 */
package com.beldador.cbesb.ui.variant.editor.actions;

import com.beldador.cbesb.ui.baseformat.editor.utils.FormatUtil;
import com.beldador.cbesb.ui.variant.editor.editors.VariantEditor;
import com.beldador.cbesb.ui.variant.editor.item.wrapper.AbstractVariantItemWrapper;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.TreeItem;

public class FieldAction extends Action {

	public FieldAction(VariantEditor editor, String text) {
		super(text);
		this.editor = editor;
	}

	VariantEditor editor;
	public TreeItem item = null;

	public TreeItem getItem() {
		return item;
	}

	public void setItem(TreeItem item) {
		this.item = item;
	}

	public void run() {
		// Needs at least one selected item whose data is an AbstractVariantItemWrapper; with an
		// empty selection, indexing the selection array throws.
		AbstractVariantItemWrapper wrapper = (AbstractVariantItemWrapper) editor.getDownPanel().getFormatTree().getSelection()[0]
				.getData();
		if (wrapper.enableFieldChild()){
			editor.getTreeAction(FormatUtil.INSERT_ELEMENT_CHILD).run();
		}
		else{
			editor.getTreeAction(FormatUtil.INSERT_ELEMENT_SIBLING).run();
		}
	}

}
