/*
 * Menu action that opens the new-segment wizard for an X12 editor. The constructor only stores the
 * editor and sets the label. Each run builds a fresh VariantNewWizard with the first flag false,
 * the second false and an empty path, unlike CreateX12MessageAction, which passes true first.
 */
package com.beldador.cbesb.ui.variant.editor.actions;

import com.beldador.cbesb.common.i18n.I18N;
import com.beldador.cbesb.common.i18n.Message;
import com.beldador.cbesb.ui.variant.editor.editors.X12Editor;
import com.beldador.cbesb.ui.variant.wizards.VariantNewWizard;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;

public class CreateX12SegmentAction extends Action{
	
	public EditorPart editor;
	protected VariantNewWizard wizard;
	
	public CreateX12SegmentAction(EditorPart editor) {
		this.editor = editor;
		this.setText(new Message(1802).getMessage());
	}
	
	/**
	 * Uses the active workbench window's shell as the dialog's parent; the editor must be an
	 * X12Editor or the cast throws here.
	 */
	@Override
	public void run(){
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		
		wizard = new VariantNewWizard((X12Editor)editor,I18N.getString(1802),
				I18N.getString(1802),I18N.getString(1594),"x12",false,false,"");
		WizardDialog dialog = new WizardDialog(shell,wizard);
		dialog.open();
	}
	
}
