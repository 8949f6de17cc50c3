/*
 * Edits a global element definition by stacking the base element fields above a FormatDefComposite
 * in a one-column grid. Loading and saving pass through both parts in the same order: base info
 * first, then the format definition. setWrapper hands the same wrapper to both.
 */
package com.beldador.cbesb.ui.baseformat.editor.composites;

import com.beldador.cbesb.common.mdl.IElementDefinition;
import com.beldador.cbesb.common.mdl.PropertyNameConstants;
import com.beldador.cbesb.common.mdl.impl.ElementDefinitionImpl;
import com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.AbstractItemWrapper;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Control;

public class GloableElementComposite extends AbstractComposite {

	protected FormatDefComposite formatDefinition;
	protected BaseElementInfoComposite baseInfo;

	public GloableElementComposite(AbstractComposite parent, int style) {
		super(parent, style);

		GridLayout gridLayout = new GridLayout();
		setLayout(gridLayout);

		baseInfo = new BaseElementInfoComposite(this, SWT.NONE);

		GridData gd_baseInfo = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		baseInfo.setLayoutData(gd_baseInfo);

		formatDefinition = new FormatDefComposite(this, SWT.NONE);
		if (formatDefinition != null) {
			GridData gd_formatDefinition = new GridData(SWT.FILL, SWT.CENTER, true, false);
			formatDefinition.setLayoutData(gd_formatDefinition);
		}

	}

	public void modelToControl(IElementDefinition elementDef) {
		baseInfo.modelToControl(elementDef);
		// The format composite chooses its panel from this definition's type, so a null format
		// definition shows the leaf panel.
		formatDefinition.modelToControl(elementDef.getFormatDefinition());
	}

	public void controlToModel(IElementDefinition elementDefinition, HashMap<String, String> errorMap) {

		if (elementDefinition == null) {
			elementDefinition = new ElementDefinitionImpl();
		}

		baseInfo.controlToModel(elementDefinition, errorMap);
		// The value set here is null when the leaf panel is showing.
		elementDefinition.setFormatDefinition(formatDefinition.ControlToModel(errorMap));
	}

	
	/**
	 * Names starting with the FORMATDEF prefix go to the format composite; every other name is
	 * looked up in the base info part.
	 */
	public Control getControl(String name) {
		if(name.startsWith(PropertyNameConstants.FORMATDEF)){
			return formatDefinition.getControl(name);
		}else{
			return baseInfo.getControl(name);		
		}
	}
	
	@Override
	public void setWrapper(AbstractItemWrapper wrapper) {
		super.setWrapper(wrapper);
		baseInfo.setWrapper(wrapper);
		formatDefinition.setWrapper(wrapper);
	}
	

}
