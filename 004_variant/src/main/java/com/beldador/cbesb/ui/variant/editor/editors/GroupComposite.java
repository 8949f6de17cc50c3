/*
 * Builds the property form for a content group: a name field and min/max occurrence combos inside
 * a four-column group box. modelToControl copies an IContentGroup into the widgets, and
 * controlToModel validates them and writes them back, with problems collected in an errorMap.
 * getControl finds the widget for a property name. The tree item and editor come from the wrapper
 * at construction, and every editable field reports Ctrl presses through the shared pre_save flag.
 */
package com.beldador.cbesb.ui.variant.editor.editors;

import com.beldador.cbesb.common.i18n.I18N;
import com.beldador.cbesb.common.i18n.Message;
import com.beldador.cbesb.common.mdl.IContentGroup;
import com.beldador.cbesb.common.mdl.PropertyNameConstants;
import com.beldador.cbesb.ui.baseformat.editor.utils.FormatUtil;
import com.beldador.cbesb.ui.baseformat.editor.utils.ValidationUIUtil;
import com.beldador.cbesb.ui.variant.editor.item.wrapper.AbstractVariantItemWrapper;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

public class GroupComposite extends AbstractVariantComposite {
	protected Combo comboMaxOccurs;
	protected Combo comboMinOccurs;
	protected Text textGroupName;
	protected VariantEditor editor;
	protected TreeItem item;
	/**
	 * True only while Ctrl is held down in the name field or in either occurrence combo; each key
	 * listener sets it when Ctrl is pressed and clears it when Ctrl is released.
	 */
	protected boolean pre_save = false;
	protected boolean save = false;
	protected Label minOccursLabel;

	/**
	 * Create the composite
	 * 
	 * @param parent
	 * @param style
	 */
	public GroupComposite(Composite parent, int style, AbstractVariantItemWrapper wrapper) {
		super(parent, style, wrapper);
		item = wrapper.getTreeItem();
		editor = wrapper.getVariantEditor();
		
		// The composite's own single-column grid stacks its children vertically with 10-pixel
		// gaps.
		final GridLayout gridLayout_1 = new GridLayout();
		gridLayout_1.verticalSpacing = 10;
		setLayout(gridLayout_1);
		
		Group groupGroup = new Group(this, SWT.NONE);
		groupGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		final GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 4;
		groupGroup.setLayout(gridLayout);
		groupGroup.setText(I18N.getString(1359));

		Label nameLabel_Group = new Label(groupGroup, SWT.NONE);
		nameLabel_Group.setText(new Message(1316).getMessage());
		
		textGroupName = new Text(groupGroup, SWT.BORDER);
		// Spans the remaining three of the four columns, so the name field fills the rest of the
		// first row; the two occurrence labels and combos then make up the next row.
		GridData gridData= new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		gridData.widthHint = 420;
		textGroupName.setLayoutData(gridData);
		textGroupName.addKeyListener(new KeyAdapter() {

					@Override
					public void keyPressed(KeyEvent e) {
						if (e.keyCode == SWT.CTRL) {
							pre_save = true;
						}

					}

					@Override
					public void keyReleased(KeyEvent e) {
						if (e.keyCode == SWT.CTRL) {
							pre_save = false;
						}

					}
				});

		minOccursLabel = new Label(groupGroup, SWT.NONE);
		minOccursLabel.setLayoutData(new GridData());
		minOccursLabel.setText(new Message(1333).getMessage());

		// An editable combo, not read-only, so text other than the offered 0 and 1 can be typed;
		// controlToModel checks the text as an integer before storing it.
		comboMinOccurs = new Combo(groupGroup, SWT.BORDER);
		comboMinOccurs.setLayoutData(new GridData(163, SWT.DEFAULT));
		comboMinOccurs.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.CTRL) {
					pre_save = true;
				}
			}

			@Override
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.CTRL) {
					pre_save = false;
				}
			}
		});
		comboMinOccurs.add("0");
		comboMinOccurs.add("1");
		
		final Label maxOccursLabel = new Label(groupGroup, SWT.RIGHT);
		maxOccursLabel.setLayoutData(new GridData());
		maxOccursLabel.setText(new Message(1334).getMessage());

		comboMaxOccurs = new Combo(groupGroup, SWT.BORDER);
		comboMaxOccurs.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		comboMaxOccurs.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.CTRL) {
					pre_save = true;
				}
			}

			@Override
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.CTRL) {
					pre_save = false;
				}
			}
		});
		// Typed values other than these two choices are allowed and are checked by
		// validateMaxOccursControl when the form is written back.
		comboMaxOccurs.add("1");
		comboMaxOccurs.add("unbounded");
		super.createButton();
	}

	public VariantEditor getEditor() {
		return editor;
	}

	public void setEditor(VariantEditor editor) {
		this.editor = editor;
	}

	public TreeItem getItem() {
		return item;
	}

	public void setItem(TreeItem item) {
		this.item = item;
	}

	
	/**
	 * Occurrence numbers are turned into display text by FormatUtil.getOccursStringValue, the
	 * counterpart of the getOccursValue calls in controlToModel. The group name must be non-null,
	 * because Text.setText rejects null.
	 */
	public void modelToControl(IContentGroup group) {
		textGroupName.setText(group.getName());
		comboMaxOccurs.setText(FormatUtil.getOccursStringValue(group.getMaxOccurs()));
		comboMinOccurs.setText(FormatUtil.getOccursStringValue(group.getMinOccurs()));
	}

	/**
	 * The duplicate-name check only reports into errorMap and its result is ignored here, so the
	 * trimmed name is always stored. Each occurrence value is stored only when its validator
	 * returns true. When a validator returns false, the group keeps its previous value for that
	 * bound.
	 */
	public void controlToModel(IContentGroup group,HashMap<String, String> errorMap) {
		ValidationUIUtil.isSameNameExist(wrapper.getTreeItem(), errorMap);
		group.setName(textGroupName.getText().trim());
		if (ValidationUIUtil.validateMaxOccursControl
				(comboMaxOccurs.getText(), errorMap)) {
			group.setMaxOccurs(FormatUtil
					.getOccursValue(comboMaxOccurs.getText()));
		}
		if (ValidationUIUtil
				.validateIntegerValue(minOccursLabel.getText(),comboMinOccurs.getText(),
						PropertyNameConstants.CONTENTNODE
								+ PropertyNameConstants.MINOCCURS, errorMap)) {
			group.setMinOccurs(FormatUtil
					.getOccursValue(comboMinOccurs.getText()));
		} 
	}

	/**
	 * A name shorter than nodePrefix is cut to the empty string. NAME is matched against the full
	 * name, while the occurrence properties are matched after the prefix is removed. Any other
	 * name returns null.
	 */
	@Override
	public Control getControl(String name){
		String realName = name.substring(Math.min(name.length(), nodePrefix.length()));
		
		if (name.equalsIgnoreCase(PropertyNameConstants.NAME)){
			return textGroupName;
		}
		if (realName.equalsIgnoreCase(PropertyNameConstants.MINOCCURS)){
			return comboMinOccurs;
		}
		if (realName.equalsIgnoreCase(PropertyNameConstants.MAXOCCURS)){
			return comboMaxOccurs;
		}
		return null;
	}
	
}
