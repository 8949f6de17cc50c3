/*
 * Checks the test run started from the variant editor's toolbar, using a Fixture that rebuilds the
 * TestEditorTest project and opens A.vcx before each test. Each run writes a data file under
 * src/formats and schedules a poll that fills the next wizard. Only then does it run the action,
 * whose modal wizard blocks until the poll presses Finish. The opened VariantTestEditor is then
 * read through its result tree, page controls and data file label. Native message boxes are
 * answered and their texts collected the same way.
 */
package com.beldador.cbesb.tests.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.beldador.cbesb.ui.baseformat.editor.utils.FormatUtil;
import com.beldador.cbesb.ui.util.editor.TestEditorPageControlComposite;
import com.beldador.cbesb.ui.variant.test.VariantTestEditor;

/** The toolbar Test of the X12 variant editor on A.vcx (4010) and the test editor it opens. */
public class VariantTestEditorTest {

	/**
	 * Three 850 transactions. The blank line after the first one adds no page, as the page count
	 * of 3 in t2 shows.
	 */
	private static final String PO = "ST*850*0001~BEG*00*SA*PO101**20240115~PO1*1*10*EA*9.5~SE*4*0001~\n\n"
			+ "ST*850*0002~BEG*00*SA*PO102**20240116~PO1*1*5*EA*4~SE*4*0002~\n"
			+ "ST*850*0003~BEG*00*SA*PO103**20240117~PO1*1*7*EA*2~SE*4*0003~\n";

	/**
	 * The first transaction alone, without its newline.
	 */
	private static final String ONE = PO.substring(0, PO.indexOf('\n'));

	private Fixture f;

	@Before
	public void open() throws Exception {
		f = new Fixture("TestEditorTest", "x12", "4010", "A", "vcx");
	}

	@After
	public void close() {
		// Closes the test editor too, without saving, so the next test's Fixture starts from fresh
		// files.
		f.page.closeAllEditors(false);
	}

	/** Presses Test with the wizard answered; returns the test editor then active. */
	private VariantTestEditor test(String data, boolean perLine, boolean validate) throws Exception {
		// The poll must be scheduled first: run() does not return until the modal wizard is
		// finished.
		Fixture.wizard(f.write("po.txt", data), perLine, validate);
		f.editor.getTreeAction(FormatUtil.EDITOR_TEST).run();
		return (VariantTestEditor) f.page.getActiveEditor();
	}

	/** The value (column 1) of a field of the segment, building the segment's children first. */
	private static String value(VariantTestEditor t, String segment, String field) {
		// Segment items are filled lazily, so expandAll must build the children before they can be
		// looked up.
		TreeItem item = Fixture.child(t.treeResult.getItem(0), segment);
		t.expandAll(t.treeResult, item, true);
		return Fixture.child(item, field).getText(1);
	}

	@Test
	public void t1TestShowsParsedMessage() throws Exception {
		f.open("850.mdl");
		// Adds two REF segments before PO1, so REF repeats twice and REF[1] is the one with ZZ.
		// The file is read as one message, not per line, so no page label appears and Next stays
		// disabled.
		VariantTestEditor t = test(ONE.replace("~PO1", "~REF*DP*038~REF*ZZ*ABC*AB:XYZ~PO1"), false, false);
		assertEquals("Data file:po.txt", t.getCurrentDataFile().getText());
		assertEquals("850", t.treeResult.getItem(0).getText());
		assertEquals("PO101", value(t, "BEG", "BEG03"));
		// Expand All splits the repeats of a reference as its arrow does
		t.expandAll(t.treeResult, t.treeResult.getItem(0), true);
		TreeItem ref = Fixture.child(t.treeResult.getItem(0), "REF");
		assertEquals("REF[1]", ref.getItem(1).getText());
		assertEquals("ZZ", Fixture.child(ref.getItem(1), "REF01").getText(1));
		assertEquals("", t.getComposite().getLabelCurrentPage().getText());
		assertFalse(t.getComposite().getButtonNext().isEnabled());
		assertFalse(t.isDirty());
	}

	@Test
	public void t1SegmentGivesWarning() throws Exception {
		f.open("BEG.mdl");
		StringBuilder text = new StringBuilder();
		// Registered before the action, because the warning box blocks the action. No test editor
		// opens, so the variant editor stays active.
		Fixture.answer(SWT.OK, text);
		f.editor.getTreeAction(FormatUtil.EDITOR_TEST).run();
		assertTrue(text.toString(), text.toString().contains("segment"));
		assertEquals(f.editor, f.page.getActiveEditor());
	}

	@Test
	public void t1DirtyEditorIsSavedFirst() throws Exception {
		f.open("850.mdl");
		// Inserting a group into the message makes the editor dirty, so Test first asks to save.
		f.editor.getFormatTree().setSelection(f.editor.getFormatTree().getItem(0).getItem(0));
		f.editor.selectItem(f.editor.getFormatTree().getItem(0).getItem(0));
		f.editor.getTreeAction(FormatUtil.INSERT_GROUP).run();
		StringBuilder text = new StringBuilder();
		Fixture.answer(SWT.OK, text);
		VariantTestEditor t = test(PO, true, false);
		assertTrue(text.toString(), text.toString().contains("Save"));
		assertFalse(f.editor.isDirty());
		assertTrue(f.read("x12/4010/A/messages/850.mdl").contains("loop_"));
		assertTrue(f.read("x12/A.vcx").contains("vcf:variant"));
		// Once saved, 850 lives in variant A, so the name carries A in its variant part.
		assertEquals("TestEditorTest::4010/A/850", t.getEsbFileName());
		assertEquals("PO101", value(t, "BEG", "BEG03"));
	}

	@Test
	public void t2PagesStayInBounds() throws Exception {
		f.open("850.mdl");
		VariantTestEditor t = test(PO, true, false);
		TestEditorPageControlComposite pages = t.getComposite();
		assertEquals(3, t.getTestData().size());
		assertEquals("Page 1 of 3", pages.getLabelCurrentPage().getText());
		// Prev on page 1 leaves the page unchanged.
		Fixture.click(pages.getButtonPrev());
		assertEquals("Page 1 of 3", pages.getLabelCurrentPage().getText());
		// Three Next clicks from page 1 stop at page 3, the last page.
		for (int i = 0; i < 3; i++)
			Fixture.click(pages.getButtonNext());
		assertEquals("Page 3 of 3", pages.getLabelCurrentPage().getText());
		assertEquals("PO103", value(t, "BEG", "BEG03"));
		pages.getTextGoTo().setText("1");
		Fixture.click(pages.getButtonGoTo());
		assertEquals("PO101", value(t, "BEG", "BEG03"));
	}

	@Test
	public void t3ChooseSourceDataReadsAnotherFile() throws Exception {
		f.open("850.mdl");
		VariantTestEditor t = test(PO, true, false);
		Fixture.wizard(f.write("one.txt", ONE), false, false);
		t.actionChose.run();
		assertEquals("Data file:one.txt", t.getCurrentDataFile().getText());
		// One file read whole gives one data item, which clears the page controls.
		assertEquals(1, t.getTestData().size());
		assertEquals("", t.getComposite().getLabelCurrentPage().getText());
		assertEquals("", t.getComposite().getTextGoTo().getText());
		assertFalse(t.getComposite().getButtonPrev().isEnabled());
		assertEquals("PO101", value(t, "BEG", "BEG03"));
		// a test editor whose first wizard was cancelled
		f.page.closeEditor(t, false);
		// The cancelled wizard still leaves a test editor open. Since 850 was never saved here,
		// its name has an empty variant part.
		Fixture.cancel();
		f.editor.getTreeAction(FormatUtil.EDITOR_TEST).run();
		t = (VariantTestEditor) f.page.getActiveEditor();
		assertEquals("TestEditorTest::4010//850", t.getEsbFileName());
		Fixture.wizard(f.write("one.txt", ONE), false, false);
		t.actionChose.run();
		assertEquals("PO101", value(t, "BEG", "BEG03"));
	}

	@Test
	public void t4ValidationNamesTheElement() throws Exception {
		f.open("850.mdl");
		// This data has no PO1 segment. Without validation it parses, as the next lines show.
		String bad = "ST*850*0021~BEG*00*SA*BAD1**20240301~SE*3*0021~";
		VariantTestEditor t = test(bad, false, false);
		assertEquals("BAD1", value(t, "BEG", "BEG03"));
		StringBuilder text = new StringBuilder();
		Fixture.answer(SWT.OK, text);
		// The same data validated fails, the message names the PO1Loop group, and the tree is left
		// empty.
		Fixture.wizard(f.write("po.txt", bad), false, true);
		t.actionChose.run();
		assertTrue(text.toString(), text.toString().contains("PO1Loop"));
		assertEquals(0, t.treeResult.getItemCount());
		// consecutive loop starts each open a new loop; a run no loop can take is still refused (answered)
		Fixture.answer(SWT.OK, text);
		// Three PO1 segments in a row each start their own PO1Loop, and the PID joins the first
		// loop. This run shows no box, so the answer registered above is left for the N3 run.
		Fixture.wizard(f.write("po.txt", "ST*850*0001~BEG*00*SA*PO-1001**20240101~N1*ST*ACME~PO1*1*10*EA*2.5**VP*WIDGET-A~"
				+ "PID*F****Widget A~PO1*2*5*EA*4**VP*GADGET-B~PO1*3*1*EA*9**VP*GIZMO-C~CTT*3~SE*10*0001~"), false, true);
		t.actionChose.run();
		TreeItem loop = Fixture.child(t.treeResult.getItem(0), "PO1Loop");
		t.expandAll(t.treeResult, loop, true);
		assertEquals(3, loop.getItemCount());
		assertEquals("FWidget A", Fixture.child(loop.getItem(0), "PID").getText(1));
		// A segment's column 1 joins its element values, and empty elements add nothing:
		// PO1*3*1*EA*9**VP*GIZMO-C gives 31EA9VPGIZMO-C.
		assertEquals("31EA9VPGIZMO-C", Fixture.child(loop.getItem(2), "PO1").getText(1));
		// Three N3 segments under one N1 are refused, and the message reports the count.
		Fixture.wizard(f.write("po.txt", "ST*850*1~BEG*00*SA*P1**20240101~N1*ST~N3*A~N3*B~N3*C~PO1*1*1*EA~SE*8*1~"), false, true);
		t.actionChose.run();
		assertTrue(text.toString(), text.toString().contains("N3 occurs 3"));
	}
}
