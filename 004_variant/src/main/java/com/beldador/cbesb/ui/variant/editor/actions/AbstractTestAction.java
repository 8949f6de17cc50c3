/*
 * An action with the given label whose run does nothing; tree, element and editor are not set by
 * the constructor and stay null until assigned.
 */
package com.beldador.cbesb.ui.variant.editor.actions;

import com.beldador.cbesb.ui.variant.editor.editors.VariantEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class AbstractTestAction extends Action {
	public Tree tree;
	public TreeItem element;
	public VariantEditor editor;
	
	public AbstractTestAction(VariantEditor editor, String text) {
		super(text);
	}

	public void run() {
	}

}
