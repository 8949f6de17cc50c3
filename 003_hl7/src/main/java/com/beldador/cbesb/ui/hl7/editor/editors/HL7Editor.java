/*
 * Specializes the variant editor for the hl7 format: it registers itself with the HL7 variant
 * perspective and gives the left panel an HL7Analyze and HL7 tree actions, then uses them to parse
 * the current file.
 */
package com.beldador.cbesb.ui.hl7.editor.editors;

import com.beldador.cbesb.ui.hl7.editor.actions.HL7Analyze;
import com.beldador.cbesb.ui.hl7.editor.actions.HL7TreeNodeActionGroup;
import com.beldador.cbesb.ui.util.PerspectiveUtil;
import com.beldador.cbesb.ui.variant.editor.actions.AbstractAnalyze;
import com.beldador.cbesb.ui.variant.editor.editors.VariantEditor;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;

public class HL7Editor extends VariantEditor {
	private HL7Analyze analyze;

	public HL7Editor() {
		formatType="hl7";
	}

	/**
	 * implement
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		super.init(site, input);
		PerspectiveUtil.addEditor(this, "com.beldador.cbesb.ui.ide.hl7variantperspective");
	}

	/**
	 * implement
	 */
	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		
		// leftPanel exists only after super.createPartControl, and analyze must be set before
		// parsing; getAnalyze returns null until this method has run.
		analyze=new HL7Analyze();
		HL7TreeNodeActionGroup treeNodeActionGroup= new HL7TreeNodeActionGroup(leftPanel,this);		
		leftPanel.setMain_actiongroup(treeNodeActionGroup);

		leftPanel.parseInputFile(analyze,currentFileName);
	}

	@Override
	public AbstractAnalyze getAnalyze() {
		return analyze;
	}

	/**
	 * Switches to the HL7 perspective every time the editor gains focus.
	 */
	public void setFocus() {
		PerspectiveUtil.activeHL7EditorPerspective();
	}

}
