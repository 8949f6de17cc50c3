/*
 * Builds the property form for a message definition: a name field in one group box and a
 * description field in a second box below it. modelToControl fills both from an
 * IMessageDefinition, and controlToModel stores the trimmed texts back without validation.
 * getControl maps the NAME and DESCRIPT property names to these two fields. Only the description
 * field watches the Ctrl key through pre_save.
 */
package com.beldador.cbesb.ui.variant.editor.editors;

import com.beldador.cbesb.common.i18n.Message;
import com.beldador.cbesb.common.mdl.IMessageDefinition;
import com.beldador.cbesb.common.mdl.PropertyNameConstants;
import com.beldador.cbesb.ui.baseformat.editor.common.FormatConstants;
import com.beldador.cbesb.ui.variant.editor.item.wrapper.AbstractVariantItemWrapper;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class MessageComposite extends AbstractVariantComposite {
	protected Text textDescription;
	protected Text textMessageName;
	protected Tree tree;
	protected final Group messagedefinGroup;
	protected Group descriptionGroup;
	protected VariantEditor editor;

	protected static final String FORMAT = "variable";
	protected static final String DELIMITER = "~";
	protected static final String IDMETHOD = FormatConstants.IDMETHOD_TAG;
	protected static final String TAGDELIMITER = "*";
	protected static final String APPLY = "apply";
	protected static final String STRING = "string";

	protected final Label nameLabel;
	protected TreeItem item;
	/**
	 * True only while Ctrl is held down in the description field; its key listener sets and clears
	 * it.
	 */
	protected boolean pre_save = false;
	protected boolean save = false;

	/**
	 * Create the composite
	 * 
	 * @param parent
	 * @param style
	 */
	public MessageComposite(Composite parent, int style, AbstractVariantItemWrapper wrapper) {
		super(parent, style, wrapper);
		item = wrapper.getTreeItem();
		editor = wrapper.getVariantEditor();
		
		GridLayout gridLayout_1 = new GridLayout();
		gridLayout_1.verticalSpacing = 10;
		setLayout(gridLayout_1);

		messagedefinGroup = new Group(this, SWT.NONE);
		// The box does not grab extra width; its width comes from the 420-pixel hint and its
		// children.
		GridData gridData_1 = new GridData(SWT.FILL, SWT.CENTER, false,false);
		gridData_1.widthHint = 420;
		messagedefinGroup.setLayoutData(gridData_1);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		messagedefinGroup.setLayout(gridLayout);
		messagedefinGroup.setText(new Message(1347).getMessage());

		nameLabel = new Label(messagedefinGroup, SWT.NONE);
		nameLabel.setText(new Message(1316).getMessage());

		textMessageName = new Text(messagedefinGroup, SWT.BORDER);
		textMessageName.setLayoutData(new GridData(370, SWT.DEFAULT));
		// Sizes the message box to its preferred size now that the label and text exist.
		messagedefinGroup.pack();

		descriptionGroup = new Group(this, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, false,false);
		gridData.widthHint = 326;
		descriptionGroup.setLayoutData(gridData);
		descriptionGroup.setLayout(new GridLayout());
		descriptionGroup.setText(new Message(1346)
				.getMessage());

		textDescription = new Text(descriptionGroup, SWT.BORDER);
		// Fixed 401-pixel width for the description text inside its single-column box.
		textDescription.setLayoutData(new GridData(401, SWT.DEFAULT));
		textDescription.addKeyListener(new KeyAdapter() {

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
		});// message description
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
	 * Compares the full property name case-insensitively, without removing nodePrefix; any name
	 * other than NAME or DESCRIPT returns null.
	 */
	@Override
	public Control getControl(String name) {
		if (name.equalsIgnoreCase(PropertyNameConstants.NAME)) {
			return textMessageName;
		} else if (name.equalsIgnoreCase(PropertyNameConstants.DESCRIPT)) {
			return textDescription;
		}
		return null;
	}
	
	/**
	 * A null description is shown as an empty string, because Text.setText rejects null; the name
	 * is passed as it is, so it must be non-null.
	 */
	public void modelToControl(IMessageDefinition message) {
		textMessageName.setText(message.getName());
		textDescription.setText(message.getDescription() == null ? ""
				: message.getDescription());
	}

	/**
	 * Both texts are stored trimmed, so a blank description is saved as an empty string and not as
	 * null. errorMap is not used, because nothing here is validated.
	 */
	public void controlToModel(IMessageDefinition message, HashMap<String, String> errorMap) {

		message.setName(textMessageName.getText().trim());
		message.setDescription(textDescription.getText().trim());
	}

}
