/*
 * Edits a content node's minimum and maximum occurrence counts with two drop-downs inside a
 * labelled group. Values are shown through FormatUtil's occurs conversion. Each value is written
 * back only after it passes its own validator, which receives the shared error map. Lookup by
 * property name strips the prefix and matches the rest without regard to case.
 */
package com.beldador.cbesb.ui.baseformat.editor.composites;

import com.beldador.cbesb.common.i18n.I18N;
import com.beldador.cbesb.common.mdl.IContentNode;
import com.beldador.cbesb.common.mdl.PropertyNameConstants;
import com.beldador.cbesb.ui.baseformat.editor.utils.FormatUtil;
import com.beldador.cbesb.ui.baseformat.editor.utils.ValidationUIUtil;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class ContentNodeInfoComposite extends AbstractComposite {
	private Combo maxOccursCombo;
	private Combo minOccursCombo;
	private Label maxOccursLabel;
	private Label minOccursLabel;

	/**
	 * Public and static, so every instance shares it; getControl drops this many leading
	 * characters from the names it is given.
	 */
	public static String prefix = "ContentNode_";

	/**
	 * Create the composite.
	 * 
	 * @param parent
	 * @param style
	 */
	public ContentNodeInfoComposite(AbstractComposite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout());

		Group contentNodeInfoGroup = new Group(this, SWT.NONE);
		contentNodeInfoGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				true, false));
		contentNodeInfoGroup.setText(I18N.getString(3490));

		GridLayout gridLayout = new GridLayout();
		// Four columns put the minimum label and combo and the maximum label and combo on a single
		// row.
		gridLayout.numColumns = 4;
		contentNodeInfoGroup.setLayout(gridLayout);

		minOccursLabel = new Label(contentNodeInfoGroup, SWT.NONE);
		minOccursLabel.setText(I18N.getString(1333));

		minOccursCombo = new Combo(contentNodeInfoGroup, SWT.BORDER);
		minOccursCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// The listed entries are only suggestions; whatever text the combo holds is validated in
		// controlToModel.
		minOccursCombo.add("0");
		minOccursCombo.add("1");

		maxOccursLabel = new Label(contentNodeInfoGroup, SWT.NONE);
		maxOccursLabel.setLayoutData(new GridData());
		maxOccursLabel.setText(I18N.getString(1334));

		maxOccursCombo = new Combo(contentNodeInfoGroup, SWT.BORDER);
		maxOccursCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		maxOccursCombo.add("1");
		maxOccursCombo.add("unbounded");
	}

	/**
	 * Move the data from model to controls.
	 * 
	 * @param node
	 */
	public void modelToControl(IContentNode node) {
		minOccursCombo
				.setText(FormatUtil.getOccursStringValue(node.getMinOccurs()));
		maxOccursCombo
				.setText(FormatUtil.getOccursStringValue(node.getMaxOccurs()));
	}

	/**
	 * Move the data from controls back to model.
	 * 
	 * @param errorMap
	 */
	public void controlToModel(IContentNode node,
			HashMap<String, String> errorMap) {
		// The maximum is checked and written before the minimum, and each one independently, so a
		// valid maximum is saved even when the minimum fails, and a failing field leaves the
		// node's previous value.
		if (ValidationUIUtil.validateMaxOccursControl(maxOccursCombo.getText(),
				errorMap)) {
			node.setMaxOccurs(FormatUtil.getOccursValue(maxOccursCombo
					.getText()));
		}
		// The minimum label's text is passed to the integer validator together with the
		// CONTENTNODE-prefixed MINOCCURS key, which getControl looks up.
		if (ValidationUIUtil.validateIntegerValue(minOccursLabel.getText(),
				minOccursCombo.getText(), PropertyNameConstants.CONTENTNODE + PropertyNameConstants.MINOCCURS,
				errorMap)) {
			node.setMinOccurs(FormatUtil.getOccursValue(minOccursCombo
					.getText()));
		}
	}

	/**
	 * Return the new node's control
	 * 
	 * @param name
	 * @return
	 */
	public Control getControl(String name) {

		// The first prefix.length() characters are dropped without checking that they match the
		// prefix; a name shorter than that makes substring throw StringIndexOutOfBoundsException.
		String realName = name.substring(prefix.length());

		if (realName.equalsIgnoreCase(PropertyNameConstants.MINOCCURS)) {
			return minOccursCombo;
		} else if (realName.equalsIgnoreCase(PropertyNameConstants.MAXOCCURS)) {
			return maxOccursCombo;
		} else
			return null;
	}
}
