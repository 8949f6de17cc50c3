/*
 * Context-menu action that sets up a copy of an HL7 message. It labels itself with a localized
 * string and builds a VariantNewWizard for the HL7 editor, handing it the selected tree item as
 * clipboard content.
 */
package com.beldador.cbesb.ui.hl7.editor.actions;

import com.beldador.cbesb.common.i18n.I18N;
import com.beldador.cbesb.ui.hl7.editor.editors.HL7Editor;
import com.beldador.cbesb.ui.hl7.wizards.VariantNewWizard;
import com.beldador.cbesb.ui.variant.editor.actions.AbstractCopyAction;

import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.part.EditorPart;

public class CopyMessageAction extends AbstractCopyAction {

	public CopyMessageAction(EditorPart editor, TreeItem item, int nodetype)
	{
		super(editor, item, nodetype);
		this.setText(I18N.getString(1591));
		
		// The wizard is built in the constructor from the inherited path and treeItem. The cast
		// throws ClassCastException unless the editor is an HL7Editor. The first flag is true here
		// and false in the segment copy.
		wizard = new VariantNewWizard((HL7Editor)editor, I18N.getString(1801) , I18N.getString(1801) , I18N.getString(1592),"hl7", true, true, path);
		((VariantNewWizard)wizard).setClipboard(treeItem);
		
	}
	
}
