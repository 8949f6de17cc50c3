/*
 * Panel for a definition tree item, with fixed bounds and a FormLayout. It keeps the wrapper's
 * tree item and editor, and returns its target namespace text and form default combo when looked
 * up by attribute name.
 */
package com.beldador.cbesb.ui.variant.editor.editors;

import com.beldador.cbesb.common.mdl.PropertyNameConstants;
import com.beldador.cbesb.ui.variant.editor.item.wrapper.AbstractVariantItemWrapper;

import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

public class DefinitionComposite extends AbstractVariantComposite {
	protected Combo comboRootFormDef;
	protected Text textRootTargeNameSpace;
	protected VariantEditor editor;
	protected TreeItem item;

	public DefinitionComposite(Composite parent, int style,
			AbstractVariantItemWrapper wrapper) {
		super(parent, style, wrapper);
		item = wrapper.getTreeItem();
		editor = wrapper.getVariantEditor();

		setBounds(0, 0, 519, 506);
		this.setLayout(new FormLayout());
	}

	/**
	 * Returns true without saving, so this panel never blocks a change of selection.
	 */
	public boolean saveItem(TreeItem item) {
		return true;
	}

	@Override
	public Control getControl(String attName) {
		// Names are matched case-insensitively, and any other name gives null.
		if (attName.equalsIgnoreCase(PropertyNameConstants.TARGENAMESPACE))
			return textRootTargeNameSpace;
		else if (attName.equalsIgnoreCase(PropertyNameConstants.ELEMENTFORMDEFAULT))
			return comboRootFormDef;
		else
			return null;
	}
}
