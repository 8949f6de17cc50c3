/*
 * Contributes six toolbar buttons for the variant tree editor: insert field, insert reference,
 * insert group, move down, move up and test. Each button is a retarget action with a fixed id.
 * When an editor becomes active, its tree actions are registered as global handlers under those
 * ids, and the retarget actions are then told the part is active so they bind to those handlers.
 * init adds tooltips and icons, and contributeToToolBar lays the buttons out in two separated
 * groups.
 */
package com.beldador.cbesb.ui.variant.editor.editors;

import com.beldador.cbesb.common.i18n.Message;
import com.beldador.cbesb.ui.baseformat.editor.utils.FormatUtil;
import com.beldador.cbesb.ui.util.resource.ESBResourceManager;
import com.beldador.cbesb.ui.variant.editor.Activator;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.actions.LabelRetargetAction;
import org.eclipse.ui.part.EditorActionBarContributor;

public class X12EditorActionContributor extends EditorActionBarContributor {

	/**
	 * These ids are shared by the retarget actions and the global action handlers; both sides must
	 * use the same string for a button to find its handler.
	 */
	private static final String FIELDACTION = "fieldAction";
	private static final String REFERENCEACTION = "referenceAction";
	private static final String GROUPACTION = "groupAction";
	private static final String DOWNACTION = "downAction";
	private static final String UPACTION = "upAction";
	private static final String TESTACTION = "testAction";
	private LabelRetargetAction retargetFieldAction = new LabelRetargetAction(FIELDACTION,
			new Message(1823).getMessage());
	private LabelRetargetAction retargetReferenceAction = new LabelRetargetAction(REFERENCEACTION,
			new Message(1570).getMessage());
	private LabelRetargetAction retargetGroupAction = new LabelRetargetAction(GROUPACTION,
			new Message(1822).getMessage());
	private LabelRetargetAction retargetDownAction = new LabelRetargetAction(DOWNACTION,
			new Message(1375).getMessage());
	private LabelRetargetAction retargetUpAction = new LabelRetargetAction(UPACTION,
			new Message(1374).getMessage());
	private LabelRetargetAction retargetTestAction = new LabelRetargetAction(TESTACTION,
			new Message(1415).getMessage());

	@Override
	public void init(IActionBars bars, IWorkbenchPage page) {
		super.init(bars, page);

		// Each tooltip reuses the same message as the action's label, and icons are loaded from
		// this plugin's icons folder through its Activator.
		retargetFieldAction.setToolTipText(new Message(1823).getMessage());
		retargetFieldAction.setImageDescriptor(ESBResourceManager.getPluginImageDescriptor(Activator.getDefault(),
				"icons/element.ico"));
		retargetReferenceAction.setToolTipText(new Message(1570).getMessage());
		retargetReferenceAction.setImageDescriptor(ESBResourceManager.getPluginImageDescriptor(Activator.getDefault(),
				"icons/refelement.ico"));
		retargetGroupAction.setToolTipText(new Message(1822).getMessage());
		retargetGroupAction.setImageDescriptor(ESBResourceManager.getPluginImageDescriptor(Activator.getDefault(),
				"icons/group.ico"));
		retargetDownAction.setToolTipText(new Message(1375).getMessage());
		retargetDownAction.setImageDescriptor(ESBResourceManager.getPluginImageDescriptor(Activator.getDefault(),
				"icons/down.ico"));
		retargetUpAction.setToolTipText(new Message(1374).getMessage());
		retargetUpAction.setImageDescriptor(ESBResourceManager.getPluginImageDescriptor(Activator.getDefault(),
				"icons/up.ico"));
		retargetTestAction.setToolTipText(new Message(1415).getMessage());
		retargetTestAction.setImageDescriptor(ESBResourceManager.getPluginImageDescriptor(Activator.getDefault(),
				"icons/test.gif"));
	}

	public void setActiveEditor(IEditorPart part) {
		// Any editor handed to this contributor must be a VariantEditor, otherwise the cast throws
		// ClassCastException.
		VariantEditor editor = (VariantEditor) part;
		makeGlobalActions(editor, this.getActionBars());
		// Handlers are registered before partActivated because a retarget action looks up the
		// global handler for its id when the part activates, so the handlers must already be in
		// place.
		retargetFieldAction.partActivated(part);
		retargetReferenceAction.partActivated(part);

		makeGlobalActions(editor, this.getActionBars());
		retargetGroupAction.partActivated(part);
		retargetDownAction.partActivated(part);
		retargetUpAction.partActivated(part);
		retargetTestAction.partActivated(part);

	}

	/**
	 * Maps each button id to the tree action the editor stores under the matching FormatUtil key.
	 */
	private void makeGlobalActions(VariantEditor editor,
			IActionBars actionBars) {
		actionBars.setGlobalActionHandler(FIELDACTION, editor
				.getTreeAction(FormatUtil.INSERT_FIELD));
		actionBars.setGlobalActionHandler(REFERENCEACTION, editor
				.getTreeAction(FormatUtil.INSERT_REFERENCE));
		actionBars.setGlobalActionHandler(GROUPACTION, editor
				.getTreeAction(FormatUtil.INSERT_GROUP));

		actionBars.setGlobalActionHandler(DOWNACTION, editor
				.getTreeAction(FormatUtil.MOVE_DOWN));
		actionBars.setGlobalActionHandler(UPACTION, editor
				.getTreeAction(FormatUtil.MOVE_UP));
		actionBars.setGlobalActionHandler(TESTACTION, editor
				.getTreeAction(FormatUtil.EDITOR_TEST));
	}

	public void contributeToToolBar(IToolBarManager toolBarManager) {
		// The first separator sets these buttons apart from earlier toolbar entries; the second
		// splits the three insert actions from move and test.
		toolBarManager.add(new Separator());
		toolBarManager.add(retargetFieldAction);
		toolBarManager.add(retargetReferenceAction);
		toolBarManager.add(retargetGroupAction);
		toolBarManager.add(new Separator());
		toolBarManager.add(retargetDownAction);
		toolBarManager.add(retargetUpAction);
		toolBarManager.add(retargetTestAction);
	}

}
