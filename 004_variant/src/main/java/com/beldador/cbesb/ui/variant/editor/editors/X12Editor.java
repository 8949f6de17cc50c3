/*
 * Variant editor for the x12 format. It tags itself with that format type and registers with and
 * activates the matching perspective. After the base controls are built, it installs the tree
 * action group and parses the current file through its own Analyze instance.
 */
package com.beldador.cbesb.ui.variant.editor.editors;

import com.beldador.cbesb.ui.util.PerspectiveUtil;
import com.beldador.cbesb.ui.variant.editor.actions.AbstractAnalyze;
import com.beldador.cbesb.ui.variant.editor.actions.Analyze;
import com.beldador.cbesb.ui.variant.editor.actions.TreeNodeActionGroup;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;

public class X12Editor extends VariantEditor {
	public X12Editor() {
		super();
		formatType="x12";
	}

	static public String VCXFILE = null;

	private Analyze analyze = new Analyze();

	@Override
	public void setFocus() {
		PerspectiveUtil.activeX12EditorPerspective();
	}

	@Override
	public void init(IEditorSite site,
			IEditorInput input)
			throws PartInitException {
		super.init(site, input);
		PerspectiveUtil.addEditor(this, "com.beldador.cbesb.ui.ide.x12variantperspective");

	}

	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		TreeNodeActionGroup treeNodeActionGroup = new TreeNodeActionGroup(
				leftPanel, this);
		leftPanel.setMain_actiongroup(treeNodeActionGroup);
		// Parsing runs through the analyze field, so getAnalyze hands later callers the same
		// instance that parsed this file.
		leftPanel.parseInputFile(analyze, currentFileName);
	}
	
	public AbstractAnalyze getAnalyze() {
		return analyze;
	}
}
