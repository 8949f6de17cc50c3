package com.beldador.cbesb.tests.variant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.beldador.cbesb.common.mdl.PropertyNameConstants;
import com.beldador.cbesb.tests.test.Fixture;
import com.beldador.cbesb.ui.baseformat.editor.common.FormatConstants;
import com.beldador.cbesb.ui.baseformat.editor.operations.MoveDownOperation;
import com.beldador.cbesb.ui.baseformat.editor.operations.MoveUpOperation;
import com.beldador.cbesb.ui.baseformat.editor.utils.FormatUtil;
import com.beldador.cbesb.ui.variant.editor.actions.CopyMessageAction;
import com.beldador.cbesb.ui.variant.editor.actions.CopySegmentAction;
import com.beldador.cbesb.ui.variant.editor.actions.DeleteDelegateAction;
import com.beldador.cbesb.ui.variant.editor.actions.DeleteModifiedMessageAction;
import com.beldador.cbesb.ui.variant.editor.actions.DeleteModifiedSegmentAction;
import com.beldador.cbesb.ui.variant.editor.editors.X12Editor;
import com.beldador.cbesb.ui.variant.editor.item.wrapper.AbstractVariantItemWrapper;
import com.beldador.cbesb.ui.variant.editor.item.wrapper.VariantContentGroupWrapper;
import com.beldador.cbesb.ui.variant.utils.PathRetrieval;
import com.beldador.cbesb.ui.variant.wizards.VariantNewWizard;

/** The X12 variant editor on A.vcx (4010) of a workspace project. */
public class X12VariantEditorTest {

	private static final String P = "VariantTest";
	private final StringBuilder text = new StringBuilder();
	private Fixture f;
	private X12Editor editor;

	@Before
	public void open() throws Exception {
		f = new Fixture(P, "x12", "4010", "A", "vcx");
		editor = (X12Editor) f.editor;
	}

	@After
	public void close() {
		f.page.closeEditor(editor, false);
	}

	/** Runs the wizard the copy action built, with the name typed, as Finish does. */
	@Test
	public void v1OpenListsVersionVariantAndBaseFiles() {
		TreeItem version = editor.getLeftTree().getItem(0);
		assertEquals("4010", version.getText());
		assertEquals("A", version.getItem(0).getText());
		assertEquals(FormatConstants.TYPE_BASE_MES, f.left("850.mdl").getData());
		assertEquals(FormatConstants.TYPE_BASE_SEG, f.left("BEG.mdl").getData());
		assertEquals("com.beldador.cbesb.ui.ide.x12variantperspective", f.page.getPerspective().getId());
	}

	@Test
	public void v2EditFieldShowsBadValueAndMarksDirty() {
		f.open("BEG.mdl");
		// a double-click with nothing selected opens nothing and throws nothing
		editor.getLeftTree().deselectAll();
		Consumer<RuntimeException> log = Display.getCurrent().getRuntimeExceptionHandler();
		Display.getCurrent().setRuntimeExceptionHandler(e -> {
			throw e;
		});
		try {
			editor.getLeftTree().notifyListeners(SWT.MouseDoubleClick, new Event());
		} finally {
			Display.getCurrent().setRuntimeExceptionHandler(log);
		}
		assertEquals(P + "::4010//BEG/segment", editor.getEsbFileName());
		AbstractVariantItemWrapper field = f.select(f.item("BEG", "BEG03"));
		assertFalse(editor.isDirty());
		Text max = (Text) field.getControl(PropertyNameConstants.CHILDATTR_VARIABLE + PropertyNameConstants.MAXLENGTH);
		assertEquals("22", max.getText());
		max.setText("2x");
		field.apply();
		Table errors = (Table) editor.getErrorView().getChildren()[0];
		assertEquals(1, errors.getItemCount());
		// a click on the error focuses the control it names: Max Length, the Name box of a duplicate
		editor.getSite().getShell().forceActive();
		while (editor.getSite().getShell().getDisplay().readAndDispatch())
			;
		errors.setSelection(0);
		errors.notifyListeners(SWT.Selection, new Event());
		assertTrue(max.isFocusControl());
		max.setText("30");
		field.apply();
		assertEquals(0, errors.getItemCount());
		assertTrue(editor.isDirty());
		Text name = (Text) field.getControl(PropertyNameConstants.NAME);
		name.setText("BEG02");
		field.apply();
		errors.setSelection(0);
		errors.notifyListeners(SWT.Selection, new Event());
		assertTrue(name.isFocusControl());
		// an emptied name is required, as a group's: listed, the item red, a click focuses the Name box
		field = f.select(f.item("BEG", "BEG04"));
		name.setText("");
		field.apply();
		assertTrue(errors.getItem(0).getText().endsWith(" is required."));
		assertEquals(Display.getCurrent().getSystemColor(SWT.COLOR_RED), field.getTreeItem().getForeground());
		max.setFocus();
		errors.setSelection(0);
		errors.notifyListeners(SWT.Selection, new Event());
		assertTrue(name.isFocusControl());
		// a group of a message; the unsaved edit is dropped (No)
		Fixture.answer(SWT.NO, text);
		f.open("850.mdl");
		assertFalse(editor.isDirty());
		AbstractVariantItemWrapper group = f.select(f.item("850", "N1Loop"));
		Combo occurs = (Combo) group.getControl(PropertyNameConstants.CONTENTNODE + PropertyNameConstants.MAXOCCURS);
		// a bad max occurs: a click on its error focuses the combo
		occurs.setText("x");
		group.apply();
		errors = (Table) editor.getErrorView().getChildren()[0];
		errors.select(0);
		errors.notifyListeners(SWT.Selection, new Event());
		assertEquals(occurs, Display.getCurrent().getFocusControl());
		occurs.setText("7");
		group.apply();
		assertEquals(7, ((VariantContentGroupWrapper) group).getGroup().getMaxOccurs());
		// a duplicate name: a click focuses the group's Name box
		Text groupName = (Text) group.getControl(PropertyNameConstants.NAME);
		groupName.setText("PO1Loop");
		group.apply();
		errors.select(0);
		errors.notifyListeners(SWT.Selection, new Event());
		assertEquals(groupName, Display.getCurrent().getFocusControl());
		// the control a click on a reference's duplicate-name row asks for (the event loop only logs a throw)
		assertNull(f.select(f.item("850", "REF")).getControl(PropertyNameConstants.NAME));
	}

	@Test
	public void v3InsertPasteMoveDeleteUndo() throws Exception {
		f.open("850.mdl");
		TreeItem message = f.item("850");
		int count = message.getItemCount();
		// the top item stays where it is
		f.select(f.item());
		new MoveUpOperation(editor, editor.getFormatTree(), "").execute(null, null);
		new MoveDownOperation(editor, editor.getFormatTree(), "").execute(null, null);
		assertEquals(message, f.item("850"));
		f.select(f.item("850", "N1Loop"));
		editor.setClipboard(new TreeItem[] { f.item("850", "N1Loop") });
		f.select(f.item("850", "PO1Loop"));
		editor.pasteAfterTreeItemAction.run();
		assertEquals("N1Loop_1", message.getItem(6).getText());
		editor.getTreeAction(FormatUtil.MOVE_UP).run();
		assertEquals("N1Loop_1", message.getItem(5).getText());
		// moves of the first and the last child move nothing and stay off the undo history
		f.select(message.getItem(0));
		editor.getTreeAction(FormatUtil.MOVE_UP).run();
		f.select(message.getItem(count));
		editor.getTreeAction(FormatUtil.MOVE_DOWN).run();
		editor.undoAction.run();
		assertEquals("PO1Loop", message.getItem(5).getText());
		editor.redoAction.run();
		assertEquals("N1Loop_1", message.getItem(5).getText());
		// with the last child selected too, only the other item moves and is taken back
		editor.getFormatTree().setSelection(new TreeItem[] { message.getItem(3), message.getItem(count) });
		MoveDownOperation down = new MoveDownOperation(editor, editor.getFormatTree(), "");
		down.execute(null, null);
		down.undo(null, null);
		assertEquals("DTM", message.getItem(3).getText());
		// several items are put back and moved again in their own order
		editor.getFormatTree().setSelection(new TreeItem[] { message.getItem(1), message.getItem(2) });
		down = new MoveDownOperation(editor, editor.getFormatTree(), "");
		down.execute(null, null);
		down.undo(null, null);
		assertEquals("BEG REF DTM", message.getItem(1).getText() + " " + message.getItem(2).getText() + " " + message.getItem(3).getText());
		down.redo(null, null);
		assertEquals("DTM BEG REF", message.getItem(1).getText() + " " + message.getItem(2).getText() + " " + message.getItem(3).getText());
		// toolbar: a group in the message, a segment reference in the group; keys Ctrl+G and Del
		f.select(message);
		editor.getTreeAction(FormatUtil.INSERT_GROUP).run();
		editor.getTreeAction(FormatUtil.INSERT_REFERENCE).run();
		assertEquals(1, message.getItem(count + 1).getItemCount());
		Event ctrlG = new Event();
		ctrlG.stateMask = SWT.CONTROL;
		ctrlG.keyCode = 'g';
		f.select(message);
		editor.getFormatTree().notifyListeners(SWT.KeyDown, ctrlG);
		assertEquals(count + 3, message.getItemCount());
		Event del = new Event();
		del.keyCode = SWT.DEL;
		Fixture.answer(SWT.OK, text);
		editor.getFormatTree().notifyListeners(SWT.KeyDown, del);
		assertEquals(count + 2, message.getItemCount());
		// Ctrl+V on a group pastes into it; Enter shows the parent's panel
		TreeItem loop = f.item("850", "N1Loop");
		int inLoop = loop.getItemCount();
		editor.setClipboard(new TreeItem[] { f.item("850", "DTM") });
		f.select(loop);
		Event ctrlV = new Event();
		ctrlV.stateMask = SWT.CONTROL;
		ctrlV.keyCode = 'v';
		editor.getFormatTree().notifyListeners(SWT.KeyDown, ctrlV);
		assertEquals(inLoop + 1, loop.getItemCount());
		f.select(f.item("850", "BEG"));
		Event enter = new Event();
		enter.keyCode = SWT.CR;
		editor.getFormatTree().notifyListeners(SWT.KeyDown, enter);
		assertEquals(message, editor.getLastItem());
		// a reference added in a new group comes back into it when both adds are undone and redone
		f.select(loop);
		editor.getTreeAction(FormatUtil.INSERT_GROUP).run();
		editor.getTreeAction(FormatUtil.INSERT_REFERENCE).run();
		editor.getOperationHistory().undo(editor.getUndoContext(), null, null);
		editor.getOperationHistory().undo(editor.getUndoContext(), null, null);
		editor.getOperationHistory().redo(editor.getUndoContext(), null, null);
		editor.getOperationHistory().redo(editor.getUndoContext(), null, null);
		assertEquals(1, loop.getItem(inLoop + 1).getItemCount());
		// Ctrl+G and Ctrl+R on a segment add nothing and stay off the undo history: undo takes back the field added before
		Fixture.answer(SWT.NO, text);
		f.open("BEG.mdl");
		TreeItem segment = f.item("BEG");
		int fields = segment.getItemCount();
		f.select(segment);
		editor.getTreeAction(FormatUtil.INSERT_FIELD).run();
		for (char key : new char[] { 'g', 'r' }) {
			Event ctrl = new Event();
			ctrl.stateMask = SWT.CONTROL;
			ctrl.keyCode = key;
			f.select(segment);
			editor.getFormatTree().notifyListeners(SWT.KeyDown, ctrl);
		}
		editor.getOperationHistory().undo(editor.getUndoContext(), null, null);
		assertEquals(fields, segment.getItemCount());
	}

	@Test
	public void v4SaveWritesMdlAndTaggedList() throws Exception {
		f.open("850.mdl");
		f.select(f.item("850"));
		editor.getTreeAction(FormatUtil.INSERT_GROUP).run();
		editor.getTreeAction(FormatUtil.INSERT_REFERENCE).run();
		editor.doSave(null);
		assertFalse(editor.isDirty());
		String mdl = f.read("x12/4010/A/messages/850.mdl");
		assertTrue(mdl, mdl.contains("<mdl:include defLocation=\"../delimiters.mdl\"/>"));
		assertTrue(mdl, mdl.contains("delimiterRef=\"tns:SegmentTerminator\""));
		assertTrue(mdl, mdl.matches("(?s).*<mdl:group name=\"loop_\\d\">\\s*<mdl:element ref=\"tns:\\w+\" tag=.*"));
		assertTrue(f.read("taggedMDL.xml").contains("<mdl name=\"x12/4010/A/messages/850.mdl\"/>"));
		assertEquals(FormatConstants.TYPE_VARIANT_MES, f.left("850.mdl").getData());
		// a variant file opens from the variant folder
		f.open("850.mdl");
		assertEquals(P + "::4010/A/850/message", editor.getEsbFileName());
		// a double-click on a folder keeps the open file for the next save
		editor.getLeftTree().setSelection(Fixture.child(f.left("850.mdl").getParentItem().getParentItem(), "segments"));
		editor.getLeftTree().notifyListeners(SWT.MouseDoubleClick, new Event());
		editor.doSave(null);
		assertEquals(P + "::4010/A/850/message", editor.getEsbFileName());
		// an unsaved insert answered Yes is written, then the clicked file opens
		f.select(f.item("850"));
		editor.getTreeAction(FormatUtil.INSERT_GROUP).run();
		// Cancel keeps the open file, its edits and the file index
		Fixture.answer(SWT.CANCEL, text);
		f.open("BEG.mdl");
		assertEquals(FormatConstants.TYPE_VARIANT_MES, editor.getCurrentMDLFile());
		assertTrue(editor.isDirty());
		Fixture.answer(SWT.YES, text);
		f.open("BEG.mdl");
		assertEquals(P + "::4010//BEG/segment", editor.getEsbFileName());
		assertFalse(editor.isDirty());
		assertTrue(f.read("x12/4010/A/messages/850.mdl").contains("<mdl:group name=\"loop_4\""));
		// a file that cannot be written keeps the editor dirty
		new File(f.formats, "x12/4010/A/segments").delete();
		editor.editorModified(true);
		Fixture.answer(SWT.OK, text);
		editor.doSave(null);
		assertTrue(editor.isDirty());
	}

	@Test
	public void v5NewMessageWritesHeaderAndOpensIt() throws Exception {
		Fixture.finish(new VariantNewWizard(editor, "New", "New", "", "x12", true, false, ""), "M810");
		assertTrue(f.read("x12/4010/A/messages/M810.mdl").contains("<mdl:message name=\"M810\""));
		assertEquals("M810", f.item("M810").getText());
		assertEquals(FormatConstants.TYPE_VARIANT_MES, f.left("M810.mdl").getData());
	}

	@Test
	public void v6CopyRenamesAndOpens() throws Exception {
		// the context menu is built for the entry selected when it is asked for
		Tree tree = editor.getLeftTree();
		tree.setSelection(f.left("850.mdl"));
		tree.notifyListeners(SWT.MenuDetect, new Event());
		tree.getMenu().notifyListeners(SWT.Show, new Event());
		assertEquals("Copy as a new message", tree.getMenu().getItem(0).getText());
		Wizard[] w = new Wizard[1];
		new CopySegmentAction(editor, f.left("BEG.mdl"), FormatConstants.TYPE_BASE_SEG) {
			{
				w[0] = wizard;
				assertEquals(P + "::4010//BEG/segment", path);
			}
		};
		Fixture.finish(w[0], "ZBG");
		String seg = f.read("x12/4010/A/segments/ZBG.mdl");
		assertTrue(seg, seg.contains("name=\"ZBG\""));
		assertTrue(seg, seg.contains("ref=\"tns:ZBG01\"") && !seg.contains("ref=\"tns:BEG"));
		assertEquals(FormatConstants.TYPE_VARIANT_SEG, f.left("ZBG.mdl").getData());
		assertEquals("ZBG", f.item("ZBG").getText());
		// the copied variant message is copied again from its variant file
		new CopyMessageAction(editor, f.left("850.mdl"), FormatConstants.TYPE_BASE_MES) {
			{
				w[0] = wizard;
			}
		};
		Fixture.finish(w[0], "M1");
		new CopyMessageAction(editor, f.left("M1.mdl"), FormatConstants.TYPE_VARIANT_MES) {
			{
				w[0] = wizard;
				assertEquals(P + "::4010/A/M1/message", path);
			}
		};
		Fixture.finish(w[0], "M2");
		assertTrue(f.read("x12/4010/A/messages/M2.mdl").contains("name=\"M2\""));
		assertEquals("M2", f.item("M2").getText());
		// a segment file that cannot be written is reported and not opened
		new File(f.formats, "x12/4010/A/segments/ZBF.mdl").mkdir();
		new CopySegmentAction(editor, f.left("BEG.mdl"), FormatConstants.TYPE_BASE_SEG) {
			{
				w[0] = wizard;
			}
		};
		Fixture.answer(SWT.OK, text);
		Fixture.finish(w[0], "ZBF");
		assertTrue(text.toString(), text.toString().contains("ZBF.mdl (Is a directory)"));
		assertEquals(P + "::4010/A/M2/message", editor.getEsbFileName());
	}

	@Test
	public void v7DeleteVariantFileBringsBaseBack() throws Exception {
		f.open("BEG.mdl");
		editor.doSave(null);
		assertTrue(new File(f.formats, "x12/4010/A/segments/BEG.mdl").isFile());
		f.open("BEG.mdl");
		assertEquals(FormatConstants.TYPE_VARIANT_SEG, f.left("BEG.mdl").getData());
		Fixture.answer(SWT.OK, text);
		new DeleteModifiedSegmentAction(editor, f.left("BEG.mdl")).run();
		assertFalse(new File(f.formats, "x12/4010/A/segments/BEG.mdl").exists());
		assertEquals(FormatConstants.TYPE_BASE_SEG, f.left("BEG.mdl").getData());
		assertEquals(editor.getDownPanel().composite_Null, editor.getDownPanel().stackLayout_main.topControl);
		// a later save does not write the deleted file again
		editor.editorModified(true);
		editor.doSave(null);
		assertFalse(new File(f.formats, "x12/4010/A/segments/BEG.mdl").exists());
		// a message, confirmed with Yes
		f.open("850.mdl");
		editor.doSave(null);
		Fixture.answer(SWT.YES, text);
		new DeleteModifiedMessageAction(editor, f.left("850.mdl")).run();
		assertFalse(new File(f.formats, "x12/4010/A/messages/850.mdl").exists());
		assertEquals(FormatConstants.TYPE_BASE_MES, f.left("850.mdl").getData());
	}

	@Test
	public void v8DeleteVariantRemovesFilesAndClosesEditor() throws Exception {
		IFile vcx = editor.getEditorInput().getAdapter(IFile.class);
		DeleteDelegateAction action = new DeleteDelegateAction();
		// a variant whose version folder does not exist
		f.write("x12/B.vcx", "<vcf:variants xmlns:vcf=\"http://cbesb.beldador.com/vcf/1.0\"><vcf:variant name=\"B\" version=\"5010\" type=\"x12\"/></vcf:variants>");
		vcx.getParent().refreshLocal(IResource.DEPTH_ONE, null);
		IFile b = vcx.getParent().getFile(new Path("B.vcx"));
		action.selectionChanged(null, new StructuredSelection(b));
		Fixture.answer(SWT.YES, text);
		action.run(null);
		assertFalse(b.exists());
		action.selectionChanged(null, new StructuredSelection(vcx));
		Fixture.answer(SWT.YES, text);
		action.run(null);
		assertFalse(new File(f.formats, "x12/A.vcx").exists());
		assertFalse(new File(f.formats, "x12/4010").exists());
		assertNull(f.page.findEditor(editor.getEditorInput()));
		assertFalse(vcx.exists());
	}

	@Test
	public void actionsFollowTheSelectedWrapper() {
		f.open("850.mdl");
		f.select(f.item());
		assertFalse(editor.addGroupAction.isEnabled() || editor.copyTreeItemAction.isEnabled() || editor.deleteTreeItemAction.isEnabled());
		f.select(f.item("850"));
		assertTrue(editor.addGroupAction.isEnabled() && editor.addRefAction.isEnabled());
		assertFalse(editor.addEleChildAction.isEnabled() || editor.addGroupSiblingAction.isEnabled());
		f.select(f.item("850", "BEG"));
		assertTrue(editor.addRefSiblingAction.isEnabled() && editor.deleteTreeItemAction.isEnabled());
		assertFalse(editor.addRefAction.isEnabled() || editor.pasteTreeItemAction.isEnabled());
		assertFalse(editor.isDirty());
		f.open("BEG.mdl");
		f.select(f.item("BEG"));
		assertTrue(editor.addEleChildAction.isEnabled());
		assertFalse(editor.deleteTreeItemAction.isEnabled() || editor.addRefAction.isEnabled());
		f.select(f.item("BEG", "BEG01"));
		assertTrue(editor.addEleSiblingAction.isEnabled() && editor.copyTreeItemAction.isEnabled());
		assertFalse(editor.addEleChildAction.isEnabled() || editor.addGroupAction.isEnabled());
		// names of base and variant entries
		assertEquals(P + "::4010//850/message", PathRetrieval.receivePath(editor, f.left("850.mdl"), FormatConstants.TYPE_BASE_MES));
		assertEquals(P + "::4010/A/BEG/segment", PathRetrieval.receivePath(editor, f.left("BEG.mdl"), FormatConstants.TYPE_VARIANT_SEG));
	}

	/** A segment file with a repeating composite and a second element definition. */
	@Test
	public void v2SegmentWithCompositeAndSecondDefinition() throws Exception {
		f.write("x12/4010/A/segments/ZCM.mdl", "<mdl:definition xmlns:mdl=\"http://cbesb.beldador.com/mdl/1.0\" xmlns:tns=\"http://cbesb.beldador.com/x12/4010\""
				+ " targetNamespace=\"http://cbesb.beldador.com/x12/4010\"><mdl:include defLocation=\"../delimiters.mdl\"/><mdl:include defLocation=\"../datatypes.mdl\"/>"
				+ "<mdl:element name=\"ZCM\" format=\"variable\" delimiterRef=\"tns:FieldSeparator\"><mdl:content>"
				+ "<mdl:element name=\"C040\" ref=\"tns:C040\" format=\"variable\" delimiterRef=\"tns:CompositeSeparator\" repeatDelimiterRef=\"tns:RepetitionSeparator\" maxOccurs=\"5\">"
				+ "<mdl:content><mdl:element name=\"C04001\" datatype=\"tns:AN\" ref=\"tns:C04001\"/></mdl:content></mdl:element></mdl:content></mdl:element>"
				+ "<mdl:element name=\"ZCMNOTE\" datatype=\"tns:AN\"/></mdl:definition>");
		editor.getAnalyze().reloadSegItem();
		f.open("ZCM.mdl");
		f.item("ZCMNOTE");
		// the composite keeps its own format through Apply and Save
		AbstractVariantItemWrapper composite = f.select(f.item("ZCM", "C040"));
		((Combo) composite.getControl(PropertyNameConstants.CONTENTNODE + PropertyNameConstants.MAXOCCURS)).setText("9");
		composite.apply();
		editor.doSave(null);
		String seg = f.read("x12/4010/A/segments/ZCM.mdl");
		assertTrue(seg, seg.contains("maxOccurs=\"9\"") && seg.contains("repeatDelimiterRef=\"tns:RepetitionSeparator\""));
	}
}
