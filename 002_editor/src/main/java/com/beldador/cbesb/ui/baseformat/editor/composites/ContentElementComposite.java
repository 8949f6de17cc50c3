/*
 * Edits a content element by combining the inherited global-element fields with a child-attribute
 * editor and a min/max occurs editor. Loading and saving walk the same three parts in the same
 * order: the element definition through the superclass, then the format child attributes, then the
 * content node occurrence values. Control lookup by property name is routed to the part whose
 * prefix matches.
 */
package com.beldador.cbesb.ui.baseformat.editor.composites;

import com.beldador.cbesb.common.mdl.IContentElement;
import com.beldador.cbesb.common.mdl.IFormatDefinition;
import com.beldador.cbesb.common.mdl.PropertyNameConstants;
import com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.AbstractItemWrapper;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;

public class ContentElementComposite extends GloableElementComposite {

	private ChildAttrComposite childFormatAttributes;
	private ContentNodeInfoComposite contentNodeInfo;

	/**
	 * Create the composite.
	 * 
	 * @param parent
	 * @param style
	 */
	public ContentElementComposite(AbstractComposite parent, int style) {
		super(parent, style);

		childFormatAttributes = new ChildAttrComposite(this, SWT.NONE);
		if (childFormatAttributes != null) {
			// Both sub-composites span two columns and fill horizontally without growing
			// vertically.
			GridData gd_childFormatAttributes = new GridData(SWT.FILL,
					SWT.CENTER, true, false, 2, 1);

			childFormatAttributes.setLayoutData(gd_childFormatAttributes);
		}
		contentNodeInfo = new ContentNodeInfoComposite(this, SWT.NONE);
		GridData gd_contentNodeInfo = new GridData(SWT.FILL, SWT.CENTER, true,
				false, 2, 1);
		contentNodeInfo.setLayoutData(gd_contentNodeInfo);

	}

	/**
	 * Move the data from model to controls.
	 * 
	 * @param parentFormatDef
	 * @param contentElement
	 */
	public void modelToControl(IFormatDefinition parentFormatDef,
			IContentElement contentElement) {
		super.modelToControl(contentElement.getElementDefinition());
		childFormatAttributes.modelToControl(parentFormatDef,
				contentElement.getFormatChildAttributes());
		contentNodeInfo.modelToControl(contentElement);
		// The parent is laid out again because loading the child attributes may have switched the
		// stacked page between fixed and variable, which changes this composite's size.
		getParent().layout();
	}

	/**
	 * Move the data from controls back to model.
	 * 
	 * @param errorMap
	 */
	public void controlToModel(IFormatDefinition parentFormatDef,
			IContentElement contentElement, HashMap<String, String> errorMap) {
		super.controlToModel(contentElement.getElementDefinition(), errorMap);
		// The model's child attributes are replaced by the new object built from the visible page;
		// the same errorMap is handed to every part.
		contentElement.setFormatChildAttributes(childFormatAttributes
				.controlToModel(parentFormatDef, errorMap));
		contentNodeInfo.controlToModel(contentElement, errorMap);
	}

	/**
	 * Return the new node's control
	 * 
	 * @param name
	 * @return
	 */
	@Override
	public Control getControl(String name) {
		// Names with the child-attribute prefix go to that editor, content-node names go to the
		// occurs editor, and everything else falls through to the superclass.
		if (name.startsWith(PropertyNameConstants.CHILDATTR)) {
			return childFormatAttributes.getControl(name);
		} else if (name.startsWith(PropertyNameConstants.CONTENTNODE)) {
			return contentNodeInfo.getControl(name);
		} else {
			return super.getControl(name);
		}
	}

	@Override
	public void setWrapper(AbstractItemWrapper wrapper) {
		super.setWrapper(wrapper);

		// Both parts get the same wrapper as this composite.
		childFormatAttributes.setWrapper(wrapper);
		contentNodeInfo.setWrapper(wrapper);
	}

}
