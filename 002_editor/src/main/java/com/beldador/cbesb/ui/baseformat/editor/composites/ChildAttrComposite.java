/*
 * Shows the child-attribute editor for either a fixed or a variable format by stacking both
 * sub-composites and raising one of them. modelToControl picks the page from the runtime type of
 * the attributes it is given. controlToModel then reads back from whichever page is on top, so the
 * stack's top control is shared state and a read must follow a load of the matching kind. Control
 * lookups go to the visible page, and wrapper changes are pushed down to both pages.
 */
package com.beldador.cbesb.ui.baseformat.editor.composites;

import com.beldador.cbesb.common.mdl.IFixedChildAttributes;
import com.beldador.cbesb.common.mdl.IFormatChildAttributes;
import com.beldador.cbesb.common.mdl.IFormatDefinition;
import com.beldador.cbesb.common.mdl.IVariableChildAttributes;
import com.beldador.cbesb.common.mdl.IVariableFormatDefinition;
import com.beldador.cbesb.common.mdl.PropertyNameConstants;
import com.beldador.cbesb.common.mdl.impl.FixedChildAttributesImpl;
import com.beldador.cbesb.common.mdl.impl.VariableChildAttributesImpl;
import com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.AbstractItemWrapper;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Control;

public class ChildAttrComposite extends AbstractComposite {

	private VariableChildAttrComposite variable;
	private FixedChildAttrComposite fixed;
	/**
	 * Holds both pages but only topControl is visible; the other methods also test topControl to
	 * tell which kind of attributes is being edited.
	 */
	final StackLayout stackLayout = new StackLayout();

	/**
	 * Create the composite.
	 * 
	 * @param parent
	 * @param style
	 */
	public ChildAttrComposite(AbstractComposite parent, int style) {
		super(parent, style);

		setLayout(stackLayout);
		fixed = new FixedChildAttrComposite(this, SWT.NONE);
		variable = new VariableChildAttrComposite(this, SWT.NONE);
		// set the topControl to variableAttrComposite initially
		stackLayout.topControl = variable;
	}

	public FixedChildAttrComposite getFixed() {
		return fixed;
	}

	public VariableChildAttrComposite getVariable() {
		return variable;
	}

	public void showFixed() {
		stackLayout.topControl = getFixed();
		// layout() is needed after changing topControl, otherwise the stack keeps drawing the page
		// that was shown before.
		this.layout();
	}

	public void showVariable() {
		stackLayout.topControl = getVariable();
		this.layout();
	}

	public void modelToControl(IFormatDefinition parentFormatDef,
			IFormatChildAttributes childAttr) {
		// Anything that is not a fixed attribute object, null included, goes to the variable page;
		// that branch casts parentFormatDef to the variable definition type, so a parent of
		// another type throws ClassCastException there.
		if (childAttr instanceof IFixedChildAttributes) {
			fixed.modelToControl((IFixedChildAttributes) childAttr);
			showFixed();
		} else {
			variable.modelToControl((IVariableFormatDefinition) parentFormatDef,
					(IVariableChildAttributes) childAttr);
			showVariable();
		}
	}

	public IFormatChildAttributes controlToModel(IFormatDefinition parentFormatDef,
			HashMap<String, String> errorMap) {
		// A fresh attributes object is built on every call rather than editing the one that was
		// loaded, so callers receive a new instance to store.
		if (stackLayout.topControl == getFixed()) {
			IFixedChildAttributes childAttr = new FixedChildAttributesImpl();
			fixed.controlToModel(childAttr, errorMap);
			return childAttr;
		} else {
			IVariableChildAttributes childAttr = new VariableChildAttributesImpl();
			variable.controlToModel(parentFormatDef, childAttr, errorMap);
			return childAttr;
		}

	}

	public Control getControl(String name) {
		// Names with the child-attribute prefix are forwarded to whichever page is on top, so a
		// name that belongs to the hidden page yields null.
		if (name.startsWith(PropertyNameConstants.CHILDATTR)) {
			if (stackLayout.topControl == getFixed()) {
				return getFixed().getControl(name);
			} else if (stackLayout.topControl == getVariable()) {
				return getVariable().getControl(name);
			} else {
				return null;
			}
		} else if (name.startsWith(PropertyNameConstants.CHILDATTR_VARIABLE)) {
			if (stackLayout.topControl == getVariable()) {
				return getVariable().getControl(name);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	@Override
	public void setWrapper(AbstractItemWrapper wrapper) {
		super.setWrapper(wrapper);
		getFixed().setWrapper(wrapper);
		getVariable().setWrapper(wrapper);
	}
}
