/*
 * Creates the format tree on the right of the variant editor, makes it the top control of the
 * given StackLayout so it is the visible one, and registers it with the editor. An empty
 * composite, composite_Null, is created as a second child of the same parent.
 */
package com.beldador.cbesb.ui.variant.editor.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

public class RightPanel {
	public Tree mdlTree = null;

	public VariantEditor editor = null;

	public StackLayout stackLayout = null;
	
	public Composite composite_Null;

	public RightPanel(Composite parent, VariantEditor editor, StackLayout stackLayout, String title) {
		this.mdlTree = new Tree(parent,SWT.MULTI|SWT.BORDER);
		this.editor = editor;
		this.stackLayout = stackLayout;
		this.stackLayout.topControl = mdlTree;
		this.editor.setFormatTree(mdlTree);
		composite_Null = new Composite(parent, SWT.NONE);
	}


}
