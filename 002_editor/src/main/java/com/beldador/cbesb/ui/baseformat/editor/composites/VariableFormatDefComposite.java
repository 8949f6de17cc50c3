/*
 * Edits a variable format definition: the ID method (by position or by tag), field delimiter,
 * escape and quote characters, and one shared field whose meaning depends on the other choices.
 * With tag identification that field holds either a fixed tag length or a tag delimiter, chosen by
 * two radio buttons; with position identification it holds the repeat delimiter, and its label is
 * swapped to match. modelToControl and controlToModel copy in opposite directions. Changing the ID
 * method runs controlToModel and then modelToControl on a fresh model, so both must stay
 * consistent about which model property each mode uses. getControl maps property names from error
 * keys back to widgets.
 */
package com.beldador.cbesb.ui.baseformat.editor.composites;

import com.beldador.cbesb.common.i18n.I18N;
import com.beldador.cbesb.common.i18n.Message;
import com.beldador.cbesb.common.mdl.IVariableFormatDefinition;
import com.beldador.cbesb.common.mdl.PropertyNameConstants;
import com.beldador.cbesb.common.mdl.impl.VariableFormatDefinitionImpl;
import com.beldador.cbesb.ui.baseformat.editor.common.FormatConstants;
import com.beldador.cbesb.ui.baseformat.editor.utils.ValidationUIUtil;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class VariableFormatDefComposite extends AbstractComposite {
	/**
	 * Shared field whose content is a tag length, a tag delimiter or a repeat delimiter, depending
	 * on the ID method and the radio selection.
	 */
	private Text uncertainText;
	private Text quoteCharText;
	private Text escapeCharText;
	private Text delimiterText;
	private Label  delimiterLabel;
	private Combo  idMethodCombo;
    private Button fixedLengthButton;
    private Button variableLengthButton;
    /**
     * Relabeled whenever the meaning of uncertainText changes, and passed to validation as the
     * field's display name.
     */
    private Label uncertainLabel;
	public static String prefix = PropertyNameConstants.FORMATDEF_VARIABLE;

	public VariableFormatDefComposite(AbstractComposite parent, int style) {
		super(parent, style);
		{
			GridLayout gridLayout = new GridLayout();
			this.setLayout(gridLayout);
		}
		{
			Group variableFormatDefinitionGroup = new Group(this, SWT.NONE);
			variableFormatDefinitionGroup.setText(I18N.getString(3493));
			GridLayout groupLayout = new GridLayout();
			// Six columns, so widgets fill rows in the order they are created; reordering the
			// blocks below moves fields between rows.
			groupLayout.numColumns = 6;
			variableFormatDefinitionGroup.setLayout(groupLayout);
			GridData gd_variableFormatDefinitionGroup = new GridData(SWT.FILL, SWT.CENTER, true, false);
            gd_variableFormatDefinitionGroup.minimumWidth=100;
			variableFormatDefinitionGroup.setLayoutData(gd_variableFormatDefinitionGroup);
			{
				Label idMethodLabel = new Label(variableFormatDefinitionGroup, SWT.NONE);
				idMethodLabel.setLayoutData(new GridData());
				idMethodLabel.setText(I18N.getString(1348));
			}
			//row 1
	         {
	             // With SWT.NONE the combo text is editable; controlToModel treats any text other
	             // than the position constant as ID method 1.
	             idMethodCombo = new Combo(variableFormatDefinitionGroup, SWT.NONE);
	             idMethodCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
	             idMethodCombo.add(FormatConstants.IDMETHOD_POSITION);
	             idMethodCombo.add(FormatConstants.IDMETHOD_TAG);
	             idMethodCombo.addSelectionListener(new SelectionAdapter(){
	            	 public void widgetSelected(SelectionEvent e){
	                		idMethodChanged();
	            	 }
	             });
	         }	
	         {
	             delimiterLabel = new Label(variableFormatDefinitionGroup, SWT.NONE);
	             delimiterLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
	             delimiterLabel.setText(I18N.getString(2013));	             
	         }	
			//row 2
	         {
	             delimiterText = new Text(variableFormatDefinitionGroup, SWT.BORDER);
	             GridData gd_delimiterText = new GridData(SWT.FILL, SWT.CENTER, false, false);
	             gd_delimiterText.widthHint = 60;
	             delimiterText.setLayoutData(gd_delimiterText);
	             delimiterText.addKeyListener(new TextKeyListener());
	             
	         }	
	         {
	             Label escapeCharLabel = new Label(variableFormatDefinitionGroup, SWT.NONE);
	             escapeCharLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
	             escapeCharLabel.setText(I18N.getString(1322));	                          
	         }
	         {
	         	escapeCharText = new Text(variableFormatDefinitionGroup, SWT.BORDER);
	        	 escapeCharText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	        	 escapeCharText.addKeyListener(new TextKeyListener());
	         }	
	         //row 3
	         {
	             // Each radio button relabels and clears the shared field through selectChanged.
	             fixedLengthButton= new Button(variableFormatDefinitionGroup, SWT.RADIO);
	             fixedLengthButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));	
	             fixedLengthButton.addSelectionListener(new SelectionAdapter(){
	          		public void widgetSelected(SelectionEvent e){
	                		selectChanged(true);		             		              		
	             	}
	             });
	             fixedLengthButton.setText(I18N.getString(1319));	
	         }
	         {

	            variableLengthButton = new Button(variableFormatDefinitionGroup, SWT.RADIO);
  	            variableLengthButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));	                          
  	            variableLengthButton.addSelectionListener(new SelectionAdapter(){
	          		public void widgetSelected(SelectionEvent e){
	                		selectChanged(false);		             		              		
	             	}
	             });
	            variableLengthButton.setText(I18N.getString(1320));	
	         }
	         {
	             Label quoteCharLabel = new Label(variableFormatDefinitionGroup, SWT.NONE);
	             quoteCharLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
	             quoteCharLabel.setText(I18N.getString(1323));	                          
	         }
	         //row 4
	         {
	        	quoteCharText = new Text(variableFormatDefinitionGroup, SWT.BORDER);
	        	GridData gd_quoteCharText = new GridData(SWT.FILL, SWT.TOP, false, false);
	        	quoteCharText.setLayoutData(gd_quoteCharText);
	        	quoteCharText.addKeyListener(new TextKeyListener());
	          }     
	         {
	        	uncertainLabel = new Label(variableFormatDefinitionGroup, SWT.NONE);
	        	uncertainLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
	        	// Initial label only; modelToControl and selectChanged replace it.
	        	uncertainLabel.setText("Uncertain");
	         }	 
	         {
	        	uncertainText = new Text(variableFormatDefinitionGroup, SWT.BORDER);
	           	uncertainText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	          	uncertainText.addKeyListener(new TextKeyListener());
	         }
		}
	}
	
	public void modelToControl(IVariableFormatDefinition varFormatDef){
	    // ID method 1 is by tag, 0 is by position
	    if (varFormatDef.getIDMethod() == 1)
	            idMethodCombo.setText(FormatConstants.IDMETHOD_TAG);
	        else if (varFormatDef.getIDMethod() == 0)
	        		idMethodCombo.setText(FormatConstants.IDMETHOD_POSITION);
		    
       // The length/delimiter choice only applies to tag identification, so the radios are hidden
       // otherwise.
       this.fixedLengthButton.setVisible(varFormatDef.getIDMethod() == 1);
       this.variableLengthButton.setVisible(varFormatDef.getIDMethod() == 1);
	        
	    if (varFormatDef.getIDMethod() == 1){
    		// A non-empty tag delimiter means variable-length tags; an empty one means fixed
    		// length, which matches how controlToModel stores the fixed case.
    		if (!varFormatDef.getTagDelimiter().equals("")){
    			this.fixedLengthButton.setSelection(false);
    			this.variableLengthButton.setSelection(true);
    			uncertainText.setText(ValidationUIUtil.escapeDelimiterChars(varFormatDef.getTagDelimiter()));
    			this.uncertainLabel.setText(I18N.getString(1326));
    		}else{	  		
    			this.fixedLengthButton.setSelection(true);
    			this.variableLengthButton.setSelection(false);
    	        // A tag length of -1 counts as unset and leaves the text as it was.
    	        if (varFormatDef.getTagLength()!= -1)
    	            uncertainText.setText(String.valueOf(varFormatDef.getTagLength()));
    	        this.uncertainLabel.setText(I18N.getString(1325));
    		}	    		
	    }else{
	    	uncertainText.setText(ValidationUIUtil.escapeDelimiterChars(varFormatDef.getRepeatDelimiter()));
	    	this.uncertainLabel.setText(I18N.getString(1327));
	    }
	    delimiterText.setText(ValidationUIUtil.escapeDelimiterChars(varFormatDef.getDelimiter()));
        // A char of 0 stands for "none" and is shown as an empty field; controlToModel maps an
        // empty field back to 0.
        escapeCharText.setText((varFormatDef.getEscapeChar() == 0) ? "" : ValidationUIUtil.escapeDelimiterChars(String.valueOf(varFormatDef.getEscapeChar())));
        quoteCharText.setText((varFormatDef.getQuoteChar() == 0) ? "" : ValidationUIUtil.escapeDelimiterChars(String.valueOf(varFormatDef.getQuoteChar())));

	}
	public void controlToModel(IVariableFormatDefinition varFormatDef, HashMap<String, String> errorMap){

	    // The ID method is written first because the branch at the end reads it back from the
	    // model to choose which property the shared field fills.
	    if (idMethodCombo.getText().equals(FormatConstants.IDMETHOD_POSITION)){
            varFormatDef.setIDMethod((byte) 0);
        }else {
            varFormatDef.setIDMethod((byte) 1);
        }
    	varFormatDef.setDelimiter(ValidationUIUtil.unEscapeDelimiterChars(delimiterText.getText()));
	    String data = ValidationUIUtil.unEscapeDelimiterChars(escapeCharText.getText());
	    // Escape sequences are resolved before the length check, so one escaped character counts
	    // as one char; for example, two characters such as "ab" add an error and leave the model's
	    // escape char unchanged.
	    if (this.validateCharText(data, prefix + PropertyNameConstants.ESCAPECHAR, new Message(1410,I18N.getString(1322)).getMessage() , errorMap)){
	        // An empty entry passes validation and clears the char to 0.
	        if (data.length() == 1)
	            varFormatDef.setEscapeChar(data.charAt(0));
	        else
	        	varFormatDef.setEscapeChar((char)0);
	    }
	    data = ValidationUIUtil.unEscapeDelimiterChars(quoteCharText.getText());
	    if (this.validateCharText(data, prefix + PropertyNameConstants.QUOTECHAR, new Message(1410,I18N.getString(1323)).getMessage() , errorMap)){
	        if (data.length() == 1)
	            varFormatDef.setQuoteChar(data.charAt(0));
	        else
	        	varFormatDef.setQuoteChar((char)0);
	    }	  	    
	    if (varFormatDef.getIDMethod() == 1){
	    	if (fixedLengthButton.getSelection()){
	    		if (ValidationUIUtil.validateIntegerValue(uncertainLabel.getText(), 
	    				uncertainText.getText(), prefix+PropertyNameConstants.TAGLENGT_OR_TAGDELIMITER, errorMap)){
	    		    // Parsed only after validateIntegerValue accepts the text, so an invalid
	    		    // length leaves the old tag length in the model.
	    		    varFormatDef.setTagLength(Integer.parseInt(uncertainText.getText()));
	    		}		    	    			
	    	    // The delimiter is emptied so that modelToControl, and
	    	    // VariableChildAttrComposite's tag length check, both read this definition as
	    	    // fixed length.
	    	    varFormatDef.setTagDelimiter("");
	    	}else{
	    		// The result of this check does not gate the store below; an empty entry becomes
	    		// an empty tag delimiter, which modelToControl then reads back as fixed length.
	    		ValidationUIUtil.validateRequiredValue(uncertainLabel.getText(), 
	    				uncertainText.getText(), prefix+PropertyNameConstants.TAGLENGT_OR_TAGDELIMITER, errorMap);
	    		varFormatDef.setTagDelimiter(ValidationUIUtil.unEscapeDelimiterChars(uncertainText.getText()));		    		
	    	}	    	    	
	    }else
	    	varFormatDef.setRepeatDelimiter(ValidationUIUtil.unEscapeDelimiterChars(uncertainText.getText()));

	}
    // Round-trips the controls through a fresh model so the ID-method dependent fields refresh
    private void idMethodChanged(){
		// Properties that controlToModel does not write, such as a tag length rejected by
		// validation, keep whatever a new VariableFormatDefinitionImpl starts with, and that value
		// is shown.
		IVariableFormatDefinition varFormatDef = new VariableFormatDefinitionImpl();
		// The error map is thrown away, so validation problems found while switching modes are not
		// reported.
		this.controlToModel(varFormatDef, new HashMap<String, String>());			
		this.modelToControl(varFormatDef);
    }

	private void selectChanged(boolean bFixedLength){
       // A length and a delimiter cannot stand in for each other, so the field is cleared in both
       // cases.
       if(bFixedLength){
    	   this.uncertainText.setText("");	    	   
	       this.uncertainLabel.setText(I18N.getString(1325));
       }else{
    	   this.uncertainText.setText("");
	       this.uncertainLabel.setText(I18N.getString(1326));
       }
    }
	protected boolean validateCharText(String data, String controlName, String message, HashMap<String,String> errorMap){
        // Only text longer than one character is an error; empty and single-character entries
        // pass.
        if (data.length() > 1){
            errorMap.put(controlName, message);
            return false;
        }	
        return true;
	}
	public Control getControl(String name){
	    String realName = name.substring(prefix.length());
	    if (realName.equalsIgnoreCase(PropertyNameConstants.QUOTECHAR))
	        return quoteCharText;
	    if (realName.equalsIgnoreCase(PropertyNameConstants.ESCAPECHAR))
	        return escapeCharText;
	    if (realName.equalsIgnoreCase(PropertyNameConstants.DELIMITER))
	        return delimiterText;
	    if (realName.equalsIgnoreCase(PropertyNameConstants.IDMETHOD))
	        return idMethodCombo;
        // Any name not matched above falls through to the shared field, so tag length, tag
        // delimiter and repeat delimiter keys all resolve to it; the name must be at least as long
        // as prefix, or substring throws.
        return uncertainText;
	}
}
