/*
 * Menu action that opens the new-message wizard for the HL7 editor. The constructor stores the
 * editor and sets a localized label, and each run builds a fresh VariantNewWizard and shows it in
 * a modal WizardDialog.
 */
package com.beldador.cbesb.ui.hl7.editor.actions;

import com.beldador.cbesb.common.i18n.Message;
import com.beldador.cbesb.ui.hl7.editor.editors.HL7Editor;
import com.beldador.cbesb.ui.hl7.wizards.VariantNewWizard;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;

public class CreateHL7MessageAction extends Action {

	public EditorPart editor; 
	
	protected VariantNewWizard wizard;

	public CreateHL7MessageAction(EditorPart editor)
	{
		this.editor = editor;

		// The label comes from message 1801, the same string CopyMessageAction uses as its wizard
		// title.
		this.setText(new Message(1801).getMessage());
	}

	public void run() {		
		Shell shell = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getShell();
		
		// A new wizard is built on every run, so no page state carries over between dialogs. The
		// empty path and false second flag are where this differs from the copy actions.
		wizard = new VariantNewWizard((HL7Editor)editor, "New Message" , "New Message" , "Create a new message.","hl7", true, false, "");

		WizardDialog dialog = new WizardDialog(shell, wizard);
		
		// open blocks until the dialog closes, and its return code is not used.
		dialog.open();
	}

}
