/*
 * The X12 variant perspective: the editor area with the Project Explorer on its left.
 */
package com.beldador.cbesb.ui.variant.editor.editors;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class X12VariantPerspective implements IPerspectiveFactory {

	public void createInitialLayout(IPageLayout layout) {
		layout.addView(IPageLayout.ID_PROJECT_EXPLORER, IPageLayout.LEFT, 0.25f, layout.getEditorArea());
	}
}
