/*
 * Menu action that opens the new-segment wizard for the HL7 editor. Each run creates a
 * VariantNewWizard with segment strings and shows it in a WizardDialog over the active workbench
 * shell.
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

public class CreateHL7SegmentAction extends Action {

	public EditorPart editor; 
	
	protected VariantNewWizard wizard;

	public CreateHL7SegmentAction(EditorPart editor)
	{
		this.editor = editor;

		this.setText(new Message(1802).getMessage());
	}

	public void run() {		
		Shell shell = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getShell();
		
		// The first flag is false, as in CopySegmentAction, which separates segments from
		// messages. The cast requires an HL7Editor.
		wizard = new VariantNewWizard((HL7Editor)editor, "New Segment" , "New Segment","Create a new segment.", "hl7", false, false, "");

		WizardDialog dialog = new WizardDialog(shell, wizard);
		
		// The dialog is modal, so run returns only after the wizard is finished or cancelled.
		dialog.open();
	}

}
