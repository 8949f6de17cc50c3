/*
 * Segment counterpart of the modified-message delete. It confirms, then deletes the file under the
 * Analyze panel's segment folder named by the tree item, and blanks the down and right panels when
 * that file is the editor's base file. It then removes the item from the tree and refreshes the
 * project. The constructor caches the X12Editor's middle group, its StackLayout and the Analyze
 * panel.
 */
package com.beldador.cbesb.ui.variant.editor.actions;

import com.beldador.cbesb.common.i18n.I18N;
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
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.part.EditorPart;

public class DeleteModifiedSegmentAction extends Action {

	public DeleteModifiedSegmentAction(EditorPart editor, TreeItem item) {
		setText(new Message(1806).getMessage());
		this.editor=editor;
		group=((X12Editor)editor).getMidGroup();
		layout=(StackLayout)group.getLayout();
		analyzeLeft=(Analyze)((X12Editor)editor).getAnalyze();
		treeItem=item;
	}

	public Group group;
	public StackLayout layout;
	public EditorPart editor;
	public TreeItem treeItem;
	public Analyze analyzeLeft;
	public void run() {
		// Only SWT.CANCEL aborts; every other result of confirmDialog goes on to the deletion.
		int open=MsgUtil.confirmDialog(I18N.getString(1805),"");
		switch (open) {
		case SWT.CANCEL:
		return;
	}
	String cur_name = treeItem.getText();
	// The file path is seg_path, the platform separator and the item text; for example, folder s
	// and item a give s/a.
	String filename = analyzeLeft.seg_path + File.separator
			+ treeItem.getText();
	if (cur_name.equals(((X12Editor)editor).getBasefilename())) {
		DownPanel downpanel = ((X12Editor)editor).getDownPanel();
        downpanel.stackLayout_main.topControl = downpanel.composite_Null;
		RightPanel rightpanel = ((X12Editor)editor).getRightPanel();
		rightpanel.stackLayout.topControl=rightpanel.composite_Null;
		((X12Editor)editor).tobesavedfile = null; // a later save must not write the deleted file again
		downpanel.composite_main.layout();
		((X12Editor)editor).getMidGroup().layout();
	}
	File f = new File(filename);
	// A file that cannot be deleted is reported, and the tree item stays.
	boolean status = f.delete();	
	if (!status) {
		MsgUtil.warningMsg("The '" + f.getAbsolutePath() + "' cannot be deleted");
		return;
	}
	analyzeLeft.removeSegItem(treeItem);
	ProjectUtil.refreshProject( ((X12Editor)editor).getProjectName());
	}

}
