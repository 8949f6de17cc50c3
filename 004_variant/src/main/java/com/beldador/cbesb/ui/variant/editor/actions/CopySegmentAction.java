/*
 * Segment counterpart of CopyMessageAction. The wizard is built once in the constructor with the
 * first flag false, as in CreateX12SegmentAction, plus the second flag true and the inherited
 * path, and it receives treeItem as its clipboard. The label and titles come from I18N by number,
 * and the editor must be an X12Editor or the cast throws.
 */
package com.beldador.cbesb.ui.variant.editor.actions;

import com.beldador.cbesb.common.i18n.I18N;
import com.beldador.cbesb.ui.variant.editor.editors.X12Editor;
import com.beldador.cbesb.ui.variant.wizards.VariantNewWizard;

import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.part.EditorPart;

public class CopySegmentAction extends AbstractCopyAction {

	public CopySegmentAction(EditorPart editor, TreeItem item,int nodetype) {
		super(editor, item, nodetype);
		this.setText(I18N.getString(1593));
		wizard = new VariantNewWizard((X12Editor)editor,I18N.getString(1802),
				I18N.getString(1802),I18N.getString(1594),"x12",false,true,path);
		((VariantNewWizard)wizard).setClipboard(treeItem);
	}
}
