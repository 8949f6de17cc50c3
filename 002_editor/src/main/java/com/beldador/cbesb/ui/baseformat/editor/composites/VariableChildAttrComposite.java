/*
 * Binds one child's variable-format attributes (minimum length, maximum length and tag) to a small
 * SWT form and copies them back into the model. modelToControl fills the fields and shows the tag
 * row only when the parent format identifies children by tag. controlToModel reads that visibility
 * to decide whether to write the tag, so it relies on modelToControl having run first. getControl
 * maps a prefixed property name back to its text field, so callers can find the widget that
 * matches an error key.
 */
package com.beldador.cbesb.ui.baseformat.editor.composites;

import com.beldador.cbesb.common.i18n.I18N;
import com.beldador.cbesb.common.i18n.Messages;
import com.beldador.cbesb.common.mdl.IFormatDefinition;
import com.beldador.cbesb.common.mdl.IVariableChildAttributes;
import com.beldador.cbesb.common.mdl.IVariableFormatDefinition;
import com.beldador.cbesb.common.mdl.PropertyNameConstants;
import com.beldador.cbesb.ui.baseformat.editor.utils.ValidationUIUtil;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class VariableChildAttrComposite extends AbstractComposite{
	private Text tagText;
    private Text maxLengthText;
    private Text minLengthText;
    private Label tagLabel;
    private Label minLabel;
    private Label maxLengthLabel;
    
    /**
     * getControl strips this many leading characters from every name it receives before matching.
     */
    protected static String prefix = PropertyNameConstants.CHILDATTR_VARIABLE;
    
	public  VariableChildAttrComposite(AbstractComposite parent, int style) {
		super(parent, style);
		{
			GridLayout gridLayout = new GridLayout();
			this.setLayout(gridLayout);
		}
		{
			Group variableChildAttributesGroup = new Group(this, SWT.NONE);
			variableChildAttributesGroup.setText(I18N.getString(3492));
			GridData gd_variableChildAttributesGroup = new GridData(SWT.FILL, SWT.CENTER, true, false);
			variableChildAttributesGroup.setLayoutData(gd_variableChildAttributesGroup);
			GridLayout groupLayout = new GridLayout();
			// Two columns make each label and the text after it share a row, so creation order
			// fixes the layout.
			groupLayout.numColumns = 2;
			variableChildAttributesGroup.setLayout(groupLayout);
			{
				minLabel = new Label(variableChildAttributesGroup, SWT.NONE);
				minLabel.setLayoutData(new GridData());
				minLabel.setText(I18N.getString(1331));
			}
			//row 1
			{
				minLengthText = new Text(variableChildAttributesGroup, SWT.BORDER);
				minLengthText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
				minLengthText.addKeyListener(new TextKeyListener());
			}
			//row 2
			{
				maxLengthLabel = new Label(variableChildAttributesGroup, SWT.NONE);
				maxLengthLabel.setText(I18N.getString(1332));
			}
			{
		         maxLengthText = new Text(variableChildAttributesGroup, SWT.BORDER);
		         maxLengthText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		         maxLengthText.addKeyListener(new TextKeyListener());
			}
			//row 3
			{
				tagLabel = new Label(variableChildAttributesGroup, SWT.NONE);
				tagLabel.setText(I18N.getString(1324));
			}
			{
				tagText = new Text(variableChildAttributesGroup, SWT.BORDER);
				tagText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
				tagText.addKeyListener(new TextKeyListener());
			}

		}
	}
	public void modelToControl(IVariableFormatDefinition parentFormatDef, IVariableChildAttributes varChildAttr){
		// A length of -1 is treated as unset and shown as an empty field.
		if (varChildAttr.getMinLength() != -1){
			this.minLengthText.setText(String.valueOf(varChildAttr.getMinLength()));
		}else{
			this.minLengthText.setText("");
		}
		if (varChildAttr.getMaxLength() != -1){
			this.maxLengthText.setText(String.valueOf(varChildAttr.getMaxLength()));
		}else{
			this.maxLengthText.setText("");
		}	
		
		// ID method 1 identifies children by tag; a parent without a format identifies none
		if (parentFormatDef != null && parentFormatDef.getIDMethod() == 1){
			tagText.setText(varChildAttr.getTag());
			this.tagText.setVisible(true);
			this.tagLabel.setVisible(true);
		}else{
			this.tagLabel.setVisible(false);
			this.tagText.setVisible(false);
		}
	}
	/**
	 * Blank length fields are skipped, so the model keeps its previous value; a value is parsed
	 * only after validateIntegerValue accepts it.
	 */
	public void controlToModel(IFormatDefinition parentFormatDef, IVariableChildAttributes varChildAttr, HashMap<String, String> errorMap){
		
		if (!maxLengthText.getText().trim().equals("")){
			if (ValidationUIUtil.validateIntegerValue(maxLengthLabel.getText(), 
					maxLengthText.getText(), PropertyNameConstants.CHILDATTR_VARIABLE+PropertyNameConstants.MAXLENGTH, errorMap)){
				varChildAttr.setMaxLength(Integer.parseInt(maxLengthText.getText()));	
			}				
		}

		if (!minLengthText.getText().trim().equals("")){
			if (ValidationUIUtil.validateIntegerValue(minLabel.getText(), 
					minLengthText.getText(), PropertyNameConstants.CHILDATTR_VARIABLE+PropertyNameConstants.MINLENGTH, errorMap)){
				varChildAttr.setMinLength(Integer.parseInt(minLengthText.getText()));			
			}
		}

		// The cast throws ClassCastException unless the parent is a variable format definition.
		IVariableFormatDefinition varFormatDef = (IVariableFormatDefinition)parentFormatDef;	
		// SWT's isVisible is also false when an ancestor is hidden, so the tag is only written
		// while the whole form is showing.
		if (tagText.isVisible()){
			// Tag length is enforced only for fixed-length tags (no tag delimiter); for example,
			// tag length 3 and text "AB" adds an error under the tag key, yet the tag is still
			// stored.
			if (varFormatDef.getTagDelimiter().equals("")){
				if (varFormatDef.getTagLength() > 0 && tagText.getText().length() != varFormatDef.getTagLength()){
					errorMap.put(PropertyNameConstants.CHILDATTR_VARIABLE + PropertyNameConstants.TAG,
							Messages.get(1362, varFormatDef.getTagLength()));
				}					
			}	
			varChildAttr.setTag(tagText.getText());				
		}
	}
	
	public Control getControl(String name) {
	    // The name must be at least as long as prefix, or substring throws; unknown names return
	    // null.
	    String realName = name.substring(prefix.length());
	    if (realName.equalsIgnoreCase("MinLength"))
	        return minLengthText;
	    if (realName.equalsIgnoreCase("MaxLength"))
	        return maxLengthText;
	    if (realName.equalsIgnoreCase("Tag"))
	        return tagText;
	    return null;
	  }
}
