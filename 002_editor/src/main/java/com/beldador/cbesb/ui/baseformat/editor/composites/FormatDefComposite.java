/*
 * Switches one panel between three child composites with a StackLayout, based on the kind of
 * format definition an element has, and rebuilds a definition from whichever panel is showing.
 * modelToControl picks the panel from the model's type, and ControlToModel reads it back from
 * stackLayout.topControl, so the current top control is the only record of the chosen kind. The
 * fixed and leaf panels hide the whole composite and remove it from the parent grid. Only the
 * variable panel is visible and supplies data. setWrapper passes the same wrapper to all three
 * children.
 */
package com.beldador.cbesb.ui.baseformat.editor.composites;

import com.beldador.cbesb.common.mdl.IFixedFormatDefinition;
import com.beldador.cbesb.common.mdl.IFormatDefinition;
import com.beldador.cbesb.common.mdl.IVariableFormatDefinition;
import com.beldador.cbesb.common.mdl.PropertyNameConstants;
import com.beldador.cbesb.common.mdl.impl.FixedFormatDefinitionImpl;
import com.beldador.cbesb.common.mdl.impl.VariableFormatDefinitionImpl;
import com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.AbstractItemWrapper;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;

public class FormatDefComposite extends AbstractComposite {

	private VariableFormatDefComposite variable;
	private EmptyFormatDefComposite fixed;
	private EmptyFormatDefComposite leaf;
	

	/**
	 * Only topControl is drawn; the other two children stay created but hidden, so switching never
	 * rebuilds widgets.
	 */
	final StackLayout stackLayout = new StackLayout();
	

	public FormatDefComposite(AbstractComposite parent, int style) {
		super(parent, style);
		setLayout(stackLayout);
		
		fixed = new EmptyFormatDefComposite(this, SWT.NONE);
		leaf = new EmptyFormatDefComposite(this, SWT.NONE);
		variable = new VariableFormatDefComposite(this, SWT.NONE);
		
		//just need to init the top control
		stackLayout.topControl = variable;
	}

	public EmptyFormatDefComposite getFixed() {
		return fixed;
	}

	public VariableFormatDefComposite getVariable() {
		return variable;
	}

	public EmptyFormatDefComposite getLeaf() {
		return leaf;
	}

	/**
	 * Marking the GridData excluded and hiding the composite makes the parent grid give it no
	 * space. The exclusion only takes effect at the next layout pass, so the parent's layout()
	 * call is what actually reclaims the space.
	 */
	public void showFixed() {
		if (getLayoutData() instanceof GridData) {
			((GridData) getLayoutData()).exclude = true;
		}
		
		stackLayout.topControl = getFixed();
		setVisible(false);
		layout();
		getParent().layout();
	}

	public void showVariable() {
		if (getLayoutData() instanceof GridData) {
			((GridData) getLayoutData()).exclude = false;
		}

		stackLayout.topControl = getVariable();
		setVisible(true);
		layout();
		getParent().layout();
	}

	public void showLeaf() {
		if (getLayoutData() instanceof GridData) {
			((GridData) getLayoutData()).exclude = true;
		}

		stackLayout.topControl = getLeaf();
		setVisible(false);
		layout();
		getParent().layout();
	}
	
	/**
	 * A variable definition is loaded into its panel before that panel is shown. Any other value
	 * that is not fixed, including null, falls through to the leaf panel.
	 */
	public void modelToControl(IFormatDefinition formatDef) {
		if (formatDef instanceof IFixedFormatDefinition) {			
			showFixed();
		} else if (formatDef instanceof IVariableFormatDefinition) {			
			variable.modelToControl((IVariableFormatDefinition) formatDef);
			showVariable();
		} else {
			showLeaf();
		}
	}
	
	/**
	 * Fixed yields a new empty FixedFormatDefinitionImpl. Variable yields a new definition filled
	 * by the variable panel, with errors added to errorMap. Leaf yields null.
	 */
	public IFormatDefinition ControlToModel(HashMap<String, String> errorMap) {						
		if (stackLayout.topControl == getFixed()) {												
			return new FixedFormatDefinitionImpl();
		} else if (stackLayout.topControl == getVariable()) {					
			IVariableFormatDefinition formatDef = new VariableFormatDefinitionImpl();
			variable.controlToModel(formatDef, errorMap);
			return formatDef;
		} else {
			return null;
		}		
	}
	
	
	/**
	 * Returns null when the name's prefix belongs to a panel that is not on top, or when the name
	 * matches neither prefix.
	 */
	public Control getControl(String name) {
		if (name.startsWith(PropertyNameConstants.FORMATDEF_FIXED)){
			if (stackLayout.topControl == getFixed()) {
				return getFixed().getControl(name);
			}else {
				return null;
			}			
		}else if(name.startsWith(PropertyNameConstants.FORMATDEF_VARIABLE)){
			if (stackLayout.topControl == getVariable()) {
				return getVariable().getControl(name);
			}else{
				return null;
			} 			
		}
		return null;
	}

	@Override
	public void setWrapper(AbstractItemWrapper wrapper) {
		super.setWrapper(wrapper);
		getVariable().setWrapper(wrapper);
		getFixed().setWrapper(wrapper);
		getLeaf().setWrapper(wrapper);
	}
	
	

}
