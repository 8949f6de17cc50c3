/*
 * Builds the property panel for a segment element: one group holds a name field and another holds
 * a description field, stacked in a single-column grid. modelToControl fills both fields from an
 * IElementDefinition, and controlToModel writes the edited text back. getControl lets callers look
 * up either field by property name. The tree item and editor are taken from the wrapper at
 * construction and can be rebound through the setters.
 */
package com.beldador.cbesb.ui.variant.editor.editors;

import com.beldador.cbesb.common.i18n.Message;
import com.beldador.cbesb.common.mdl.IElementDefinition;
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

public class SegComposite extends AbstractVariantComposite {

	protected Text textDescription;
	protected Text textElementName;
	protected Tree tree;
	protected final Group messagedefinGroup;
	protected Group descriptionGroup;

	protected VariantEditor editor;
	 protected boolean pre_save = false;
	protected boolean save = false;
	protected final static String FORMAT = "variable";
	protected final static String DELIMITER = "~";
	protected final static String IDMETHOD = FormatConstants.IDMETHOD_TAG;
	protected final static String TAGDELIMITER = "*";
	protected final static String APPLY = "apply";
	protected final static String STRING = "string";
	protected final Label nameLabel;
	protected TreeItem item;

	public SegComposite(Composite parent, int style,
			AbstractVariantItemWrapper wrapper) {
		super(parent, style, wrapper);
		item = wrapper.getTreeItem();
		editor = wrapper.getVariantEditor();
		// A single-column grid places the two groups one above the other in creation order, with
		// 10 pixels between them.
		GridLayout gridLayout_1 = new GridLayout();
		gridLayout_1.verticalSpacing = 10;
		setLayout(gridLayout_1);

		messagedefinGroup = new Group(this, SWT.NONE);
		// The group fills its cell horizontally with a width hint of 420 pixels and does not grab
		// extra space.
		GridData gd_messagedefinGroup = new GridData(SWT.FILL, SWT.CENTER,
				false, false);
		gd_messagedefinGroup.widthHint = 420;
		messagedefinGroup.setLayoutData(gd_messagedefinGroup);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		messagedefinGroup.setLayout(gridLayout);
		messagedefinGroup.setText(new Message(1347)
				.getMessage());

		nameLabel = new Label(messagedefinGroup, SWT.NONE);
		nameLabel.setText(new Message(1316).getMessage());

		textElementName = new Text(messagedefinGroup, SWT.BORDER);
		// Sets a fixed width of 370 pixels; with SWT.DEFAULT the layout picks the height.
		textElementName.setLayoutData(new GridData(370, SWT.DEFAULT));
		this.messagedefinGroup.pack();

		descriptionGroup = new Group(this, SWT.NONE);

		GridData gd_descriptionGroup = new GridData(SWT.FILL, SWT.CENTER,
				false, false);
		gd_descriptionGroup.widthHint = 326;
		descriptionGroup.setLayoutData(gd_descriptionGroup);
		descriptionGroup.setLayout(new GridLayout());
		descriptionGroup.setText(new Message(1346)
				.getMessage());

		textDescription = new Text(descriptionGroup, SWT.BORDER);
		textDescription.setLayoutData(new GridData(401, SWT.DEFAULT));
		textDescription.addKeyListener(new KeyAdapter() {
			// tracks whether the Ctrl key is held down
			public void keyPressed(KeyEvent e) {

				if (e.keyCode == SWT.CTRL) {
					pre_save = true;
				}
			}

			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.CTRL) {
					pre_save = false;
				}
			}

		});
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
	 * Matching is case-insensitive, so any capitalisation of the name or description property
	 * resolves to its field. Any other name yields null, and a null name throws
	 * NullPointerException.
	 */
	public Control getControl(String name) {
		if (name.equalsIgnoreCase(PropertyNameConstants.NAME))
			return textElementName;
		else if (name.equalsIgnoreCase(PropertyNameConstants.DESCRIPT))
			return textDescription;
		else
			return null;
	}

	public void modelToControl(IElementDefinition seg) {

		textElementName.setText(seg.getName());
		// Text.setText rejects null, so a missing description is shown as an empty string. The
		// name is passed through unchanged and must be non-null.
		textDescription.setText(seg.getDescription() == null ? ""
				: seg.getDescription());
	}

	public void controlToModel(IElementDefinition seg,
			HashMap<String, String> errorMap) {

		// Copies the field text verbatim into the definition. Text.getText never returns null, so
		// a description that was null when loaded comes back as an empty string after a round
		// trip.
		seg.setName(textElementName.getText());
		seg.setDescription(textDescription.getText());

	}
}
