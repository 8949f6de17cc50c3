/*
 * Provides the shared base for the variant editor's property panels. Subclasses build their own
 * controls, and they can call createButton to add a row with apply and reset buttons that act on
 * the wrapper passed to the constructor. getControl lets callers find a subclass's control by
 * attribute name.
 */
package com.beldador.cbesb.ui.variant.editor.editors;

import com.beldador.cbesb.common.i18n.Message;
import com.beldador.cbesb.common.mdl.PropertyNameConstants;
import com.beldador.cbesb.ui.baseformat.editor.composites.AbstractComposite;
import com.beldador.cbesb.ui.variant.editor.item.wrapper.AbstractVariantItemWrapper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public abstract class AbstractVariantComposite extends AbstractComposite {
	protected static String variablePrefix = PropertyNameConstants.CHILDATTR_VARIABLE;
	protected static String nodePrefix = PropertyNameConstants.CONTENTNODE;

	public AbstractVariantComposite(Composite parent, int style,
			AbstractVariantItemWrapper wrapper) {
		super(parent, style, wrapper);
	}

	/**
	 * Builds a two-column child composite so the two buttons sit side by side. Each button only
	 * calls apply or reset on the wrapper this composite was built with.
	 */
	protected void createButton() {
		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
				false));
		GridLayout gridLayout_button = new GridLayout();
		gridLayout_button.numColumns = 2;
		composite.setLayout(gridLayout_button);

		Button buttonApply = new Button(composite, SWT.NONE);
		buttonApply.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				wrapper.apply();
			}
		});
		// The label text comes from the message catalogue by numeric id.
		buttonApply.setText(new Message(1300).getMessage());

		Button buttonElementReset = new Button(composite, SWT.NONE);
		buttonElementReset.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				wrapper.reset();
			}
		});
		buttonElementReset.setText(new Message(1301).getMessage());
	}

	/**
	 * Implementations map an attribute name to the control that edits it. Callers should expect
	 * null for names a panel does not handle.
	 */
	public abstract Control getControl(String attName);
}
