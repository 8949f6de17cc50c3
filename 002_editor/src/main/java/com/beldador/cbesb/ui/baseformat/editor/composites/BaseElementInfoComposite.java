/*
 * Edit form for an element definition's name, description, type (variable, fixed or leaf) and
 * datatype, laid out as label/control pairs in a two-column grid. modelToControl fills the
 * controls from a definition. controlToModel writes them back into a definition and records
 * validation messages in an error map keyed by property name. When the type changes, a fresh
 * definition is built from the current controls and the parent GloableElementComposite redisplays
 * it, so the datatype's enablement follows the chosen type. getControl returns the control for a
 * property name.
 */
package com.beldador.cbesb.ui.baseformat.editor.composites;

import com.beldador.cbesb.common.i18n.I18N;
import com.beldador.cbesb.common.i18n.Messages;
import com.beldador.cbesb.common.mdl.IElementDefinition;
import com.beldador.cbesb.common.mdl.IVariableFormatDefinition;
import com.beldador.cbesb.common.mdl.PropertyNameConstants;
import com.beldador.cbesb.common.mdl.impl.ElementDefinitionImpl;
import com.beldador.cbesb.common.mdl.impl.FixedFormatDefinitionImpl;
import com.beldador.cbesb.common.mdl.impl.MDLDocumentImpl;
import com.beldador.cbesb.common.mdl.impl.VariableFormatDefinitionImpl;
import com.beldador.cbesb.ui.baseformat.editor.common.FormatConstants;
import com.beldador.cbesb.ui.baseformat.editor.utils.ValidationUIUtil;
import com.beldador.cbesb.ui.util.MsgUtil;

import java.util.HashMap;

import javax.xml.namespace.QName;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class BaseElementInfoComposite extends AbstractComposite {

    private Combo typeCombo;
    private Combo dataTypeCombo;
    private Text descriptText;

    private Text nameText;

    private Label nameLabel;

    /**
     * Index of the type currently in effect, in the order entries are added (0 variable, 1 fixed,
     * 2 leaf). It is used to ignore reselecting the same entry and to roll back a rejected change.
     */
    private int lastTypeIndex = 0;

    /**
     * @param parentComposite
     *            the parent
     * @param style
     *            the style
     */
    public BaseElementInfoComposite(final GloableElementComposite parentComposite,
            int style) {
        // This constructor takes its wrapper from parentComposite, so the parent must already have
        // one.
        super(parentComposite, style);
        
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        setLayout(gridLayout);

        nameLabel = new Label(this, SWT.NONE);
        GridData gd_nameLabel = new GridData(SWT.FILL, SWT.CENTER, false,
                false);
        nameLabel.setLayoutData(gd_nameLabel);
        nameLabel.setText(I18N.getString(1812));
        nameText = new Text(this, SWT.BORDER);

        // Pressing Enter in the name or description field applies the wrapper immediately.
        nameText.addKeyListener(new TextKeyListener());
        GridData gd_nameText = new GridData(SWT.FILL, SWT.CENTER, true, false);
        nameText.setLayoutData(gd_nameText);
        
        Label descriptLabel = new Label(this, SWT.NONE);
        descriptLabel.setText(I18N.getString(1346));

        descriptText = new Text(this, SWT.BORDER);

        descriptText.addKeyListener(new TextKeyListener());

        GridData gd_descriptText = new GridData(SWT.FILL, SWT.CENTER, true,
                false);
        descriptText.setLayoutData(gd_descriptText);
        
        Label typeLabel = new Label(this, SWT.NONE);
        typeLabel.setText(I18N.getString(1832));

        // Without SWT.READ_ONLY the combo accepts typed text. controlToModel treats any text other
        // than leaf or fixed as variable.
        typeCombo = new Combo(this, SWT.NONE);

        GridData gd_typeCombo = new GridData(SWT.FILL, SWT.CENTER, true, false);
        typeCombo.setLayoutData(gd_typeCombo);

        typeCombo.add(FormatConstants.TYPE_VARIABLE);
        typeCombo.add(FormatConstants.TYPE_FIXED);
        typeCombo.add(FormatConstants.TYPE_LEAF);

        typeCombo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {

                int curSelIndex = typeCombo.getSelectionIndex();

                // Reselecting the type already in effect is ignored, so the form is not rebuilt.
                if (curSelIndex == lastTypeIndex)
                    return;

                // Index 2 is leaf. An item that already has children cannot become a leaf. For
                // example, with lastTypeIndex 0 and three child items, choosing leaf shows a
                // warning and the combo returns to variable.
                if (typeCombo.getSelectionIndex() == 2
                        && wrapper.getTreeItem().getItemCount() > 0)
                // a leaf element can not contain child elements
                {
                    MsgUtil.warningMsg(Messages.get(1353));
                    typeCombo.select(lastTypeIndex);
                    return;
                }

                lastTypeIndex = curSelIndex;

                // Refresh the controls from a new model
                IElementDefinition elementDefinition = new ElementDefinitionImpl();
                dataTypeCombo.setEnabled(curSelIndex == 2);
                // The error map here is thrown away, so changing the type only refreshes the
                // controls. The parent then redraws from this temporary model, which for example
                // enables the datatype only when leaf is chosen.
                controlToModel(elementDefinition, new HashMap<String, String>());
                
                parentComposite.modelToControl(elementDefinition);

            }

        });

        Label datatypeLabel = new Label(this, SWT.NONE);
        datatypeLabel.setText(I18N.getString(1831));

        dataTypeCombo = new Combo(this, SWT.NONE);

        GridData gd_dataTypeCombo = new GridData(SWT.FILL, SWT.CENTER, true,
                false);
        dataTypeCombo.setLayoutData(gd_dataTypeCombo);

        dataTypeCombo.add(FormatConstants.TYPE_STRING);

    }
    
    public void modelToControl(IElementDefinition model) {
        // A null name or description is shown as empty text, because SWT's Text.setText rejects
        // null.
        nameText.setText(model.getName() == null ? "" : model.getName());
        descriptText.setText(model.getDescription() == null ? "" : model.getDescription());

        // set this before dataTypeCombo
        typeCombo.setText(FormatConstants.getElementType(model));

        // The datatype always shows the string label, its only entry. It is editable only when the
        // model carries a datatype, which means the element is a leaf.
        dataTypeCombo.setText(FormatConstants.TYPE_STRING);
        dataTypeCombo.setEnabled(model.getDatatype() != null);

        // lastTypeIndex is resynced to the displayed type. If that text is not one of the three
        // entries, indexOf gives -1, so the next pick of any entry counts as a change.
        lastTypeIndex = typeCombo.indexOf(typeCombo.getText());
    }

    public void controlToModel(IElementDefinition elementDefinition,
            HashMap<String, String> errorMap) {
        // The same-name check only records into errorMap. The values below are written regardless,
        // so callers must inspect errorMap before relying on the model.
        ValidationUIUtil.isSameNameExist(wrapper.getTreeItem(), errorMap);

        elementDefinition.setName(nameText.getText());
        elementDefinition.setDescription(descriptText.getText());

        // Any text other than exactly leaf or fixed, including typed text, falls through to the
        // variable branch.
        if (typeCombo.getText().equals(FormatConstants.TYPE_LEAF)) {
            // A leaf with children is reported under the TYPE key, but the model is still updated
            // as a leaf.
            if (wrapper.getTreeItem().getItemCount() > 0) {
                errorMap.put(PropertyNameConstants.TYPE, Messages.get(1353));
            }
            // dataType field only applies
            // when the Element is a leaf, and stays unset on a leaf shown without one (getEnabled: the
            // workbench disables the editor's ancestors while it saves)
            elementDefinition.setDatatype(dataTypeCombo.getEnabled() ? new QName(MDLDocumentImpl.MDL_NS,
                    dataTypeCombo.getText()) : null);
            // Clearing the format definition keeps getElementType reporting leaf and leaves no
            // stale structure.
            elementDefinition.setFormatDefinition(null);
        } else if (typeCombo.getText().equals(FormatConstants.TYPE_FIXED)) {
            // Fixed and variable elements need at least one child item. Empty ones get an error
            // under TYPE.
            if (wrapper.getTreeItem().getItemCount() == 0)
                errorMap.put(PropertyNameConstants.TYPE, Messages.get(1351));
            // A new, empty fixed definition replaces whatever was there, so settings held by the
            // previous definition are not carried over.
            elementDefinition.setFormatDefinition(new FixedFormatDefinitionImpl());
            elementDefinition.setDatatype(null);
        } else {
            if (wrapper.getTreeItem().getItemCount() == 0)
                errorMap.put(PropertyNameConstants.TYPE, Messages.get(1350));
            IVariableFormatDefinition formatDef = new VariableFormatDefinitionImpl();


            elementDefinition.setFormatDefinition(formatDef);
            elementDefinition.setDatatype(null);
        }

    }

    public Control getControl(String name) {
        // Property names match case-insensitively, and an unknown name gives null, so callers must
        // check the result.
        if (name.equalsIgnoreCase(PropertyNameConstants.NAME))
            return nameText;
        else if (name.equalsIgnoreCase(PropertyNameConstants.DESCRIPT))
            return descriptText;
        else if (name.equalsIgnoreCase(PropertyNameConstants.TYPE))
            return typeCombo;
        else if (name.equalsIgnoreCase(PropertyNameConstants.DATATYPE))
            return dataTypeCombo;
        else
            return null;

    }

}
