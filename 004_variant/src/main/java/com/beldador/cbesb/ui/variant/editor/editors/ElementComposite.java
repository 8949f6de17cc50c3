/*
 * Shows one content element of a variant message format in an editor pane and copies its values
 * back into the model. The constructor builds the widgets. It then fills the datatype combo from
 * the datatype document that belongs to the editor's project and version. modelToControl copies an
 * IContentElement into the widgets, and controlToModel writes the edited text back after
 * validation. getControl maps property names to widgets. var_type is read once from the wrapper
 * and fixes which widgets exist: the description group and the minimum length field are only built
 * for X12, so those fields stay null for other types and every later use checks for null.
 */
package com.beldador.cbesb.ui.variant.editor.editors;

import com.beldador.cbesb.common.i18n.Message;
import com.beldador.cbesb.common.mdl.IContentElement;
import com.beldador.cbesb.common.mdl.IDatatypeDefinition;
import com.beldador.cbesb.common.mdl.IElementDefinition;
import com.beldador.cbesb.common.mdl.IMDLDocument;
import com.beldador.cbesb.common.mdl.IVariableChildAttributes;
import com.beldador.cbesb.common.mdl.IVariableFormatDefinition;
import com.beldador.cbesb.common.mdl.PropertyNameConstants;
import com.beldador.cbesb.common.mdl.impl.ElementDefinitionImpl;
import com.beldador.cbesb.common.mdl.impl.VariableChildAttributesImpl;
import com.beldador.cbesb.common.mdl.impl.VariableFormatDefinitionImpl;
import com.beldador.cbesb.common.mdl.util.FormatDefUtil;
import com.beldador.cbesb.ui.baseformat.editor.utils.FormatUtil;
import com.beldador.cbesb.ui.baseformat.editor.utils.ValidationUIUtil;
import com.beldador.cbesb.ui.util.ProjectUtil;
import com.beldador.cbesb.ui.variant.editor.item.wrapper.AbstractVariantItemWrapper;
import com.beldador.cbesb.ui.variant.editor.item.wrapper.VariantSegmentElementWrapper;

import java.util.HashMap;
import java.util.List;

import javax.xml.namespace.QName;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/** 
 * ElementComposite.java
 * 
 * This composite is used to display an element definition together with its occurrence,
 * length and datatype settings. For X12 models it also displays the description and
 * the minimum length.
 */
public class ElementComposite extends AbstractVariantComposite {

	protected Group elementDefinitionGroup;

	protected Text textDescription;

	protected Text textElementName;

	protected Combo comboEleDatatype;

	protected Group propertiesGroup;

	protected Combo comboMaxOccurs;

	protected Combo comboMinOccurs;

	protected Text textEleAsContentVarMaxLen;

	protected Text textEleAsContentVarMinLen;

	/**
	 * Taken from the wrapper in the constructor before loadDataTypes runs, because loadDataTypes
	 * reads the project name and version from it.
	 */
	protected VariantEditor editor;
	
	protected Tree tree;

	protected StackLayout stackLayout;

	protected FormData formData_8 = new FormData();

	protected FormData formatData_property;

	protected final Label nameLabel_2;

	protected String dataType = "string";

	protected TreeItem item;

	protected boolean pre_save = false; // set while the Ctrl key is held down in an input control

	protected boolean save = false;

	public final String X12 = "x12";

	public final String HL7 = "hl7";

	/**
	 * Compared with X12 in the constructor, loadDataTypes, modelToControl and controlToModel; any
	 * value other than X12 takes the non-X12 branch in each.
	 */
	public String var_type = X12;

	/**
	 * Last part of the datatype document name built in loadDataTypes, after the "//" separator.
	 */
	final String DATATYPE = "datatypes";

	// labels
	private Label minOccursLabel;

	protected Label minLengthLabel;

	protected Label maxLengthLabel;

	/**
	 * The order matters: var_type, item and editor must be set before any widget is built, because
	 * the X12 checks and loadDataTypes depend on them; createButton is called last, after all
	 * groups exist.
	 */
	public ElementComposite(Composite parent, int style, AbstractVariantItemWrapper wrapper) {
		super(parent, style, wrapper);

		this.setLayout(new GridLayout());
		var_type = wrapper.getVarType();
		item = wrapper.getTreeItem();
		editor = wrapper.getVariantEditor();

		elementDefinitionGroup = new Group(this, SWT.NONE);
		GridLayout elementGridLayout = new GridLayout();
		elementGridLayout.numColumns = 2;
		elementDefinitionGroup.setLayout(elementGridLayout);
		elementDefinitionGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		elementDefinitionGroup.setText(new Message(1360).getMessage());
		nameLabel_2 = new Label(elementDefinitionGroup, SWT.NONE);
		nameLabel_2.setText(new Message(1316).getMessage());

		textElementName = new Text(elementDefinitionGroup, SWT.BORDER);
		textElementName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		elementDefinitionGroup.getParent().pack();
		elementDefinitionGroup.pack();
		elementDefinitionGroup.layout();

		// property group
		propertiesGroup = new Group(this, SWT.NONE);
		propertiesGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		// Four columns hold label/field pairs, two pairs per row: min occurs and max occurs share
		// the first row. For X12, min length and max length fill the second row; otherwise max
		// length takes the first two cells of the second row.
		gridLayout.numColumns = 4;
		propertiesGroup.setText(new Message(1342).getMessage());
		propertiesGroup.setLayout(gridLayout);

		minOccursLabel = new Label(propertiesGroup, SWT.NONE);
		minOccursLabel.setText(new Message(1333).getMessage());
		// The combo is created without SWT.READ_ONLY, so besides the preset "0" and "1" any text
		// can be typed; controlToModel validates it as an integer.
		comboMinOccurs = new Combo(propertiesGroup, SWT.BORDER);
		GridData gd_textEleAsContentVarMinOcc = new GridData(SWT.FILL, SWT.CENTER, false, false);
		gd_textEleAsContentVarMinOcc.widthHint = 156;
		comboMinOccurs.setLayoutData(gd_textEleAsContentVarMinOcc);

		Label maxOccureLabel = new Label(propertiesGroup, SWT.NONE);
		GridData gd_maxOccureLabel = new GridData(SWT.FILL, SWT.CENTER, false, false);
		gd_maxOccureLabel.widthHint = 60;
		maxOccureLabel.setLayoutData(gd_maxOccureLabel);
		maxOccureLabel.setText(new Message(1334).getMessage());
		comboMinOccurs.add("0");
		comboMinOccurs.add("1");

		// Offers "1" and "unbounded" but stays editable; the text is checked by
		// validateMaxOccursControl and converted by FormatUtil.getOccursValue.
		comboMaxOccurs = new Combo(propertiesGroup, SWT.BORDER);
		GridData gd_textEleAsContentVarMaxOcc = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd_textEleAsContentVarMaxOcc.widthHint = 172;
		comboMaxOccurs.setLayoutData(gd_textEleAsContentVarMaxOcc);
		comboMaxOccurs.add("1");
		comboMaxOccurs.add("unbounded");

		if (var_type.equals(X12)) {
			minLengthLabel = new Label(propertiesGroup, SWT.NONE);
			minLengthLabel.setText(new Message(1331).getMessage());
			textEleAsContentVarMinLen = new Text(propertiesGroup, SWT.BORDER);
			textEleAsContentVarMinLen.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		}

		maxLengthLabel = new Label(propertiesGroup, SWT.NONE);
		maxLengthLabel.setText(new Message(1332).getMessage());
		textEleAsContentVarMaxLen = new Text(propertiesGroup, SWT.BORDER);
		textEleAsContentVarMaxLen.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

		// The same Ctrl press/release handler is attached to every input control. All of them
		// share the single pre_save flag, so it shows whether Ctrl is held in whichever control
		// has focus.
		comboMaxOccurs.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.CTRL) {
					pre_save = true;
				}
			};

			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.CTRL) {
					pre_save = false;
				}
			}
		});

		comboMinOccurs.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.CTRL) {
					pre_save = true;
				}
			};

			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.CTRL) {
					pre_save = false;
				}
			}
		});

		textEleAsContentVarMaxLen.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.CTRL) {
					pre_save = true;
				}
			};

			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.CTRL) {
					pre_save = false;
				}
			}
		});

		// Guarded because the minimum length field only exists for X12; adding a listener without
		// the check would throw on a null field.
		if (var_type.equals(X12)) {
			textEleAsContentVarMinLen.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					if (e.keyCode == SWT.CTRL) {
						pre_save = true;
					}
				};

				public void keyReleased(KeyEvent e) {
					if (e.keyCode == SWT.CTRL) {
						pre_save = false;
					}
				}
			});
		}

		// Uses a case-insensitive comparison, unlike the other var_type checks, so the description
		// group appears for any casing of "x12".
		if (var_type.equalsIgnoreCase(X12)) {
			Group descriptionGroup = new Group(this, SWT.NONE);
			GridLayout descriptionGridLayout = new GridLayout();
			descriptionGridLayout.marginHeight = 0;
			descriptionGridLayout.marginWidth = 0;
			descriptionGroup.setLayout(descriptionGridLayout);
			descriptionGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			descriptionGroup.setText(new Message(1346).getMessage());
			textDescription = new Text(descriptionGroup, SWT.BORDER);
			GridData gd_textDescription = new GridData(SWT.FILL, SWT.CENTER, true, false);
			gd_textDescription.widthHint = 460;
			textDescription.setLayoutData(gd_textDescription);
			textDescription.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					if (e.keyCode == SWT.CTRL) {
						pre_save = true;
					}
				};

				public void keyReleased(KeyEvent e) {
					if (e.keyCode == SWT.CTRL) {
						pre_save = false;
					}
				}
			});
		}

		Group typeGroup = new Group(this, SWT.NONE);
		GridData typeGroupData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		typeGroupData.widthHint = 292;
		typeGroup.setLayoutData(typeGroupData);
		GridLayout typeGridLayout = new GridLayout();
		typeGridLayout.marginHeight = 0;
		typeGridLayout.marginWidth = 0;
		typeGridLayout.numColumns = 3;
		typeGroup.setLayout(typeGridLayout);
		typeGroup.setText(new Message(1831).getMessage());
		Label label = new Label(typeGroup, SWT.NONE);
		GridData gd_label = new GridData(SWT.FILL, SWT.CENTER, false, false);
		gd_label.widthHint = 33;
		label.setLayoutData(gd_label);
		label.setText(new Message(1832).getMessage());

		comboEleDatatype = new Combo(typeGroup, SWT.BORDER);
		GridData comboDatatypeData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		comboDatatypeData.widthHint = 124;
		comboEleDatatype.setLayoutData(comboDatatypeData);
		comboEleDatatype.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
			}
		});

		// Must run after comboEleDatatype exists. For X12 it also needs the wrapper's tree item to
		// have a parent item, since it reads the parent's data.
		loadDataTypes();
		super.createButton();
	}

	public Tree getTree() {
		return tree;
	}

	public void setTree(Tree tree) {
		this.tree = tree;
	}

	/**
	 * Builds a format spec name and fills the datatype combo from the MDL document it names. The
	 * name is the project name; if the related project list has more than one entry, it adds "::"
	 * and the part of the second entry after its first "/". It ends with "::", the analyzed
	 * version, "//" and DATATYPE. Example: project "P", second related entry "ws/Q", version "V1"
	 * gives "P::Q::V1//datatypes". For X12 the combo lists datatype definitions; otherwise it
	 * lists element definitions.
	 */
	private void loadDataTypes() {
		String file_name = "";
		List project_list = ProjectUtil.getRelatedProject(editor.projectName);
		file_name += editor.projectName;
		if (project_list.size() > 1)
			file_name += "::"
					+ project_list.get(1).toString().substring(
							project_list.get(1).toString().indexOf("/") + 1,
							project_list.get(1).toString().length());
		file_name += "::" + editor.getAnalyze().getVersion() + "//" + DATATYPE;
		// The document is looked up by the element type together with the name built above, so X12
		// and non-X12 elements read different definition sets.
		IMDLDocument mdlDoc = FormatDefUtil.getMdlDocFromFormatSpecUI(var_type, file_name);

		if (var_type.equals(X12)) {
			IDatatypeDefinition[] datatypeDefs = mdlDoc.getAllDatatypeDefinitions();
			for (int i = 0; i < datatypeDefs.length; i++) {
				comboEleDatatype.add(datatypeDefs[i].getName());
			}
			// only add composite element seperator for segment element composites.
			AbstractVariantItemWrapper parentWrapper = (AbstractVariantItemWrapper) wrapper
					.getTreeItem().getParentItem().getData();

			// "Composite" is offered only when the parent tree item wraps a segment element, so
			// elements nested under other items cannot pick it.
			if (parentWrapper instanceof VariantSegmentElementWrapper)
				comboEleDatatype.add("Composite");
		} else {
			IElementDefinition[] elementDefs = mdlDoc.getAllElementDefinitions();
			for (int i = 0; i < elementDefs.length; i++) {
				comboEleDatatype.add(elementDefs[i].getName());
			}
		}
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
	 * Maps a property name to the widget that edits it. Name, description and datatype are matched
	 * against the whole name. Min and max length are matched after removing variablePrefix, and
	 * min and max occurs after removing nodePrefix. A name shorter than a prefix is cut to the
	 * empty string, so a whole name such as name still finds its widget. Unknown names give null,
	 * and so do description and min length for non-X12 elements because those widgets were never
	 * created.
	 */
	@Override
	public Control getControl(String name) {
		String variableRealName = name.substring(Math.min(name.length(), variablePrefix.length()));
		String nodeRealName = name.substring(Math.min(name.length(), nodePrefix.length()));
		if (name.equalsIgnoreCase(PropertyNameConstants.NAME))
			return textElementName;
		else if (name.equalsIgnoreCase(PropertyNameConstants.DESCRIPT))
			return textDescription;
		else if (name.equalsIgnoreCase(PropertyNameConstants.DATATYPE))
			return comboEleDatatype;
		else if (variableRealName.equalsIgnoreCase(PropertyNameConstants.MINLENGTH))
			return textEleAsContentVarMinLen;
		else if (variableRealName.equalsIgnoreCase(PropertyNameConstants.MAXLENGTH))
			return textEleAsContentVarMaxLen;
		else if (nodeRealName.equalsIgnoreCase(PropertyNameConstants.MINOCCURS))
			return comboMinOccurs;
		else if (nodeRealName.equalsIgnoreCase(PropertyNameConstants.MAXOCCURS))
			return comboMaxOccurs;
		else
			return null;
	}

	/**
	 * Fills the widgets from the element, using empty text for a missing name, a missing
	 * description or a length of -1. For X12 a datatype takes priority over a format definition,
	 * which shows as "Composite". If neither is set, the first combo entry is selected and written
	 * back to the element definition as a datatype in the document's target namespace. So
	 * displaying such an element changes the model.
	 */
	public void modelToControl(IContentElement element) {
		String name = FormatUtil.getContentElementName(element);
		textElementName.setText(name == null ? "" : name);
		if (textDescription != null)
			textDescription.setText(element.getElementDefinition().getDescription() == null ? "" : element
					.getElementDefinition().getDescription());

		if (var_type.equals(X12)) {
			if (element.getResolvedElementDef().getDatatype() != null) {
				comboEleDatatype.setText(element.getResolvedElementDef().getDatatype()
						.getLocalPart().toString());
			} else if (element.getResolvedElementDef().getFormatDefinition() != null) {
				comboEleDatatype.setText("Composite");
			} else {
				/** 
				 * Neither a datatype nor a format definition is set, so select the
				 * first datatype and store it on the element definition.
				 */
				comboEleDatatype.select(0);
				// The check avoids storing a datatype with an empty local name when the combo has
				// no entries, because select(0) leaves the text empty in that case.
				if (!comboEleDatatype.getText().equals("")) {
					QName datatype = new QName(editor.getMDLDocument().getTargetNamespace(),
							comboEleDatatype.getText());
					element.getElementDefinition().setDatatype(datatype);
				}
			}
		} else {
			// Non-X12 elements refer to an element definition by QName; only its local part is
			// shown, and the combo falls back to its first entry when none is set.
			if (element.getElementDef() != null)
				comboEleDatatype.setText(element.getElementDef().getLocalPart().toString());
			else
				comboEleDatatype.select(0);
		}

		comboMaxOccurs.setText(FormatUtil.getOccursStringValue(element.getMaxOccurs()));
		comboMinOccurs.setText(FormatUtil.getOccursStringValue(element.getMinOccurs()));

		// The cast assumes the format child attributes are variable attributes; length -1 means
		// unset and is shown as an empty field.
		IVariableChildAttributes varAttr = (IVariableChildAttributes) element
				.getFormatChildAttributes();
		textEleAsContentVarMaxLen
				.setText(varAttr.getMaxLength() == -1 ? "" : String.valueOf(varAttr.getMaxLength()));
		if (textEleAsContentVarMinLen != null) {
			textEleAsContentVarMinLen
					.setText(varAttr.getMinLength() == -1 ? "" : String.valueOf(varAttr.getMinLength()));
		}

		textElementName.setFocus();
	}

	/**
	 * Copies the widgets into the element. The element definition and child attributes are created
	 * first if they are missing, so every later getter returns a non-null object. Each occurs and
	 * length value is written only when its validator returns true; otherwise the element keeps
	 * its previous value. Empty length fields are skipped, so clearing a field does not reset a
	 * stored length.
	 */
	public void controlToModel(IContentElement element,HashMap<String, String> errorMap) {
		// check for content elements with the same name
		ValidationUIUtil.isSameNameExist(this.wrapper.getTreeItem(), errorMap);
		String targetNameSpace = editor.getMDLDocument().getTargetNamespace();

		if (element.getElementDefinition() == null) {
			IElementDefinition elementDef = new ElementDefinitionImpl();
			element.setElementDefinition(elementDef);
		}

		if (element.getFormatChildAttributes() == null) {
			element.setFormatChildAttributes(new VariableChildAttributesImpl());
		}

		if (var_type.equals(X12)) {
			// Choosing "Composite" clears the datatype and, when the element has no format
			// definition yet, installs a new variable one delimited by the CompositeSeparator
			// reference; an existing one is kept as it is. modelToControl therefore shows
			// "Composite" again. Picking a datatype later sets the datatype without removing the
			// format definition; modelToControl checks the datatype first, so the datatype is what
			// appears.
			if (comboEleDatatype.getText().equals("Composite")) {
				if (element.getElementDefinition().getFormatDefinition() == null) {
					element.getElementDefinition().setFormatDefinition(
							new VariableFormatDefinitionImpl());
					IVariableFormatDefinition varFormatDef = (IVariableFormatDefinition) element
							.getElementDefinition().getFormatDefinition();
					QName delimiterRef = new QName(targetNameSpace, "CompositeSeparator");
					varFormatDef.setDelimiterRef(delimiterRef);
				}
				element.getElementDefinition().setDatatype(null);
			} else {
				QName datatype = new QName(editor.getMDLDocument().getTargetNamespace(),
						comboEleDatatype.getText());
				element.getElementDefinition().setDatatype(datatype);
			}

			// For X12 the typed name becomes both the definition name and the element's ref QName
			// in the target namespace. The two must change together or the ref would point at a
			// different name.
			element.getElementDefinition().setName(textElementName.getText());
			QName ref = new QName(editor.getMDLDocument().getTargetNamespace(),
					textElementName.getText());
			element.setRef(ref);
		} else {
			// For non-X12 the combo selects which element definition is referenced, while the
			// typed name is stored separately through setElementDefName.
			QName eleDef = new QName(editor.getMDLDocument().getTargetNamespace(), comboEleDatatype
					.getText());
			element.setElementDef(eleDef);
			element.setElementDefName(textElementName.getText());
		}

		if (textDescription != null)
			element.getElementDefinition().setDescription(textDescription.getText());

		if (ValidationUIUtil.validateMaxOccursControl(comboMaxOccurs.getText(), errorMap))
			element.setMaxOccurs(FormatUtil.getOccursValue(comboMaxOccurs.getText()));

		// The min occurs label text and a CONTENTNODE-prefixed key are passed to the validator
		// along with the value and the error map.
		if (ValidationUIUtil.validateIntegerValue(minOccursLabel.getText(), comboMinOccurs.getText(),
				PropertyNameConstants.CONTENTNODE + PropertyNameConstants.MINOCCURS, errorMap))
			element.setMinOccurs(FormatUtil.getOccursValue(comboMinOccurs.getText()));

		IVariableChildAttributes varAttr = (IVariableChildAttributes) element
				.getFormatChildAttributes();
		// The null check covers non-X12 elements, where this field was never created. A blank
		// value leaves the stored minimum length untouched.
		if (null != textEleAsContentVarMinLen&&!textEleAsContentVarMinLen.getText().trim().equals("")) {
			if (ValidationUIUtil.validateIntegerValue(minLengthLabel.getText(),
					textEleAsContentVarMinLen.getText(), PropertyNameConstants.FORMATDEF_VARIABLE
							+ PropertyNameConstants.MINLENGTH, errorMap))
				varAttr.setMinLength(Integer.parseInt(textEleAsContentVarMinLen.getText()));
		}

		// parseInt runs only after validateIntegerValue has accepted the same text, and its result
		// replaces any earlier maximum length.
		if (null != textEleAsContentVarMaxLen&&!textEleAsContentVarMaxLen.getText().trim().equals("")) {
			if (ValidationUIUtil.validateIntegerValue(maxLengthLabel.getText(),
					textEleAsContentVarMaxLen.getText(), PropertyNameConstants.FORMATDEF_VARIABLE
							+ PropertyNameConstants.MAXLENGTH, errorMap))
				varAttr.setMaxLength(Integer.parseInt(textEleAsContentVarMaxLen.getText()));
		}
	}

}
