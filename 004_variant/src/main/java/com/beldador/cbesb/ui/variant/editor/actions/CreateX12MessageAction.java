/*
 * Menu action that opens the new-message wizard for an X12 editor. The constructor only stores the
 * editor and sets the label. run builds a fresh VariantNewWizard each time, with the first flag
 * true, the second false and an empty path, so no wizard state carries over between runs.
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

public class CreateX12MessageAction extends Action {
	
    public EditorPart editor;
	protected VariantNewWizard wizard;
	
	public CreateX12MessageAction(EditorPart editor) {
		this.editor = editor;
		this.setText(new Message(1801).getMessage());
	}
	
	/**
	 * Uses the active workbench window's shell as the dialog's parent; the cast fails if the
	 * stored editor is not an X12Editor.
	 */
	public void run() {
		
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		
		wizard = new VariantNewWizard((X12Editor)editor,I18N.getString(1801),
				I18N.getString(1801),I18N.getString(1592),"x12",true,false,"");
		WizardDialog dialog = new WizardDialog(shell,wizard);
		dialog.open();
	}
}
