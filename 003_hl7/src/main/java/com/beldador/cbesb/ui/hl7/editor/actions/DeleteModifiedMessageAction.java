/*
 * Deletes a message definition from the HL7 variant once the user confirms. The file under the
 * analyzer's message folder is removed from disk. If that message is open, the lower and right
 * panels are cleared. The tree item is then dropped and the workspace project refreshed. All state
 * comes from the editor and tree item captured in the constructor.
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

public class DeleteModifiedMessageAction extends Action {
	
	public StackLayout layout;
	
	public Group group;
	
	public VariantEditor editor;
	
	public TreeItem treeItem;
	
	public AbstractAnalyze analyzeLeft;
	
	public DeleteModifiedMessageAction(VariantEditor e, TreeItem item)
	{
		super();
		this.setText(new Message(1804).getMessage());
		
		editor = e;
		group = editor.getMidGroup();
		// This cast throws ClassCastException if the middle group does not use a StackLayout.
		layout = (StackLayout) group.getLayout();
		
		analyzeLeft = editor.getAnalyze();
		
		treeItem = item;
	}

	
	public void run()
	{
		MessageBox dlg = new MessageBox(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.YES | SWT.NO
				| SWT.ICON_QUESTION);
		dlg.setMessage(new Message(1805).getMessage());
		int open = dlg.open();
		// Only SWT.NO cancels; any other return value from the dialog goes on to delete.
		switch (open) {
		case SWT.NO:
			break;
		default:
			String cur_name = treeItem.getText();
			
			// Example: mes_path "/v/X/messages" and item text "A.mdl" give "/v/X/messages/A.mdl".
			// The name and path are read before the item is passed to removeMesItem.
			String filename = analyzeLeft.mes_path + File.separator + treeItem.getText();

			// The panels are reset only when the deleted name equals the editor's base file name,
			// so the views stop showing content whose file is gone.
			if( cur_name.equals( editor.getBasefilename() ) )
			{
				// The deleted message is the one being shown: clear the lower panel
				DownPanel downpanel = editor.getDownPanel();
				downpanel.stackLayout_main.topControl = downpanel.composite_Null;

				// Reset the right panel
				RightPanel rightpanel = editor.getRightPanel();
				rightpanel.stackLayout.topControl = rightpanel.composite_Null;
				editor.tobesavedfile = null; // a later save must not write the deleted file again
				
				// The stack layouts only change topControl; relaying out the composites makes the
				// swap visible.
				downpanel.composite_main.layout();
				
				editor.getMidGroup().layout();

			}

			deleteFile(filename);						
			
			analyzeLeft.removeMesItem(treeItem);
			
			// The refresh is needed because the file was removed with java.io.File, outside the
			// workspace resource API.
			ProjectUtil.refreshProject(editor.getProjectName());
			break;
		}
		
	}
	
	public void deleteFile(String filename)
	{
		File file = new File(filename);
		
		// File.delete returns false rather than throwing when the file does not exist.
		file.delete();
	}
}
