/*
 * Wires the variant test editor's choose-source-data action into the workbench toolbar. One
 * retarget action is created with the id CHOSEACTION and added to the toolbar. Each time a
 * VariantTestEditor becomes active, that editor's own action is registered as the global handler
 * under the same id, so the toolbar button runs the action of the editor in focus.
 */
package com.beldador.cbesb.ui.variant.test;

import com.beldador.cbesb.ui.baseformat.editor.Activator;
import com.beldador.cbesb.ui.util.resource.ESBResourceManager;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.actions.LabelRetargetAction;
import org.eclipse.ui.part.EditorActionBarContributor;

/**
 * Contributes the "Choose Source Data" action of the variant test editor.
 */
public class VariantTestEditorActionContributor extends EditorActionBarContributor {

	/**
	 * Replaced from the newly active editor on every activation, so the handler always belongs to
	 * the editor in focus.
	 */
	private ChoseAction choseAction;

	private static final String CHOSEACTION = "choseAction";

	/**
	 * Shares the CHOSEACTION id with the global handler registered in makeGlobalActions; that
	 * shared id is what links the button to the editor's action.
	 */
	private LabelRetargetAction retargetChoseAction = new LabelRetargetAction(CHOSEACTION,
			"Choose Source Data");

	/**
	 * Creates the contributor.
	 */
	public VariantTestEditorActionContributor() {
		super();
	}

	/*
	 * Called to initialiaze the contributor inside a workbench page
	 */
	@Override
	public void init(IActionBars bars, IWorkbenchPage page) {
		super.init(bars, page);
		retargetChoseAction.setToolTipText("Choose Source Data");
		retargetChoseAction.setImageDescriptor(ESBResourceManager
				.getPluginImageDescriptor(Activator.getDefault(), "icons/test.gif"));
	}

	/*
	 * (non-JSDoc) Method declared on IEditorActionBarContributor.
	 */
	public void setActiveEditor(IEditorPart part) {
		// Only VariantTestEditor parts are expected here; any other editor type fails this cast.
		VariantTestEditor editor = (VariantTestEditor) part;
		choseAction = editor.actionChose;
		makeGlobalActions(editor, getActionBars());
		// Runs after the handler is registered, so the retarget action picks up the handler just
		// set for this part.
		retargetChoseAction.partActivated(part);
	}

	private void makeGlobalActions(VariantTestEditor editor, IActionBars actionBars) {
		actionBars.setGlobalActionHandler(CHOSEACTION, choseAction);
	}

	public void contributeToToolBar(IToolBarManager toolBarManager) {
		toolBarManager.add(retargetChoseAction);
	}
}
