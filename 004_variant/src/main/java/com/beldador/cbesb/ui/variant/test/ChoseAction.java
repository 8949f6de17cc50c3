/*
 * Menu action that opens a wizard for the test editor's current ESB file and format type.
 */
package com.beldador.cbesb.ui.variant.test;

import com.beldador.cbesb.ui.variant.utils.VariantUtil;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class ChoseAction extends Action {
	Tree treeResult;
	TreeItem element;
	VariantTestEditor editor;
	MessageBox msg;
	
	public ChoseAction(VariantTestEditor editor,String text) {
		super(text);
		this.editor = editor;
		// The editor's result tree is read once here, so a tree replaced later is not seen.
		treeResult = editor.treeResult;
	}

	@Override
	public void run() {
		// open a wizard
		VariantUtil.openWizard(editor.getEsbFileName(),editor.getFormatType());
	}
	
	

}
