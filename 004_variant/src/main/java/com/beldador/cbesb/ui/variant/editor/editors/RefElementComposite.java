/*
 * Builds the property form for a content element that refers to another MDL definition: a
 * read-only combo for the referenced name, plus min/max occurrence combos. modelToControl loads
 * the reference choices from the editor analyzer's list of MDL tree items and selects the current
 * reference. controlToModel turns the chosen name into a QName in the document's target namespace
 * and also writes it as the tag of the element's variable-format child attributes. Occurrence
 * values use the same validators and converters as the group form, and Ctrl presses in the
 * occurrence combos set pre_save.
 */
package com.beldador.cbesb.ui.variant.editor.editors;

import com.beldador.cbesb.common.i18n.Message;
import com.beldador.cbesb.common.mdl.IContentElement;
import com.beldador.cbesb.common.mdl.IFormatChildAttributes;
import com.beldador.cbesb.common.mdl.IMDLDocument;
import com.beldador.cbesb.common.mdl.IVariableChildAttributes;
import com.beldador.cbesb.common.mdl.PropertyNameConstants;
import com.beldador.cbesb.common.mdl.impl.VariableChildAttributesImpl;
import com.beldador.cbesb.ui.baseformat.editor.utils.FormatUtil;
import com.beldador.cbesb.ui.baseformat.editor.utils.ValidationUIUtil;
import com.beldador.cbesb.ui.variant.editor.item.wrapper.VariantReferencesWrapper;

import java.util.HashMap;
import java.util.Vector;

import javax.xml.namespace.QName;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class RefElementComposite extends AbstractVariantComposite {
	protected Combo comboRefElement;
	protected Combo comboMaxOccurs;
	protected Combo comboMinOccurs;
	protected TreeItem item;
	protected Tree tree;
	protected Group compositeRefElement;
	protected VariantEditor editor;
	protected boolean pre_save = false;
	protected boolean save = false;
	protected Label minOccureLabel;

	/**
	 * Create the composite
	 * 
	 * @param parent
	 * @param style
	 */
	public RefElementComposite(Composite parent, int style, VariantReferencesWrapper wrapper) {
		super(parent, style, wrapper);
		item = wrapper.getTreeItem();
		editor = wrapper.getVariantEditor();
		
		final GridLayout gridLayout_2 = new GridLayout();
		gridLayout_2.verticalSpacing = 10;
		setLayout(gridLayout_2);
		// The FormData applies only when the parent uses a FormLayout. All four attachments use
		// numerator 0, so they are fixed offsets from the parent's top-left corner: 15 to 200
		// pixels across and 20 to 200 pixels down.
		FormData formData = new FormData();
		formData.bottom = new FormAttachment(0, 200);
		formData.top = new FormAttachment(0, 20);
		formData.right = new FormAttachment(0, 200);
		formData.left = new FormAttachment(0, 15);
		setLayoutData(formData);

		compositeRefElement = new Group(this, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		compositeRefElement.setLayout(gridLayout);
		GridData gridData_2 = new GridData(SWT.FILL, SWT.CENTER, true,false);
		gridData_2.widthHint = 420;
		compositeRefElement.setLayoutData(gridData_2);

		compositeRefElement.setText(new Message(1337)
				.getMessage());
		Label referenceLabel = new Label(compositeRefElement, SWT.NONE);
		referenceLabel.setText(new Message(1316)
				.getMessage());
		// Read-only, so the reference can only be one of the names loaded by modelToControl.
		comboRefElement = new Combo(compositeRefElement, SWT.READ_ONLY);
		GridData gridData_3 = new GridData(SWT.FILL, SWT.CENTER, true,false);
		gridData_3.widthHint = 355;
		comboRefElement.setLayoutData(gridData_3);
		comboRefElement.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			}
		});

		Group occurenceGroup = new Group(this, SWT.NONE);
		GridLayout gridLayout_1 = new GridLayout();
		gridLayout_1.numColumns = 4;
		occurenceGroup.setLayout(gridLayout_1);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true,false);
		gridData.widthHint = 439;
		occurenceGroup.setLayoutData(gridData);
		occurenceGroup.setText(new Message(1345)
				.getMessage());

		minOccureLabel = new Label(occurenceGroup, SWT.NONE);
		minOccureLabel.setText(new Message(1333)
				.getMessage());
		// Editable, so text other than the offered 0 and 1 can be typed; controlToModel validates
		// it.
		comboMinOccurs = new Combo(occurenceGroup, SWT.BORDER);
		GridData gd_comboMinOcc = new GridData(SWT.FILL, SWT.CENTER, false,false);
		gd_comboMinOcc.widthHint = 137;
		comboMinOccurs.setLayoutData(gd_comboMinOcc);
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
		
		final Label maxOccureLabel = new Label(occurenceGroup, SWT.NONE);
		maxOccureLabel.setLayoutData(new GridData());
		maxOccureLabel.setText(new Message(1334).getMessage());

		comboMaxOccurs = new Combo(occurenceGroup, SWT.BORDER);
		GridData gridData_1 = new GridData(SWT.FILL, SWT.CENTER, true,false);
		gridData_1.widthHint = 142;
		comboMaxOccurs.setLayoutData(gridData_1);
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
		comboMaxOccurs.add("1");
		comboMaxOccurs.add("unbounded");
		super.createButton();
	}

	/**
	 * A name shorter than nodePrefix is cut to the empty string. The remainder is compared
	 * case-insensitively with TAG, MINOCCURS and MAXOCCURS, and any other name returns null.
	 */
	@Override
	public Control getControl(String name) {
		String realName = name.substring(Math.min(name.length(), nodePrefix.length()));
		
		if (realName.equalsIgnoreCase(PropertyNameConstants.TAG)){
			return comboRefElement;
		}
		if (realName.equalsIgnoreCase(PropertyNameConstants.MINOCCURS)){
			return comboMinOccurs;
		}
		if (realName.equalsIgnoreCase(PropertyNameConstants.MAXOCCURS)){
			return comboMaxOccurs;
		}
		return null;
	}
	
	
	public void modelToControl(IContentElement contentElement) {

		// Clears the combo first, so repeated calls do not list each name twice.
		comboRefElement.removeAll();

		// Each entry must be a TreeItem whose text contains ".mdl". The choice is the text before
		// it, so "Header.mdl" gives "Header". Without ".mdl", indexOf returns -1 and substring
		// throws.
		Vector vec_seg = editor.getAnalyze().getSeg_mdl();
		for (int i = 0; i < vec_seg.size(); i++) {
			TreeItem item = (TreeItem) vec_seg.get(i);
			comboRefElement.add(item.getText().substring(0,
					item.getText().indexOf(".mdl")));
		}
		// If the referenced local part is not among the loaded names, indexOf returns -1 and
		// Combo.select ignores it, so nothing is selected; a null ref also leaves the selection
		// empty.
		if (contentElement.getRef() != null) {
			comboRefElement.select(comboRefElement.indexOf(contentElement
					.getRef().getLocalPart()));
		}
		comboMinOccurs.setText(FormatUtil.getOccursStringValue(contentElement
				.getMinOccurs()));
		comboMaxOccurs.setText(FormatUtil.getOccursStringValue(contentElement
				.getMaxOccurs()));
	}

	public void controlToModel(IContentElement contentElement,HashMap<String, String> errorMap) {
		IMDLDocument doc = editor.getMDLDocument();
		// The reference is always rebuilt from the combo text in the document's current target
		// namespace, replacing any namespace the old ref had.
		contentElement.setRef(new QName(doc.getTargetNamespace(),comboRefElement.getText()));
		
		IFormatChildAttributes childAttr = contentElement.getFormatChildAttributes();
		// Existing variable child attributes are kept, so their other settings survive; any other
		// kind, or none, is replaced by a new VariableChildAttributesImpl. The cast below assumes
		// that an existing IVariableChildAttributes is a VariableChildAttributesImpl.
		if(childAttr == null || !(childAttr instanceof IVariableChildAttributes)){
			childAttr = new VariableChildAttributesImpl();
		}
		VariableChildAttributesImpl varChildAttr = (VariableChildAttributesImpl)childAttr;
		// The tag always repeats the reference name, so the ref and the tag stay in step.
		varChildAttr.setTag(comboRefElement.getText());
		contentElement.setFormatChildAttributes(varChildAttr);
		
		// Each occurrence bound is written only when its validator accepts the text, and errorMap
		// is passed to the validator for reporting. A rejected value leaves the element's previous
		// bound in place.
		if (ValidationUIUtil.validateMaxOccursControl
				(comboMaxOccurs.getText(), errorMap)) {
			contentElement.setMaxOccurs(FormatUtil
					.getOccursValue(comboMaxOccurs.getText()));
		}
		// The label text and a CONTENTNODE plus MINOCCURS key are passed along with the value to
		// the integer validator.
		if (ValidationUIUtil
				.validateIntegerValue(minOccureLabel.getText(),comboMinOccurs.getText(),
						PropertyNameConstants.CONTENTNODE
								+ PropertyNameConstants.MINOCCURS, errorMap)) {
			contentElement.setMinOccurs(FormatUtil
					.getOccursValue(comboMinOccurs.getText()));
		} 
	}
}
