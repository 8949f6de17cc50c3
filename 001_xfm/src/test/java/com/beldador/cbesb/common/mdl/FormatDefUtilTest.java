/*
 * Checks how FormatDefUtil turns format spec strings such as "P::4010/V1/850/message" into MDL
 * documents for a workspace rooted in a temporary folder. Before each test, setUp points
 * osgi.instance.area at that folder, writes a small X12 4010 variant "V1" plus one plain file
 * under P/src/formats, and clears the document cache for project P. The tests expect files present
 * in a variant to win over the base zip and anything missing from it, such as included segments,
 * delimiters and data types, to come from the base zip. They also cover the spec forms without a
 * kind suffix, path specs, caching and unpacking a base zip.
 */
package com.beldador.cbesb.common.mdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.beldador.cbesb.common.mdl.util.FormatDefUtil;
import com.beldador.cbesb.common.util.FileUtil;
import com.beldador.cbesb.common.util.project.ProjectUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Format specs against a workspace in a temporary folder and the shipped base zips.
 */
public class FormatDefUtilTest {

	/**
	 * Each test gets a fresh root, so the files written in setUp are the only workspace content.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * P/src/formats below the temporary root; write resolves its paths against it.
	 */
	File formats;

	@Before
	public void setUp() throws Exception {
		// A global system property, set again in every setUp so that lookups for project "P" land
		// in this test's temporary folder.
		System.setProperty("osgi.instance.area", tmp.getRoot().toURI().toString());
		formats = new File(tmp.getRoot(), "P/src/formats");
		// variant V1 of X12 4010 changes message 850 and segment BEG only
		write("x12/4010/V1/messages/850.mdl", "<mdl:include defLocation=\"../delimiters.mdl\"/>"
				+ "<mdl:include defLocation=\"../segments/BEG.mdl\"/><mdl:include defLocation=\"../segments/ST.mdl\"/>"
				+ "<mdl:message name=\"850\" description=\"variant\" format=\"variable\" delimiterRef=\"SegmentTerminator\">"
				+ "<mdl:content><mdl:element ref=\"ST\"/><mdl:element ref=\"BEG\"/></mdl:content></mdl:message>");
		// The segment includes ../datatypes.mdl, which the variant does not contain, so the AN
		// data type asserted later has to come from the base zip.
		write("x12/4010/V1/segments/BEG.mdl", "<mdl:include defLocation=\"../datatypes.mdl\"/>"
				+ "<mdl:element name=\"BEG\" description=\"variant\" format=\"variable\" delimiter=\"*\"/>");
		// Read only through the path spec "P::a/b.mdl" in pathSpecReadsBelowFormats.
		write("a/b.mdl", "<mdl:element name=\"B\" datatype=\"AN\"/>");
		// The cache outlives a test, so without this a document read from an earlier test's
		// temporary folder could be handed back.
		FormatDefUtil.cleanMdlDocCache("P");
	}

	/**
	 * Wraps the body in MDLDocumentTest.HEAD and a closing definition tag, so the body must
	 * consist of top-level MDL entries.
	 */
	void write(String path, String body) throws Exception {
		File f = new File(formats, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), (MDLDocumentTest.HEAD + body + "</mdl:definition>").getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Throws ClassCastException if the child at that index is a group rather than an element
	 * reference.
	 */
	static IElementDefinition resolved(IElementDefinition parent, int index) {
		return ((IContentElement) parent.getChildAtIndex(index)).getResolvedElementDef();
	}

	@Test
	public void variantFilesFallBackToTheBaseZip() {
		// In this spec, "P" is the project, "4010" the version, "V1" the variant, "850" the name
		// and "message" the kind.
		IMDLDocument doc = FormatDefUtil.getMdlDocFromFormatSpecUI("x12", "P::4010/V1/850/message");
		IMessageDefinition m = doc.getAllMessageDefinitions()[0];
		assertEquals("variant", m.getDescription());
		// ST is not in the variant: from the base zip; BEG is
		assertEquals("ST01", resolved(resolved(m, 0), 0).getName());
		assertEquals("variant", resolved(m, 1).getDescription());
		// delimiters.mdl is not in the variant, so "~" is the base zip's segment terminator.
		assertEquals("~", doc.getAllProperties()[0].getValue());
		assertEquals("AN", doc.getAllDatatypeDefinitions()[0].getName());

		// the test editor's form without suffix
		assertEquals("variant", FormatDefUtil.getMdlDocFromFormatSpecUI("x12", "P::4010/V1/850")
				.getAllMessageDefinitions()[0].getDescription());
		// a variant without the message: the base one
		IMessageDefinition base = FormatDefUtil.getMdlDocFromFormatSpecUI("x12", "P::4010/V2/850")
				.getAllMessageDefinitions()[0];
		// V2 has no files at all, so the unchanged base message with its own description is
		// returned.
		assertEquals("Purchase Order", base.getDescription());
		// The "segment" kind returns the variant's BEG as the document's element definition.
		assertEquals("variant", FormatDefUtil.getMdlDocFromFormatSpecUI("x12", "P::4010/V1/BEG/segment")
				.getAllElementDefinitions()[0].getDescription());
	}

	@Test
	public void baseSpecsReadTheZip() {
		// The three forms are expected to be equivalent: plain, with an extra "R::" part, and
		// without the kind suffix. An empty variant between the slashes means the base files.
		for (String spec : new String[] { "P::4010//850/message", "P::R::4010//850/message", "P::4010//850" }) {
			IMessageDefinition m = FormatDefUtil.getMdlDocFromFormatSpecUI("x12", spec).getAllMessageDefinitions()[0];
			assertEquals("850", m.getName());
			assertTrue(m.isIdMethodByTag());
			// In the base 850, the group at child index 4 is N1Loop, and its first element
			// resolves to the N1 segment.
			IContentGroup loop = (IContentGroup) m.getChildAtIndex(4);
			assertEquals("N1Loop", loop.getName());
			assertEquals("N1", ((IContentElement) loop.getChildAtIndex(0)).getResolvedElementDef().getName());
		}
		IElementDefinition ref = FormatDefUtil.getMdlDocFromFormatSpecUI("x12", "P::4010//REF/segment")
				.getAllElementDefinitions()[0];
		// REF's fourth child, index 3, resolves to a composite whose delimiterRef names
		// CompositeSeparator.
		IElementDefinition composite = resolved(ref, 3);
		assertEquals("CompositeSeparator",
				((IVariableFormatDefinition) composite.getFormatDefinition()).getDelimiterRef().getLocalPart());
		// The "datatypes" kind loads the base datatypes file, which holds 7 definitions.
		assertEquals(7, FormatDefUtil.getMdlDocFromFormatSpecUI("x12", "P::R::4010//datatypes")
				.getAllDatatypeDefinitions().length);
		// An unknown message name yields null rather than an exception.
		assertNull(FormatDefUtil.getMdlDocFromFormatSpecUI("x12", "P::4010//999/message"));

		// HL7: fields resolve to their data type element under the field's name
		IMDLDocument adt = FormatDefUtil.getMdlDocFromFormatSpecUI("hl7", "P::2.5//ADT_A01/message");
		// Index 2 of ADT_A01 resolves to the PID segment.
		IElementDefinition pid = resolved(adt.getAllMessageDefinitions()[0], 2);
		IContentElement name = (IContentElement) pid.getChildAtIndex(4);
		assertEquals("PID.5", name.getElementDefName());
		// The resolved definition carries the field's name, PID.5, but its five children come from
		// the field's data type element.
		assertEquals("PID.5", name.getResolvedElementDef().getName());
		assertEquals(5, name.getResolvedElementDef().getChildCount());
		assertTrue(adt.getAllProperties()[0].getValue().equals("\r"));
	}

	@Test
	public void pathSpecReadsBelowFormats() {
		assertEquals("B", FormatDefUtil.getMdlDocFromFormatSpec("mdl", "P::a/b.mdl")
				.getAllElementDefinitions()[0].getName());
	}

	@Test
	public void cacheKeepsDocumentsUntilCleaned() {
		// The non-UI call caches its result, while the UI call returns a fresh document each time.
		IMDLDocument first = FormatDefUtil.getMdlDocFromFormatSpec("x12", "P::4010/V1/850/message");
		assertNotSame(first, FormatDefUtil.getMdlDocFromFormatSpecUI("x12", "P::4010/V1/850/message"));
		// Cleaning a different project ("P1") leaves P's cached entry in place, so the same
		// instance comes back.
		FormatDefUtil.cleanMdlDocCache("P1");
		assertSame(first, FormatDefUtil.getMdlDocFromFormatSpec("x12", "P::4010/V1/850/message"));
	}

	@Test
	public void baseZipUnpacks() throws Exception {
		// The X12 zip folder is found with a null argument; 4010.zip is expected to unpack into a
		// 4010 folder containing messages/850.mdl.
		File zip = new File(ProjectUtil.getX12ZipPathForUI(null), "4010.zip");
		File target = tmp.newFolder("unpacked");
		FileUtil.unpackArchive(zip, target);
		assertNotNull(FormatDefUtil.getMdlDocFromPath(new File(target, "4010/messages/850.mdl").getPath())
				.getAllMessageDefinitions()[0]);
	}
}
