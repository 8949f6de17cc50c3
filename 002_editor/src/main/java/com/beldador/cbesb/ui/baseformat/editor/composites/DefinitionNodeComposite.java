/*
 * Edits document-level settings of an MDL document: its target namespace and its element form
 * default. modelToControl fills a text field and a combo. controlToModel writes them back, mapping
 * the two localized combo entries onto the byte codes 0 and 1. getControl lets callers reach
 * either control by its property name, ignoring case.
 */
package com.beldador.cbesb.ui.baseformat.editor.composites;

import com.beldador.cbesb.common.i18n.I18N;
import com.beldador.cbesb.common.i18n.Message;
import com.beldador.cbesb.common.mdl.IMDLDocument;
import com.beldador.cbesb.common.mdl.PropertyNameConstants;

import java.util.HashMap;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DefinitionNodeComposite extends AbstractComposite {
	private Text nameSpaceText;
	private Combo formDefaultCombo;

	/**
	 * Resolved once when the class loads; the combo entries and the comparisons in controlToModel
	 * use these same strings, so the mapping depends on exact text equality.
	 */
	private static String qualified = new Message(1384).getMessage();
	private static String unqualified = new Message(1385).getMessage();

	/**
	 * Create the composite.
	 * 
	 * @param parent
	 * @param style
	 */
	public DefinitionNodeComposite(AbstractComposite parent, int style) {
		super(parent, style);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		setLayout(gridLayout);

		Label nameSpaceLabel = new Label(this, SWT.NONE);
		GridData gd_nameSpaceLabel = new GridData(SWT.FILL, SWT.CENTER, false,
				false);
		nameSpaceLabel.setLayoutData(gd_nameSpaceLabel);
		nameSpaceLabel.setText(I18N.getString(1302));

		nameSpaceText = new Text(this, SWT.BORDER);
		nameSpaceText.addKeyListener(new TextKeyListener());
		GridData gd_nameSpaceText = new GridData(SWT.FILL, SWT.CENTER, true,
				false);
		nameSpaceText.setLayoutData(gd_nameSpaceText);

		Label formDefaultLabel = new Label(this, SWT.NONE);

		formDefaultLabel.setText(I18N.getString(1303));

		formDefaultCombo = new Combo(this, SWT.BORDER);
		formDefaultCombo.add(qualified);
		formDefaultCombo.add(unqualified);
		GridData gd_formDefaultText = new GridData(SWT.FILL, SWT.CENTER, true,
				false);
		formDefaultCombo.setLayoutData(gd_formDefaultText);
	}

	/**
	 * Set text data for composite
	 * 
	 * @param mdlDoc
	 * @param name
	 */
	public void modelToControl(IMDLDocument mdlDoc, String name) {
		// An empty target namespace is replaced in the text field by a default built from the
		// given name; the model itself changes only when controlToModel runs. A missing (null)
		// namespace shows as empty text.
		if ("".equals(mdlDoc.getTargetNamespace())) { //$NON-NLS-1$
			nameSpaceText.setText("http://ns.example/mdl/" + name); 
		} else {
			nameSpaceText.setText(mdlDoc.getTargetNamespace() == null ? "" : mdlDoc.getTargetNamespace());
		}

		// 0 = qualified, 1 = unqualified
		if (mdlDoc.getElementFormDefault() == 0) {
			formDefaultCombo.setText(qualified);
		} else {
			formDefaultCombo.setText(unqualified);
		}
	}

	/**
	 * Store data to model instance
	 * 
	 * @param mdlDoc
	 */
	public void controlToModel(IMDLDocument mdlDoc) {
		// The namespace text is stored exactly as typed.
		mdlDoc.setTargetNamespace(nameSpaceText.getText());
		if (formDefaultCombo.getText().equals(qualified)) {
			mdlDoc.setElementFormDefault((byte) 0);
		} else if (formDefaultCombo.getText().equals(unqualified)) {
			mdlDoc.setElementFormDefault((byte) 1);
		}
	}

	public boolean validate(IMDLDocument mdlDoc,
			HashMap<Control, Vector<String>> errorMap) {
		return true;
	}

	/**
	 * Return the DefinitionNode's control
	 * 
	 * @param name
	 * @return
	 */
	public Control getControl(String name) {

		if (name.equalsIgnoreCase(PropertyNameConstants.NAMESPACE)) {
			return nameSpaceText;
		} else if (name
				.equalsIgnoreCase(PropertyNameConstants.ELEMENTFORMDEFAULT)) {
			return formDefaultCombo;
		} else
			return null;
	}
}
