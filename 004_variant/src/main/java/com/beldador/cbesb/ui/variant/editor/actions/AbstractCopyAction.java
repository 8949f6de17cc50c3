/*
 * Base for actions that copy a tree node through a wizard. The constructor works out the node's
 * path with PathRetrieval, so the editor must be a VariantEditor or the cast throws. Subclasses
 * must assign wizard before run, which opens it in a WizardDialog on the active workbench window's
 * shell.
 */
package com.beldador.cbesb.ui.variant.editor.actions;

import com.beldador.cbesb.ui.variant.editor.editors.VariantEditor;
import com.beldador.cbesb.ui.variant.utils.PathRetrieval;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;

public abstract class AbstractCopyAction extends Action {
	public EditorPart editor;
	public TreeItem treeItem;
	public int nodetype = 0;
	public String path = "";
	protected Wizard wizard;

	public AbstractCopyAction(EditorPart editor, TreeItem treeItem, int nodeType) {
		this.editor = editor;
		this.treeItem = treeItem;
		this.nodetype = nodeType;
		this.path = PathRetrieval.receivePath((VariantEditor) editor, treeItem, nodetype);
	}
	
	public void run() {

		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		
		WizardDialog dialog = new WizardDialog(shell, wizard);
		dialog.open();
	}
}
