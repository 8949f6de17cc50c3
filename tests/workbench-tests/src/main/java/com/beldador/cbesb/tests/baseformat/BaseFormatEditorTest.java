/*
 * Drives the base format editor inside the running workbench. Before each test it writes a project
 * holding src/formats/t/t.mdl, the delimiters.mdl that t.mdl includes and imports, and an empty
 * taggedMDL.xml, then opens t.mdl; after each test it closes the editor without saving. Tests find
 * tree items by their labels through item() and show an item's panel with select(). They then set
 * control values and call apply(), and read back the tree labels, panel controls, error table,
 * document model or saved file. Undo and redo are driven through the editor's actions, through the
 * operations themselves and through the operation history.
 */
package com.beldador.cbesb.tests.baseformat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.beldador.cbesb.common.mdl.IVariableChildAttributes;
import com.beldador.cbesb.common.mdl.PropertyNameConstants;
import com.beldador.cbesb.common.mdl.impl.FixedChildAttributesImpl;
import com.beldador.cbesb.common.mdl.impl.VariableChildAttributesImpl;
import com.beldador.cbesb.common.mdl.impl.VariableFormatDefinitionImpl;
import com.beldador.cbesb.tests.test.Fixture;
import com.beldador.cbesb.ui.baseformat.editor.MDLEditor;
import com.beldador.cbesb.ui.baseformat.editor.common.FormatConstants;
import com.beldador.cbesb.ui.baseformat.editor.composites.FixedChildAttrComposite;
import com.beldador.cbesb.ui.baseformat.editor.composites.VariableChildAttrComposite;
import com.beldador.cbesb.ui.baseformat.editor.operations.AddEleChildTreeItemOperation;
import com.beldador.cbesb.ui.baseformat.editor.operations.MoveDownOperation;
import com.beldador.cbesb.ui.baseformat.editor.operations.MoveUpOperation;
import com.beldador.cbesb.ui.baseformat.editor.operations.PasteTreeItemOperation;
import com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.AbstractItemWrapper;
import com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.ContentElementItemWrapper;
import com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.ContentGroupItemWrapper;
import com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.GlobalElementItemWrapper;
import com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.ReferencesItemWrapper;

/** The base format editor opened on an .mdl written here. */
public class BaseFormatEditorTest {

	/**
	 * Opening tag shared by every file written here; b1 strips the tns prefix and targetNamespace
	 * from it to get definitions without a namespace.
	 */
	private static final String NS = "<mdl:definition xmlns:mdl=\"http://cbesb.beldador.com/mdl/1.0\""
			+ " xmlns:tns=\"urn:t\" targetNamespace=\"urn:t\">";
	/**
	 * The root shows five items in this order: Include and Import, Order, Inv, HDR and LIN. Order
	 * is tag-identified and holds a reference to HDR plus the group Loop, which references LIN
	 * with occurs 0 to 5. Inv is fixed with one local element A. HDR has the children No and Date,
	 * and LIN has the child Item.
	 */
	private static final String MDL = NS + "<mdl:include defLocation=\"delimiters.mdl\"/>"
			+ "<mdl:import namespace=\"urn:t\" defLocation=\"delimiters.mdl\"/>"
			+ "<mdl:message name=\"Order\" format=\"variable\" delimiter=\"&#13;\" idMethod=\"tag\" tagDelimiter=\"*\"><mdl:content>"
			+ "<mdl:element ref=\"tns:HDR\" tag=\"HDR\"/><mdl:group name=\"Loop\"><mdl:element ref=\"tns:LIN\" tag=\"LIN\" minOccurs=\"0\" maxOccurs=\"5\"/></mdl:group>"
			+ "</mdl:content></mdl:message>"
			+ "<mdl:message name=\"Inv\" format=\"fixed\"><mdl:content><mdl:element name=\"A\" datatype=\"tns:AN\" length=\"3\"/></mdl:content></mdl:message>"
			+ "<mdl:element name=\"HDR\" format=\"variable\" delimiterRef=\"tns:FS\"><mdl:content>"
			+ "<mdl:element name=\"No\" datatype=\"tns:AN\" maxLength=\"9\"/><mdl:element name=\"Date\"/></mdl:content></mdl:element>"
			+ "<mdl:element name=\"LIN\" format=\"variable\" delimiter=\"*\"><mdl:content><mdl:element name=\"Item\" datatype=\"tns:AN\"/></mdl:content></mdl:element>"
			+ "</mdl:definition>";

	private IWorkbenchPage page;
	private IFile file;
	private MDLEditor editor;

	@Before
	public void open() throws Exception {
		// The project is kept across tests, so it is created only once and each file is rewritten
		// by write().
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("BaseFormatEditorTest");
		if (!project.exists())
			project.create(null);
		project.open(null);
		IFolder folder = project.getFolder("src");
		// Creates src and then src/formats on the way down, leaving folder at src/formats/t, which
		// the next step creates.
		for (String name : new String[] { "formats", "t" }) {
			if (!folder.exists())
				folder.create(true, true, null);
			folder = folder.getFolder(name);
		}
		if (!folder.exists())
			folder.create(true, true, null);
		// An empty list, which the parser reads as no entries; b4SaveWritesFileAndTaggedList
		// checks what saving adds to it.
		write(project.getFile("src/formats/taggedMDL.xml"), "");
		// Defines FS in the same namespace urn:t, so the include is accepted and HDR's
		// delimiterRef tns:FS names it.
		write(folder.getFile("delimiters.mdl"), NS + "<mdl:property name=\"FS\" value=\"*\"/></mdl:definition>");
		file = folder.getFile("t.mdl");
		write(file, MDL);
		page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		editor = (MDLEditor) IDE.openEditor(page, file);
	}

	@After
	public void close() {
		// Passing false closes without a save prompt and drops any unsaved edits.
		page.closeEditor(editor, false);
	}

	private static void write(IFile f, String text) throws Exception {
		ByteArrayInputStream in = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
		// setContents when the file exists and create otherwise, so reruns overwrite what an
		// earlier run left behind.
		if (f.exists())
			f.setContents(in, true, false, null);
		else
			f.create(in, true, null);
	}

	/** The item reached from the root through the given labels. */
	private TreeItem item(String... path) {
		// Starts at the tree's only top item, the file root, so paths begin with a root child
		// label such as "Order".
		TreeItem item = editor.getFormatTree().getItem(0);
		for (String name : path) {
			TreeItem next = null;
			// When two children share a label, the last one is taken.
			for (TreeItem child : item.getItems())
				if (child.getText().equals(name))
					next = child;
			// The label that was not found is the failure message.
			assertNotNull(name, next);
			item = next;
		}
		return item;
	}

	private AbstractItemWrapper select(TreeItem item) {
		// Sets the selection, shows that item's panel and refreshes the actions' enablement, which
		// up, paste and delete read before they run.
		editor.getFormatTree().setSelection(item);
		editor.selectItem(item);
		editor.updateActions();
		return (AbstractItemWrapper) item.getData();
	}

	@Test
	public void b1OpenShowsTreeAndPanel() throws Exception {
		TreeItem root = editor.getFormatTree().getItem(0);
		assertEquals("t.mdl", root.getText());
		// The Include and Import group comes first among the five root items.
		assertEquals(5, root.getItemCount());
		assertEquals("delimiters.mdl", root.getItem(0).getItem(0).getText());
		// A content reference to a global element and a group get different wrapper types.
		assertTrue(item("Order", "HDR").getData() instanceof ReferencesItemWrapper);
		assertTrue(item("Order", "Loop").getData() instanceof ContentGroupItemWrapper);
		assertEquals(2, item("HDR").getItemCount());
		AbstractItemWrapper wrapper = select(item("HDR", "No"));
		assertEquals(wrapper, editor.getCurrentTreeItemView().getWrapper());
		// a definition without targetNamespace opens, its namespace as empty text left unchanged,
		// and its references show the elements they name
		String none = NS.replace(" xmlns:tns=\"urn:t\" targetNamespace=\"urn:t\"", "");
		IFile bare = file.getProject().getFile("src/formats/t/n.mdl");
		write(bare, none + "<mdl:include defLocation=\"delimiters.mdl\"/><mdl:message name=\"m\" format=\"variable\" delimiter=\"~\" idMethod=\"tag\" tagDelimiter=\"*\">"
				+ "<mdl:content><mdl:element ref=\"E1\" tag=\"A\"/><mdl:element ref=\"E2\" tag=\"F\"/></mdl:content></mdl:message>"
				+ "<mdl:element name=\"E1\"/><mdl:element name=\"E2\"/></mdl:definition>");
		IFile bare2 = file.getProject().getFile("src/formats/t/n2.mdl");
		// n2.mdl is an empty definition, also without a namespace, used below as a valid include
		// target for n.mdl.
		write(bare2, none + "</mdl:definition>");
		MDLEditor other = (MDLEditor) IDE.openEditor(page, bare);
		root = other.getFormatTree().getItem(0);
		// Item 0 of this root is its include group, so the message m comes second.
		assertEquals("m", root.getItem(1).getText());
		assertEquals("", ((Text) ((AbstractItemWrapper) root.getData()).getControl(PropertyNameConstants.NAMESPACE)).getText());
		other.selectItem(root.getItem(1).getItem(1));
		assertEquals("E2", ((Combo) ((AbstractItemWrapper) root.getItem(1).getItem(1).getData()).getControl(PropertyNameConstants.REFERENCE)).getText());
		// Leaving the reference for its message must not mark the editor dirty.
		other.selectItem(root.getItem(1));
		assertFalse(other.isDirty());
		// Browse: an include shares the target namespace (none here), an import brings in another
		AbstractItemWrapper include = (AbstractItemWrapper) root.getItem(0).getItem(0).getData();
		other.selectItem(include.getTreeItem());
		Fixture.choose(bare2.getLocation().toOSString(), null);
		browse(other.getCurrentTreeItemView());
		include.apply();
		// After Browse and apply, the include holds the absolute OS path that was passed to
		// Fixture.choose.
		assertEquals(bare2.getLocation().toOSString(), other.getMDLDocument().getAllMDLDocReferences()[0].getDefLocation());
		page.closeEditor(other, false);
		StringBuilder refused = new StringBuilder();
		select(item("Include and Import").getItem(0));
		// t.mdl has the namespace urn:t, so an include of the namespace-less n.mdl is refused; the
		// message lands in refused.
		Fixture.choose(bare.getLocation().toOSString(), refused);
		browse(editor.getCurrentTreeItemView());
		assertTrue(refused.toString(), refused.toString().contains("same target namespace"));
		// The same file is accepted as an import, at index 1, with an empty namespace, and the
		// include at index 0 stays unchanged.
		AbstractItemWrapper imported = select(item("Include and Import").getItem(1));
		Fixture.choose(bare.getLocation().toOSString(), null);
		browse(editor.getCurrentTreeItemView());
		imported.apply();
		assertEquals(bare.getLocation().toOSString(), editor.getMDLDocument().getAllMDLDocReferences()[1].getDefLocation());
		assertEquals("", editor.getMDLDocument().getAllMDLDocReferences()[1].getNamespace());
		assertEquals("delimiters.mdl", editor.getMDLDocument().getAllMDLDocReferences()[0].getDefLocation());
	}

	/** Presses Browse... on the panel shown. */
	private static void browse(Control c) {
		// Walks the panel's controls depth first and clicks every button whose label starts with
		// Browse.
		if (c instanceof Button && ((Button) c).getText().startsWith("Browse"))
			Fixture.click((Button) c);
		else if (c instanceof Composite)
			for (Control child : ((Composite) c).getChildren())
				browse(child);
	}

	/** Visiting every item without an edit leaves the editor clean (the items compare by value). */
	@Test
	public void b2SelectingItemsKeepsEditorClean() {
		// Selects every item depth first, then ends on the root so that the last leaf has been
		// left as well as entered.
		visit(editor.getFormatTree().getItem(0));
		select(editor.getFormatTree().getItem(0));
		assertFalse(editor.isDirty());
	}

	private void visit(TreeItem item) {
		select(item);
		for (TreeItem child : item.getItems())
			visit(child);
	}

	@Test
	public void b2BadValueListedAndFocused() {
		AbstractItemWrapper wrapper = select(item("HDR", "No"));
		// Control keys join the child-attribute prefix and the property name.
		Text max = (Text) wrapper.getControl(PropertyNameConstants.CHILDATTR_VARIABLE + PropertyNameConstants.MAXLENGTH);
		assertEquals("9", max.getText());
		max.setText("x");
		// "x" is not a number, so apply lists exactly one error.
		wrapper.apply();
		Table errors = (Table) editor.getErrorView().getChildren()[0];
		assertEquals(1, errors.getItemCount());
		errors.select(0);
		// select() sends no event, so Selection is notified by hand; the row's listener then moves
		// the focus to the field in error.
		errors.notifyListeners(SWT.Selection, new Event());
		assertEquals(max, Display.getCurrent().getFocusControl());
		// a fresh view for an item without a max length
		wrapper = select(item("HDR", "Date"));
		max = (Text) wrapper.getControl(PropertyNameConstants.CHILDATTR_VARIABLE + PropertyNameConstants.MAXLENGTH);
		assertEquals("", max.getText());
		// bad min and max occurs: each error focuses its own combo
		wrapper = select(item("Order", "Loop", "LIN"));
		Set<Control> occurs = new HashSet<Control>();
		for (String key : new String[] { PropertyNameConstants.MINOCCURS, PropertyNameConstants.MAXOCCURS }) {
			occurs.add(wrapper.getControl(PropertyNameConstants.CONTENTNODE + key));
			((Combo) wrapper.getControl(PropertyNameConstants.CONTENTNODE + key)).setText("x");
		}
		wrapper.apply();
		assertEquals(2, errors.getItemCount());
		for (int i = 0; i < 2; i++) {
			errors.select(i);
			errors.notifyListeners(SWT.Selection, new Event());
			// Each remove must succeed, so the two rows focus two different combos.
			assertTrue(occurs.remove(Display.getCurrent().getFocusControl()));
		}
		// an emptied local element name is listed under Name, and its error focuses Name
		wrapper = select(item("HDR", "Date"));
		Text name = (Text) wrapper.getControl(PropertyNameConstants.NAME);
		name.setText("");
		wrapper.apply();
		assertEquals("name is required.", errors.getItem(0).getText());
		errors.select(0);
		errors.notifyListeners(SWT.Selection, new Event());
		assertEquals(name, Display.getCurrent().getFocusControl());
	}

	/** The child attribute fields show an unset length as empty; a switch to a tagged format tags the children. */
	@Test
	public void b2ChildAttributesShownAndReset() {
		// The fixed length of Inv's element A is 3.
		Text length = (Text) select(item("Inv", "A")).getControl(PropertyNameConstants.CHILDATTR_FIXED + PropertyNameConstants.LENGTH);
		assertEquals("3", length.getText());
		((FixedChildAttrComposite) length.getParent().getParent()).modelToControl(new FixedChildAttributesImpl());
		assertEquals("", length.getText());
		Text max = (Text) select(item("HDR", "No")).getControl(PropertyNameConstants.CHILDATTR_VARIABLE + PropertyNameConstants.MAXLENGTH);
		assertEquals("9", max.getText());
		((VariableChildAttrComposite) max.getParent().getParent()).modelToControl(new VariableFormatDefinitionImpl(), new VariableChildAttributesImpl());
		assertEquals("", max.getText());
		AbstractItemWrapper inv = select(item("Inv"));
		Combo type = (Combo) inv.getControl(PropertyNameConstants.TYPE);
		type.select(0);
		// The type change is notified by hand because select() sends no event.
		type.notifyListeners(SWT.Selection, new Event());
		((Combo) inv.getControl(PropertyNameConstants.FORMATDEF_VARIABLE + PropertyNameConstants.IDMETHOD)).setText(FormatConstants.IDMETHOD_TAG);
		inv.apply();
		// After apply, A carries variable child attributes whose tag is its own name "A".
		assertEquals("A", ((IVariableChildAttributes) ((ContentElementItemWrapper) item("Inv", "A").getData()).getContentElement()
				.getFormatChildAttributes()).getTag());
	}

	@Test
	public void b3PasteAndMoveEnablement() {
		// A local element copied from Inv may be pasted beside A but not under it.
		editor.copyItem(new TreeItem[] { item("Inv", "A") });
		assertFalse(editor.enablePasteAsChild(item("Inv", "A")));
		assertTrue(editor.enablePasteAsSibling(item("Inv", "A")));
		// A copied group may go into Order but not into Inv.
		editor.copyItem(new TreeItem[] { item("Order", "Loop") });
		assertFalse(editor.enablePasteAsChild(item("Inv")));
		assertTrue(editor.enablePasteAsChild(item("Order")));
		// A copied message may not go under a global element but may go beside it at the root.
		editor.copyItem(new TreeItem[] { item("Order") });
		assertFalse(editor.enablePasteAsChild(item("HDR")));
		assertTrue(editor.enablePasteAsSibling(item("HDR")));
		select(item("Order"));
		// Order is directly below the group it may not pass, so Up is disabled; Inv, the next
		// item, may move.
		assertFalse(editor.upAction.isEnabled());
		select(item("Inv"));
		assertTrue(editor.upAction.isEnabled());
		editor.upAction.run();
		// Inv goes from index 2 to 1; undo puts it back without adding or losing an item, and redo
		// repeats the move.
		assertEquals("Inv", editor.getFormatTree().getItem(0).getItem(1).getText());
		editor.undoAction.run();
		assertEquals("Inv", editor.getFormatTree().getItem(0).getItem(2).getText());
		assertEquals(5, editor.getFormatTree().getItem(0).getItemCount());
		editor.redoAction.run();
		assertEquals("Inv", editor.getFormatTree().getItem(0).getItem(1).getText());
		// a moved element keeps its content once
		select(item("HDR"));
		editor.downAction.run();
		// HDR moves below LIN, and its definition still has two children rather than a doubled
		// content.
		assertEquals(2, ((GlobalElementItemWrapper) item("HDR").getData()).getElementDefinition().getChildCount());
	}

	/** Move Down moves each item one place, with the selected siblings right below it. */
	@Test
	public void b3MoveDownOfSeveralItems() throws Exception {
		TreeItem root = editor.getFormatTree().getItem(0);
		// the group is not moved and does not count; LIN, the last child, stays
		editor.getFormatTree().setSelection(new TreeItem[] { item("Include and Import"), item("Order"), item("LIN") });
		MoveDownOperation down = new MoveDownOperation(editor, editor.getFormatTree(), "");
		down.execute(null, null);
		assertEquals("Include and Import Inv Order HDR LIN", labels(root));
		down.undo(null, null);
		assertEquals("Include and Import Order Inv HDR LIN", labels(root));
		down.redo(null, null);
		// After the redo the saved file lists the messages as Inv then Order.
		assertEquals("include import Inv Order", saved());
		// a child selected with its element moves with it
		editor.getFormatTree().setSelection(new TreeItem[] { item("Order"), item("Order", "HDR") });
		// Order moves below HDR, and its selected child HDR stays first under it rather than
		// moving on its own.
		new MoveDownOperation(editor, editor.getFormatTree(), "").execute(null, null);
		assertEquals("Include and Import Inv HDR Order LIN", labels(root));
		assertEquals("HDR Loop", labels(item("Order")));
		// a node that cannot be moved stays where it is
		assertEquals(null, ((AbstractItemWrapper) item("Include and Import").getData()).move((AbstractItemWrapper) root.getData(), SWT.NONE, 3));
		assertEquals("Include and Import Inv HDR Order LIN", labels(root));
	}

	@Test
	public void b3DeleteRefusedWhileReferenced() {
		select(item("HDR"));
		Display display = Display.getCurrent();
		// confirm the warning box
		display.timerExec(1500, () -> {
			for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
				Event e = new Event();
				e.type = type;
				e.character = SWT.CR;
				e.keyCode = SWT.CR;
				display.post(e);
			}
		});
		editor.deleteAction.run();
		// HDR is still there with both children.
		assertEquals(2, item("HDR").getItemCount());
		// The reference in Order that blocks the delete is highlighted yellow.
		assertEquals(display.getSystemColor(SWT.COLOR_YELLOW), item("Order", "HDR").getBackground());
	}

	@Test
	public void b3UndoOfAddAndDelete() throws Exception {
		select(item("LIN"));
		// LIN goes from one child to two, and undo brings it back to one.
		editor.addEleChildAction.run();
		assertEquals(2, item("LIN").getItemCount());
		editor.undoAction.run();
		assertEquals(1, item("LIN").getItemCount());
		select(item("LIN", "Item"));
		editor.deleteAction.run();
		assertEquals(0, item("LIN").getItemCount());
		editor.undoAction.run();
		assertEquals(1, item("LIN").getItemCount());
		// Undo restores the model as well as the tree.
		assertEquals(1, ((GlobalElementItemWrapper) item("LIN").getData()).getElementDefinition().getChildCount());
		// the include and the import, and with them their group, come back
		editor.getFormatTree().setSelection(item("Include and Import").getItems());
		editor.deleteAction.run();
		assertEquals(4, editor.getFormatTree().getItem(0).getItemCount());
		editor.undoAction.run();
		// Undo restores the group and both references in the document.
		assertEquals(2, item("Include and Import").getItemCount());
		assertEquals(2, editor.getMDLDocument().getAllMDLDocReferences().length);
		// an element added beside an added one comes back when both adds are undone and redone
		select(item("LIN"));
		editor.addEleChildAction.run();
		// The child and its sibling make three children under LIN; two undos and two redos must
		// end at three again.
		editor.addEleSiblingAction.run();
		IOperationHistory history = editor.getOperationHistory();
		history.undo(editor.getUndoContext(), null, null);
		history.undo(editor.getUndoContext(), null, null);
		history.redo(editor.getUndoContext(), null, null);
		history.redo(editor.getUndoContext(), null, null);
		assertEquals(3, item("LIN").getItemCount());
		// an element with neither a datatype nor a format takes a new child
		history.execute(new AddEleChildTreeItemOperation(editor, editor.getFormatTree(), item("HDR", "Date"), ""), null, null);
		// and a copy pasted into it
		select(item("LIN", "Item"));
		editor.copyAction.run();
		// Pasted at index 1, after the added child, giving Date two children in its definition.
		history.execute(new PasteTreeItemOperation(editor, editor.getFormatTree(), (AbstractItemWrapper) item("HDR", "Date").getData(), "", 1), null, null);
		assertEquals(2, ((ContentElementItemWrapper) item("HDR", "Date").getData()).getContentElement().getElementDefinition().getChildCount());
	}

	/** Undo and Redo of the workbench act on the active editor, enabled by its own history. */
	@Test
	public void b3UndoFollowsActiveEditor() throws Exception {
		select(item("LIN"));
		editor.addEleChildAction.run();
		// u.mdl has the same content, so its root starts with five items.
		IFile other = ((IFolder) file.getParent()).getFile("u.mdl");
		write(other, MDL);
		MDLEditor second = (MDLEditor) IDE.openEditor(page, other);
		second.getFormatTree().setSelection(second.getFormatTree().getItem(0));
		second.updateActions();
		// Adds a child to the second editor's root, making six root items there.
		second.addEleChildAction.run();
		page.activate(editor);
		// Drains pending events so the activation reaches the handlers before the command runs.
		while (Display.getCurrent().readAndDispatch())
			;
		// The workbench Undo must undo the LIN add in the active editor and leave the second
		// editor at six items.
		page.getWorkbenchWindow().getService(IHandlerService.class).executeCommand(IWorkbenchCommandConstants.EDIT_UNDO, null);
		// Counted before closing, since closing the editor disposes its tree.
		int secondItems = second.getFormatTree().getItem(0).getItemCount();
		page.closeEditor(second, false);
		assertEquals(1, item("LIN").getItemCount());
		assertEquals(6, secondItems);
	}

	/** Saves, and lists the includes, imports and messages of the file in their order. */
	private String saved() throws Exception {
		// Saves, then matches each include and import tag and each message name in file order; the
		// starting file gives "include import Order Inv".
		editor.doSave(null);
		Matcher m = Pattern.compile("<mdl:(include|import)|<mdl:message[^>]* name=\"(\\w+)\"")
				.matcher(Files.readString(file.getLocation().toFile().toPath()));
		String list = "";
		while (m.find())
			list += (m.group(1) != null ? m.group(1) : m.group(2)) + " ";
		return list.trim();
	}

	/** Moves, and the undo and redo of a cut and paste, are saved in the tree's order. */
	@Test
	public void b4SavedInTreeOrder() throws Exception {
		// Moves the import above the include and Inv above Order; the saved file follows both
		// moves.
		select(item("Include and Import").getItem(1));
		editor.upAction.run();
		select(item("Inv"));
		editor.upAction.run();
		assertEquals("import include Inv Order", saved());
		// Item 1 of the group is now the include. It is cut and pasted before the import; undo and
		// redo must each rewrite the saved order.
		select(item("Include and Import").getItem(1));
		editor.cutAction.run();
		select(item("Include and Import").getItem(0));
		editor.pasteBeforeAction.run();
		editor.undoAction.run();
		assertEquals("import include Inv Order", saved());
		editor.redoAction.run();
		assertEquals("include import Inv Order", saved());
		// several items: each is put back and moved again in its own place, none lost or doubled
		TreeItem root = editor.getFormatTree().getItem(0);
		// Order goes above Inv and LIN above HDR in one operation; undo restores the earlier order
		// and redo repeats both moves.
		editor.getFormatTree().setSelection(new TreeItem[] { item("Order"), item("LIN") });
		MoveUpOperation up = new MoveUpOperation(editor, editor.getFormatTree(), "");
		up.execute(null, null);
		up.undo(null, null);
		assertEquals("Include and Import Inv Order HDR LIN", labels(root));
		up.redo(null, null);
		assertEquals("Include and Import Order Inv LIN HDR", labels(root));
		assertEquals("include import Order Inv", saved());
		// The global elements are written in tree order too, LIN before HDR.
		Matcher m = Pattern.compile("<mdl:element [^>]*name=\"(HDR|LIN)\"").matcher(Files.readString(file.getLocation().toFile().toPath()));
		String elements = "";
		while (m.find())
			elements += m.group(1) + " ";
		assertEquals("LIN HDR", elements.trim());
		// an item that may not go above the group is not recorded; the others come back
		editor.getFormatTree().setSelection(new TreeItem[] { item("Include and Import").getItem(1), item("Order"), item("HDR") });
		up = new MoveUpOperation(editor, editor.getFormatTree(), "");
		up.execute(null, null);
		assertEquals("Include and Import Order Inv HDR LIN", labels(root));
		up.undo(null, null);
		assertEquals("include import Order Inv", saved());
		assertEquals("Include and Import Order Inv LIN HDR", labels(root));
		// a selection ending with the last child moves nothing
		editor.getFormatTree().setSelection(item("HDR").getItems());
		assertEquals(Status.CANCEL_STATUS, new MoveDownOperation(editor, editor.getFormatTree(), "").execute(null, null));
	}

	/**
	 * Child labels joined by single spaces, in tree order.
	 */
	private static String labels(TreeItem parent) {
		String list = "";
		for (TreeItem child : parent.getItems())
			list += child.getText() + " ";
		return list.trim();
	}

	@Test
	public void b4SaveWritesFileAndTaggedList() throws Exception {
		AbstractItemWrapper wrapper = select(item("HDR", "Date"));
		((Text) wrapper.getControl(PropertyNameConstants.NAME)).setText("Num");
		wrapper.apply();
		// a leaf shown with a datatype keeps it, as the panel's string in the MDL namespace
		wrapper = select(item("HDR", "No"));
		((Text) wrapper.getControl(PropertyNameConstants.DESCRIPT)).setText("d");
		wrapper.apply();
		assertTrue(editor.isDirty());
		// Passing false saves without asking for confirmation.
		page.saveEditor(editor, false);
		assertFalse(editor.isDirty());
		String saved = Files.readString(file.getLocation().toFile().toPath());
		// The saved file has the renamed Num, no generated xmlns:ns prefix, and No with its
		// datatype written as mdl:string alongside its description and maxLength.
		assertTrue(saved, saved.contains("<mdl:element name=\"Num\"/>") && !saved.contains("xmlns:ns")
				&& saved.contains("<mdl:element datatype=\"mdl:string\" description=\"d\" maxLength=\"9\" name=\"No\"/>"));
		// Showing the saved items again must not mark the editor dirty.
		select(item("HDR", "Num"));
		select(item("HDR", "No"));
		assertFalse(editor.isDirty());
		String tagged = Files.readString(file.getProject().getFile("src/formats/taggedMDL.xml").getLocation().toFile().toPath());
		// Saving adds the file's path below formats, t/t.mdl, to the tagged list.
		assertTrue(tagged, tagged.contains("t/t.mdl"));
	}
}
