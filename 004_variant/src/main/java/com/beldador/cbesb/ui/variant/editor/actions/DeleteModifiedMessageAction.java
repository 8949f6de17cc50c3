/*
 * Context-menu action that removes a modified message from an X12 editor. After a Yes/No
 * confirmation it deletes the file named by the tree item inside the Analyze panel's message
 * folder. If that file is the one currently shown, it blanks the detail panels; it then removes
 * the item from the tree and refreshes the project. The constructor casts the editor to X12Editor
 * and caches its middle group, that group's StackLayout and the Analyze panel, so it must be given
 * an X12Editor whose middle group uses a StackLayout.
 */
package com.beldador.cbesb.ui.variant.editor.actions;

import com.beldador.cbesb.common.i18n.Message;
import com.beldador.cbesb.ui.util.MsgUtil;
import com.beldador.cbesb.ui.util.ProjectUtil;
import com.beldador.cbesb.ui.variant.editor.editors.DownPanel;
import com.beldador.cbesb.ui.variant.editor.editors.RightPanel;
import com.beldador.cbesb.ui.variant.editor.editors.X12Editor;

import java.io.File;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;

public class DeleteModifiedMessageAction extends Action {
	public DeleteModifiedMessageAction(EditorPart editor, TreeItem item) {
		setText(new Message(1804).getMessage());
		this.editor=editor;
		group=((X12Editor)editor).getMidGroup();
		layout=(StackLayout)group.getLayout();
		analyzeLeft=(Analyze)((X12Editor)editor).getAnalyze();
		treeItem=item;
	}
	public Group group;
	public StackLayout layout;
	public TreeItem treeItem;
	public EditorPart editor;
	public Analyze analyzeLeft;
	public void run() {
		MessageBox dlg=new MessageBox(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),SWT.ICON_QUESTION|SWT.YES|SWT.NO);
		dlg.setMessage(new Message(1805).getMessage());
		int open = dlg.open();
		switch (open) {
		case SWT.NO:
		return;
		}
		String cur_name = treeItem.getText();
		String filename = analyzeLeft.mes_path + File.separator
			+ treeItem.getText();
		// When the deleted message is the editor's base file, both panels switch their stack
		// layouts to the empty composite and lay out again, so its content is no longer shown.
		if (cur_name.equals(((X12Editor)editor).getBasefilename())) {
			DownPanel downpanel = ((X12Editor)editor).getDownPanel();
			downpanel.stackLayout_main.topControl = downpanel.composite_Null;
			RightPanel rightpanel = ((X12Editor)editor).getRightPanel();
			rightpanel.stackLayout.topControl=rightpanel.composite_Null;
			((X12Editor)editor).tobesavedfile = null; // a later save must not write the deleted file again
			downpanel.composite_main.layout();
			((X12Editor)editor).getMidGroup().layout();
		}
		if (!deleteFile(filename)) {
			MsgUtil.warningMsg("The '" + new File(filename).getAbsolutePath() + "' cannot be deleted");
			return;
		}
		analyzeLeft.removeMesItem(treeItem);
		ProjectUtil.refreshProject( ((X12Editor)editor).getProjectName());
	}

	/**
	 * Returns the result of File.delete; run reports a file that was not removed and keeps its
	 * tree item.
	 */
	public boolean deleteFile(String filename) {
		File f = new File(filename);
		boolean status = f.delete();
		return status;
	}

}
