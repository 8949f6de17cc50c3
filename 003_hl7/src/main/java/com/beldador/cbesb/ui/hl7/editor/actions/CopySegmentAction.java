/*
 * Context-menu action that sets up a copy of an HL7 segment. It labels itself and builds a
 * VariantNewWizard for the HL7 editor, with the selected tree item set as clipboard content.
 */
package com.beldador.cbesb.ui.hl7.editor.actions;

import com.beldador.cbesb.common.i18n.I18N;
import com.beldador.cbesb.ui.hl7.editor.editors.HL7Editor;
import com.beldador.cbesb.ui.hl7.wizards.VariantNewWizard;
import com.beldador.cbesb.ui.variant.editor.actions.AbstractCopyAction;

import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.part.EditorPart;

public class CopySegmentAction extends AbstractCopyAction {

	public CopySegmentAction(EditorPart editor, TreeItem item, int nodetype)
	{
		super(editor, item, nodetype);
		this.setText(I18N.getString(1593));
		
		// It differs from the message copy only in its strings and the first flag, which is false.
		// The editor must be an HL7Editor or the cast throws.
		wizard = new VariantNewWizard((HL7Editor)editor, I18N.getString(1802) , I18N.getString(1802) , I18N.getString(1594),"hl7", false, true, path);
		((VariantNewWizard)wizard).setClipboard(treeItem);
		
	}
	
}
