/*
 * Drives the HL7 variant editor of a fixture workspace through its SWT widgets, wizards and tree
 * actions, then checks the .mdl files written under the formats folder and the items in the left
 * tree. Each test gets a fresh Fixture from open() and ends with close(), which drops unsaved
 * editors. The create() and insert() helpers chain together: a variant made by the wizard becomes
 * the open format, so insert() can add to its root. Within a test the order matters: items are
 * applied and the editor saved before any file is read back.
 */
package com.beldador.cbesb.tests.hl7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.ide.IDE;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.beldador.cbesb.common.mdl.PropertyNameConstants;
import com.beldador.cbesb.tests.test.Fixture;
import com.beldador.cbesb.ui.baseformat.editor.common.FormatConstants;
import com.beldador.cbesb.ui.baseformat.editor.utils.FormatUtil;
import com.beldador.cbesb.ui.hl7.editor.actions.CopyMessageAction;
import com.beldador.cbesb.ui.hl7.editor.actions.CopySegmentAction;
import com.beldador.cbesb.ui.hl7.editor.actions.DeleteModifiedMessageAction;
import com.beldador.cbesb.ui.hl7.editor.actions.DeleteModifiedSegmentAction;
import com.beldador.cbesb.ui.hl7.editor.actions.HL7Analyze;
import com.beldador.cbesb.ui.hl7.editor.editors.HL7Editor;
import com.beldador.cbesb.ui.hl7.wizards.VariantNewWizard;
import com.beldador.cbesb.ui.variant.editor.item.wrapper.AbstractVariantItemWrapper;
import com.beldador.cbesb.ui.variant.test.VariantTestEditor;

/** The HL7 variant editor on B.hl7vcx (2.5) of a workspace project. */
public class HL7VariantEditorTest {

	/**
	 * Built anew for each test; its page, formats folder and left/read/write/open helpers give the
	 * tests their view of the workspace.
	 */
	private Fixture f;
	private HL7Editor editor;

	@Before
	public void open() throws Exception {
		f = new Fixture("HL7EditorTest", "hl7", "2.5", "B", "hl7vcx");
		// The cast holds only while the fixture opens the hl7vcx file in an HL7Editor; any other
		// editor would fail here with ClassCastException.
		editor = (HL7Editor) f.editor;
	}

	@After
	public void close() {
		// With false, dirty editors close without a save prompt, so edits a test leaves behind
		// neither block the next test nor reach disk.
		f.page.closeAllEditors(false);
	}

	/** The wizard of a create action (message or segment), finished with this name. */
	private void create(boolean message, String name) {
		Fixture.finish(new VariantNewWizard(editor, "New", "New", "", "hl7", message, false, ""), name);
	}

	/** Selects the root element of the open format and inserts with the toolbar action. */
	private void insert(String action) {
		// The first child of the first tree item is taken as the root element of the open format.
		TreeItem root = editor.getFormatTree().getItem(0).getItem(0);
		editor.getFormatTree().setSelection(root);
		// Both the widget selection and the editor's own selected item are set, so the toolbar
		// action acts on this root.
		editor.selectItem(root);
		editor.getTreeAction(action).run();
	}

	@Test
	public void h1OpenListsBaseFiles() {
		assertEquals("com.beldador.cbesb.ui.ide.hl7variantperspective", f.page.getPerspective().getId());
		assertEquals("2.5", editor.getLeftTree().getItem(0).getText());
		assertEquals("B", editor.getLeftTree().getItem(0).getItem(0).getText());
		// The tree item data tells base entries from variant ones; variants made later carry
		// TYPE_VARIANT_MES or TYPE_VARIANT_SEG instead.
		assertEquals(FormatConstants.TYPE_BASE_MES, f.left("ADT_A01.mdl").getData());
		assertEquals(FormatConstants.TYPE_BASE_SEG, f.left("PID.mdl").getData());
		// a base segment changed and opened again with Yes shows the variant file it was saved to
		f.open("PID.mdl");
		editor.editorModified(true);
		// The Yes answer is queued before PID is reopened, so the prompt about the modified base
		// segment is answered without a user.
		Fixture.answer(SWT.YES, new StringBuilder());
		f.open("PID.mdl");
		// The name is built from the project, version and variant, then the segment name and kind:
		// HL7EditorTest::2.5/B/PID/segment.
		assertEquals("HL7EditorTest::2.5/B/PID/segment", editor.getEsbFileName());
		assertFalse(editor.isDirty());
		// a reparse while nothing is selected in the left tree lists the variant again
		editor.getLeftTree().deselectAll();
		HL7Analyze again = new HL7Analyze();
		// A separate analyzer parses the same hl7vcx file into the left tree, and its message list
		// is checked directly.
		again.parseInputFile(editor.getLeftTree(), new File(f.formats, "hl7/B.hl7vcx").getPath());
		assertEquals("ADT_A01.mdl", ((TreeItem) again.getMes_mdl().get(0)).getText());
	}

	@Test
	public void h2NewCopyAndDelete() throws Exception {
		VariantNewWizard nw = new VariantNewWizard(editor, "New Message", "New Message", "", "hl7", true, false, "");
		nw.addPages();
		Shell shell = new Shell();
		nw.getPages()[0].createControl(shell);
		// The second child of the first page's control is taken to be the name box.
		Text name = (Text) ((Composite) nw.getPages()[0].getControl()).getChildren()[1];
		StringBuilder text = new StringBuilder();
		// OK answers the validation dialog, and its text is gathered into the builder so the
		// message can be checked.
		Fixture.answer(SWT.OK, text);
		// A name that starts with a digit leaves the page incomplete, and the dialog text mentions
		// a letter; ZMS then passes.
		name.setText("1");
		assertFalse(nw.getPages()[0].isPageComplete());
		assertTrue(text.toString(), text.toString().contains("letter"));
		name.setText("ZMS");
		assertTrue(nw.getPages()[0].isPageComplete());
		nw.performFinish();
		shell.dispose();
		assertTrue(f.read("hl7/2.5/B/messages/ZMS.mdl").contains("name=\"ZMS\""));
		assertEquals(FormatConstants.TYPE_VARIANT_MES, f.left("ZMS.mdl").getData());
		Wizard[] w = new Wizard[1];
		// The instance initializer of this anonymous subclass runs after the constructor and
		// copies out the protected wizard field; the array holder lets the effectively final local
		// receive it.
		new CopyMessageAction(editor, f.left("ADT_A01.mdl"), FormatConstants.TYPE_BASE_MES) {
			{
				w[0] = wizard;
			}
		};
		Fixture.finish(w[0], "ADT_Z01");
		assertTrue(f.read("hl7/2.5/B/messages/ADT_Z01.mdl").contains("name=\"ADT_Z01\""));
		new CopySegmentAction(editor, f.left("PID.mdl"), FormatConstants.TYPE_BASE_SEG) {
			{
				w[0] = wizard;
			}
		};
		Fixture.finish(w[0], "ZPI");
		assertEquals("Create a new segment.", w[0].getPages()[0].getDescription());
		// The copied fields are renamed after the new segment, so PID's fifth field appears as
		// ZPI.5.
		assertTrue(f.read("hl7/2.5/B/segments/ZPI.mdl").contains("elementDefName=\"ZPI.5\""));
		// Yes confirms the delete prompt, which both removes the file and drops the left-tree
		// entry.
		Fixture.answer(SWT.YES, text);
		new DeleteModifiedMessageAction(editor, f.left("ZMS.mdl")).run();
		assertFalse(f.formats.toPath().resolve("hl7/2.5/B/messages/ZMS.mdl").toFile().exists());
		assertNull(f.left("ZMS.mdl"));
		// the open segment, edited and deleted, stays deleted when the editor is saved
		insert(FormatUtil.INSERT_FIELD);
		Fixture.answer(SWT.YES, text);
		new DeleteModifiedSegmentAction(editor, f.left("ZPI.mdl")).run();
		editor.doSave(null);
		assertFalse(f.formats.toPath().resolve("hl7/2.5/B/segments/ZPI.mdl").toFile().exists());
		assertNull(f.left("ZPI.mdl"));
		// a variant without its messages folder is not listed
		IFile hl7vcx = editor.getEditorInput().getAdapter(IFile.class);
		f.page.closeAllEditors(false);
		assertTrue(new File(f.formats, "hl7/2.5/B/messages").renameTo(new File(f.formats, "hl7/2.5/B/old")));
		// With the messages folder renamed away, the reopened editor lists no items at all.
		assertEquals(0, ((HL7Editor) IDE.openEditor(f.page, hl7vcx)).getLeftTree().getItemCount());
	}

	@Test
	public void h3SaveWritesDelimiterReferences() throws Exception {
		create(false, "ZNS");
		insert(FormatUtil.INSERT_FIELD);
		// name and type of the added field (panel groups: definition, properties, datatype)
		AbstractVariantItemWrapper field = f.select(f.item("ZNS", "ZNS01"));
		((Text) ((Composite) field.getComposite().getChildren()[0]).getChildren()[1]).setText("ZNS.1");
		((Combo) ((Composite) field.getComposite().getChildren()[2]).getChildren()[1]).setText("CX");
		// The typed name and datatype reach the model only through apply().
		field.apply();
		// an emptied name is required: listed, the item red, a click focuses the Name box
		Text name = (Text) field.getControl(PropertyNameConstants.NAME);
		name.setText("");
		field.apply();
		// The first child of the error view is a table; each row states a problem, here ending "
		// is required.".
		Table errors = (Table) editor.getErrorView().getChildren()[0];
		assertTrue(errors.getItem(0).getText().endsWith(" is required."));
		assertEquals(Display.getCurrent().getSystemColor(SWT.COLOR_RED), field.getTreeItem().getForeground());
		errors.setSelection(0);
		// setSelection fires no event, so the Selection listener is called by hand to reach the
		// focus behaviour.
		errors.notifyListeners(SWT.Selection, new Event());
		assertTrue(name.isFocusControl());
		name.setText("ZNS.1");
		field.apply();
		editor.doSave(null);
		String seg = f.read("hl7/2.5/B/segments/ZNS.mdl");
		// A saved segment refers to the field, repetition and escape delimiters by name, and its
		// fields point to a datatype through elementDef.
		for (String ref : new String[] { "delimiterRef=\"tns:FieldSeparator\"", "repeatDelimiterRef=\"tns:RepetitionSeparator\"",
				"escapeCharRef=\"tns:EscapeCharacter\"", "<mdl:element elementDef=" })
			assertTrue(seg, seg.contains(ref));
		create(true, "ZNM");
		insert(FormatUtil.INSERT_REFERENCE);
		editor.doSave(null);
		String msg = f.read("hl7/2.5/B/messages/ZNM.mdl");
		// A message is saved with the segment terminator as its delimiter and the field separator
		// as tag delimiter, and it holds segments through ref.
		for (String ref : new String[] { "delimiterRef=\"tns:SegmentTerminator\"", "tagDelimiterRef=\"tns:FieldSeparator\"",
				"escapeCharRef=\"tns:EscapeCharacter\"", "<mdl:element ref=" })
			assertTrue(msg, msg.contains(ref));
		assertFalse(editor.isDirty());
		// the added field is read under its name with the components of its type
		Fixture.wizard(f.write("zns.txt", "ZNS|a^b^c\r"), false, false);
		editor.getTreeAction(FormatUtil.EDITOR_TEST).run();
		VariantTestEditor t = (VariantTestEditor) f.page.getActiveEditor();
		TreeItem zns = Fixture.child(t.treeResult.getItem(0), "ZNS");
		t.expandAll(t.treeResult, zns, true);
		// With "a^b^c" in ZNS.1 of type CX, the second component CX.2 reads "b" in value column 1.
		assertEquals("b", Fixture.child(Fixture.child(zns, "ZNS.1"), "CX.2").getText(1));
	}

	@Test
	public void h4TestAdmitPerRecord() throws Exception {
		f.open("ADT_A01.mdl");
		// In Java source "\\&" is one backslash, so MSH.2 holds the four encoding characters ^~\&;
		// segments end with \r.
		String msg = "MSH|^~\\&|SEND|FAC|RCV|RFAC|20240115||ADT^A01|MSG1|P|2.5\rEVN|A01|20240115\r"
				+ "PID|1||123^^^H~456^^^X||DOE^JOHN||19700101|M\rPV1|1|I|W^1\r";
		// Two copies of the message, split by "\n" and the second with ROE in place of DOE, give
		// the two pages checked below.
		Fixture.wizard(f.write("adt.txt", msg + "\n" + msg.replace("DOE", "ROE") + "\n"), true, true);
		editor.getTreeAction(FormatUtil.EDITOR_TEST).run();
		VariantTestEditor t = (VariantTestEditor) f.page.getActiveEditor();
		assertEquals("Page 1 of 2", t.getComposite().getLabelCurrentPage().getText());
		assertEquals("ADT_A01", t.treeResult.getItem(0).getText());
		// The PID row shows its value text with the name components run together, so DOE and JOHN
		// read as DOEJOHN.
		assertTrue(Fixture.child(t.treeResult.getItem(0), "PID").getText(1).contains("DOEJOHN"));
		TreeItem msh = Fixture.child(t.treeResult.getItem(0), "MSH");
		t.expandAll(t.treeResult, msh, true);
		assertEquals("^~\\&", Fixture.child(msh, "MSH.2").getText(1));
		assertEquals("MSG1", Fixture.child(msh, "MSH.10").getText(1));
		// Next moves to the second record, whose PID carries ROE.
		Fixture.click(t.getComposite().getButtonNext());
		assertTrue(Fixture.child(t.treeResult.getItem(0), "PID").getText(1).contains("ROEJOHN"));
	}

	/** A copied segment renames the fields named after it and keeps the others. */
	@Test
	public void h2CopyKeepsOtherFieldNames() throws Exception {
		// A hand-written variant segment has one field named after the segment, ZPA.1, and one
		// that is not, ZZ.2.
		f.write("hl7/2.5/B/segments/ZPA.mdl", "<mdl:definition xmlns:mdl=\"http://cbesb.beldador.com/mdl/1.0\" xmlns:tns=\"http://cbesb.beldador.com/hl7/2.5\""
				+ " targetNamespace=\"http://cbesb.beldador.com/hl7/2.5\"><mdl:include defLocation=\"../delimiters.mdl\"/><mdl:include defLocation=\"../datatypes.mdl\"/>"
				+ "<mdl:element name=\"ZPA\" format=\"variable\" delimiterRef=\"tns:FieldSeparator\"><mdl:content>"
				+ "<mdl:element elementDefName=\"ZPA.1\" elementDef=\"tns:ST\"/><mdl:element elementDefName=\"ZZ.2\" elementDef=\"tns:ST\"/>"
				+ "</mdl:content></mdl:element></mdl:definition>");
		// The reload lists the newly written file in the left tree, so f.left can find ZPA.mdl.
		editor.getAnalyze().reloadSegItem();
		Wizard[] w = new Wizard[1];
		new CopySegmentAction(editor, f.left("ZPA.mdl"), FormatConstants.TYPE_VARIANT_SEG) {
			{
				w[0] = wizard;
			}
		};
		Fixture.finish(w[0], "ZPB");
		String seg = f.read("hl7/2.5/B/segments/ZPB.mdl");
		// ZPA.1 becomes ZPB.1, while ZZ.2 is kept as it was.
		assertTrue(seg, seg.contains("elementDefName=\"ZPB.1\"") && seg.contains("elementDefName=\"ZZ.2\""));
	}
}
