/*
 * Menu action that inserts a group into the variant format tree. run looks at the wrapper of the
 * first selected tree item and calls the editor's insert-group-child action when enableGroupChild
 * allows it, otherwise the insert-group-sibling action. The stored item is not used by run.
 */
package com.beldador.cbesb.ui.variant.editor.actions;

import com.beldador.cbesb.ui.baseformat.editor.utils.FormatUtil;
import com.beldador.cbesb.ui.variant.editor.editors.VariantEditor;
import com.beldador.cbesb.ui.variant.editor.item.wrapper.AbstractVariantItemWrapper;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.TreeItem;

public class GroupAction  extends Action{

	public GroupAction(VariantEditor editor, String text) {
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
		// Needs a non-empty selection whose first item carries an AbstractVariantItemWrapper as
		// its data.
		AbstractVariantItemWrapper wrapper = (AbstractVariantItemWrapper) editor.getDownPanel().getFormatTree().getSelection()[0].getData();
		if (wrapper.enableGroupChild()){
			editor.getTreeAction(FormatUtil.INSERT_GROUP_CHILD).run();
		}
		else{
			editor.getTreeAction(FormatUtil.INSERT_GROUP_SIBLING).run();
		}
	}	
}
