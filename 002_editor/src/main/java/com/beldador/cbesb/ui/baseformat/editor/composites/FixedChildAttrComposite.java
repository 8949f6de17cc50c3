/*
 * Edits fixed-width child attributes: field length, fill character and justification.
 * modelToControl fills a text field for each of the first two and a combo for justification.
 * controlToModel validates the values and writes them into an attributes object supplied by the
 * caller, passing the shared error map to the validator. Fill characters go through
 * ValidationUIUtil's delimiter escaping in both directions, and a NUL character stands for no
 * fill. getControl maps a prefixed property name to one of the three controls.
 */
package com.beldador.cbesb.ui.baseformat.editor.composites;

import com.beldador.cbesb.common.i18n.I18N;
import com.beldador.cbesb.common.mdl.IFixedChildAttributes;
import com.beldador.cbesb.common.mdl.PropertyNameConstants;
import com.beldador.cbesb.ui.baseformat.editor.common.FormatConstants;
import com.beldador.cbesb.ui.baseformat.editor.utils.ValidationUIUtil;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class FixedChildAttrComposite extends AbstractComposite {
	private Combo justificationCombo;
	private Text fillCharText;
	private Text lengthText;
	private Label lengthLabel;
	private Label fillCharLabel;
	private Label justiLabel;

	/**
	 * getControl strips this prefix by length only; ChildAttrComposite forwards child-attribute
	 * names to this page while it is on top.
	 */
	protected static String prefix = "ChildAttr_Fixed_";

	/**
	 * Create the composite.
	 * 
	 * @param parent
	 * @param style
	 */
	public FixedChildAttrComposite(AbstractComposite parent, int style) {
		super(parent, style);

		GridLayout gridLayout = new GridLayout();

		setLayout(gridLayout);
		Group fixedChildAttributesGroup = new Group(this, SWT.NONE);
		fixedChildAttributesGroup.setText(I18N.getString(3491));

		GridLayout gridLayout_1 = new GridLayout();
		gridLayout_1.numColumns = 2;
		fixedChildAttributesGroup.setLayout(gridLayout_1);

		GridData gd_fixedChildAttributesGroup = new GridData(SWT.FILL,
				SWT.CENTER, true, false);
		fixedChildAttributesGroup.setLayoutData(gd_fixedChildAttributesGroup);

		lengthLabel = new Label(fixedChildAttributesGroup, SWT.NONE);
		lengthLabel.setText(I18N.getString(1328));

		lengthText = new Text(fixedChildAttributesGroup, SWT.BORDER);

		lengthText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		lengthText.addKeyListener(new TextKeyListener());

		fillCharLabel = new Label(fixedChildAttributesGroup, SWT.NONE);
		fillCharLabel.setText(I18N.getString(1329));

		fillCharText = new Text(fixedChildAttributesGroup, SWT.BORDER);
		fillCharText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
				false));
		fillCharText.addKeyListener(new TextKeyListener());

		justiLabel = new Label(fixedChildAttributesGroup, SWT.NONE);
		justiLabel.setText(I18N.getString(1330));

		justificationCombo = new Combo(fixedChildAttributesGroup, SWT.BORDER);
		justificationCombo.add(I18N.getString(1382));
		justificationCombo.add(I18N.getString(1381));
		justificationCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				false, false));
	}

	/**
	 * Move the data from model to controls.
	 * 
	 * @param fixedChildAttr
	 */
	public void modelToControl(IFixedChildAttributes fixedChildAttr) {
		if (fixedChildAttr.getLength() > 0) {
			lengthText.setText(String.valueOf(fixedChildAttr.getLength()));
		} else {
			lengthText.setText("");
		}
		// A NUL fill character shows as an empty field; any other character is escaped before
		// display, and controlToModel unescapes it, so the escaped text turns back into the same
		// single character.
		fillCharText
				.setText((fixedChildAttr.getFillChar() == '\0') ? "" : ValidationUIUtil.escapeDelimiterChars(String.valueOf(fixedChildAttr.getFillChar()))); //$NON-NLS-1$
		// The justification byte and the combo text are converted through FormatConstants in both
		// directions, so the combo entries must match the strings it produces.
		justificationCombo.setText(FormatConstants
				.getJustificationString(fixedChildAttr.getJustification()));
	}

	/**
	 * Move the data from controls back to model.
	 * 
	 * @param errorMap
	 */
	public void controlToModel(IFixedChildAttributes fixedChildAttr,
			HashMap<String, String> errorMap) {
		// The length is parsed only after the integer validator accepts the text; otherwise the
		// attributes object keeps whatever length it already had.
		if ((ValidationUIUtil.validateIntegerValue(lengthLabel.getText(),
				lengthText.getText(), PropertyNameConstants.CHILDATTR_FIXED
						+ PropertyNameConstants.LENGTH, errorMap))) {
			fixedChildAttr.setLength(Integer.parseInt(lengthText.getText()));
		}
		// Justification is written without validation; the combo text is converted by
		// FormatConstants, whatever it holds.
		fixedChildAttr.setJustification(FormatConstants
				.getJustificationByte(justificationCombo.getText()));

		// An empty field stores NUL; otherwise the text is unescaped and only its first character
		// is kept, so any further characters are dropped without an error.
		if (fillCharText.getText().length() > 0) {
			fixedChildAttr
					.setFillChar(ValidationUIUtil.unEscapeDelimiterChars(fillCharText.getText()).charAt(0));
		} else {
			fixedChildAttr.setFillChar('\0');
		}
	}

	/**
	 * Return the FormatAttribute's control
	 * 
	 * @param name
	 * @return
	 */
	public Control getControl(String name) {

		// The first prefix.length() characters are dropped without checking that they match the
		// prefix; a name shorter than that makes substring throw StringIndexOutOfBoundsException.
		String realName = name.substring(prefix.length());

		if (realName.equalsIgnoreCase(PropertyNameConstants.LENGTH)) {
			return lengthText;
		} else if (realName.equalsIgnoreCase(PropertyNameConstants.FILLCHAR)) {
			return fillCharText;
		} else if (realName
				.equalsIgnoreCase(PropertyNameConstants.JUSTIFICATION)) {
			return justificationCombo;
		} else
			return null;
	}
}
