/*
 * Editor action for copying a message. The constructor builds a VariantNewWizard with the first
 * flag true, as CreateX12MessageAction does, plus the second flag true and the inherited path,
 * then gives it treeItem as its clipboard. The editor must be an X12Editor.
 */
package com.beldador.cbesb.ui.variant.editor.actions;

import com.beldador.cbesb.ui.variant.editor.editors.X12Editor;
import com.beldador.cbesb.ui.variant.wizards.VariantNewWizard;

import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.part.EditorPart;

public class CopyMessageAction extends AbstractCopyAction {

	public CopyMessageAction(EditorPart editor, TreeItem item,int nodetype) {
		super(editor, item, nodetype);
		this.setText("Copy as a new message");
		wizard = new VariantNewWizard((X12Editor)editor,"New Message","New Message","Create a new message.","x12",true,true,path);
		((VariantNewWizard)wizard).setClipboard(treeItem);
	}
}
