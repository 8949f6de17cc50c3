/*
 * run shows the confirmation text for message 1805 and stores the answer in yes, true only for
 * SWT.OK. It deletes nothing itself; the outcome is left in yes for code that extends run.
 */
package com.beldador.cbesb.ui.variant.editor.actions;

import com.beldador.cbesb.common.i18n.I18N;
import com.beldador.cbesb.ui.util.MsgUtil;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.part.EditorPart;

public class AbstractDeleteAction extends Action {
	public TreeItem treeItem;
	public EditorPart editor;
	protected boolean yes = true;

	public AbstractDeleteAction(EditorPart editor, TreeItem treeItem) {
		this.editor = editor;
		this.treeItem = treeItem;
	}
	
	public void run() {
		
		int open = MsgUtil.confirmMsg(I18N.getString(1805));
		
		if (open == SWT.OK) {
			yes = true;
		} else {
			yes = false;
		}
		
	}

}
