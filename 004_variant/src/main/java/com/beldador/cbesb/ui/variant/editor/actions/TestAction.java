/*
 * Opens the test editor for the variant being edited, saving first when there are unsaved changes.
 * If the editor reports a change, the user confirms, the down panel stores the last edited item,
 * the model is written to the current file and the modified flag is cleared. Cancel, a failed item
 * save or an empty file name each stop run before the test editor opens.
 */
package com.beldador.cbesb.ui.variant.editor.actions;

import com.beldador.cbesb.common.i18n.I18N;
import com.beldador.cbesb.ui.util.MsgUtil;
import com.beldador.cbesb.ui.variant.editor.editors.VariantEditor;
import com.beldador.cbesb.ui.variant.utils.VariantUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class TestAction extends AbstractTestAction {
	public Tree tree;
	TreeItem element;
	public VariantEditor editor;

	public TestAction(VariantEditor editor, String text) {
		super( editor, text);
		tree = editor.formatTree;
		this.editor = editor;
	}

	@Override
	public void run() {
		if (editor.isChange()) {
			int answer =MsgUtil.confirmDialog(I18N
					.getString(1399),I18N
					.getString(1398));
			if (answer == SWT.CANCEL)
				return;
			// The panel's pending item is stored before doSave, so the file is written only after
			// the last edit has been accepted.
			if (!editor.getDownPanel().saveItem(
					editor.getLastItem()))
				return;
			String fileName = editor.getCurrentFileName();
			if (fileName.equals("")) {
				return;
			} 
			editor.doSave(null);
			editor.editorModified(false);
		}
		VariantUtil.openTestEditor(editor);
	}
}
