/*
 * Placeholder composite with a grid layout and no controls, so getControl always returns null.
 */
package com.beldador.cbesb.ui.baseformat.editor.composites;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Control;

public class EmptyFormatDefComposite extends AbstractComposite {
	public EmptyFormatDefComposite(AbstractComposite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout());
	}

	public Control getControl(String name) {
		return null;
	}
}
