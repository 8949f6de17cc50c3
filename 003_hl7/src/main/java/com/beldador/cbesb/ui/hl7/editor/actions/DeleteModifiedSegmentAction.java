/*
 * Deletes a segment definition from the HL7 variant once the user confirms. Its path is built from
 * the analyzer's segment folder, and the panels are reset if the segment is the one open. The file
 * is then deleted, the item removed through removeSegItem, and the project refreshed so the
 * workspace sees the change.
 */
package com.beldador.cbesb.ui.hl7.editor.actions;

import com.beldador.cbesb.common.i18n.Message;
import com.beldador.cbesb.ui.util.ProjectUtil;
import com.beldador.cbesb.ui.variant.editor.actions.AbstractAnalyze;
import com.beldador.cbesb.ui.variant.editor.editors.DownPanel;
import com.beldador.cbesb.ui.variant.editor.editors.RightPanel;
import com.beldador.cbesb.ui.variant.editor.editors.VariantEditor;

import java.io.File;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;

public class DeleteModifiedSegmentAction extends Action {

	
	public StackLayout layout;
	
	public Group group;
	
	public VariantEditor editor;
	
	public TreeItem treeItem;
	
	public AbstractAnalyze analyzeLeft;
	
	public DeleteModifiedSegmentAction(VariantEditor e, TreeItem item)
	{
		super();
		this.setText(new Message(1806).getMessage());
		
		editor = e;
		group = editor.getMidGroup();
		// This throws ClassCastException unless the middle group's layout is a StackLayout.
		layout = (StackLayout) group.getLayout();
		
		analyzeLeft = editor.getAnalyze();
		
		treeItem = item;
	}

	
	public void run()
	{
		MessageBox dlg = new MessageBox(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.YES | SWT.NO
				| SWT.ICON_QUESTION);
		// The confirmation text is message 1805, the same one the message delete uses.
		dlg.setMessage(new Message(1805).getMessage());
		int open = dlg.open();
		// Any answer except SWT.NO goes on to delete the segment.
		switch (open) {
		case SWT.NO:
			break;
		default:
			String cur_name = treeItem.getText();
			
			// Example: seg_path "/v/X/segments" and item "B.mdl" give "/v/X/segments/B.mdl". The
			// text is read before removeSegItem gets the item.
			String filename = analyzeLeft.seg_path + File.separator + treeItem.getText();

			// The comparison uses the item text against getBasefilename, so only an exact name
			// match clears the panels.
			if( cur_name.equals( editor.getBasefilename() ) )
			{
				// The deleted segment is the one being shown: clear the lower panel
				DownPanel downpanel = editor.getDownPanel();
				downpanel.stackLayout_main.topControl = downpanel.composite_Null;

				// Reset the right panel
				RightPanel rightpanel = editor.getRightPanel();
				rightpanel.stackLayout.topControl = rightpanel.composite_Null;
				editor.tobesavedfile = null; // a later save must not write the deleted file again
				
				downpanel.composite_main.layout();
				
				editor.getMidGroup().layout();

			}			
			
			deleteFile(filename);			
			
			analyzeLeft.removeSegItem(treeItem);
			
			// The refresh lets Eclipse resources notice the file deleted through java.io.File.
			ProjectUtil.refreshProject(editor.getProjectName());
			break;
		}
		
	}
	
	public void deleteFile(String filename)
	{
		File file = new File(filename);
		
		// A missing file makes delete return false without an exception.
		file.delete();
	}
}
