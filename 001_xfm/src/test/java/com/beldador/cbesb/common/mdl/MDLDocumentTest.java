/*
 * Exercises MDL documents loaded with FormatDefUtil.getMdlDocFromPath from small files written
 * into a temporary folder, each wrapped in HEAD and a closing tag. The tests cover a
 * serialize/reread round trip that keeps every attribute, the header layout an analyzer writes,
 * resolution through chains of includes, clones that share nothing with their originals, and
 * validation errors keyed by property name. FormatDefUtilTest reuses HEAD and the same wrapping
 * for its own files.
 */
package com.beldador.cbesb.common.mdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.beldador.cbesb.common.mdl.impl.MDLDocumentImpl;
import com.beldador.cbesb.common.mdl.util.FormatDefUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reading, writing, includes and copies of MDL documents.
 */
public class MDLDocumentTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Declares the mdl prefix and a target namespace; unprefixed references such as delimiterRef
	 * are expected to be qualified with that target namespace.
	 */
	static final String HEAD = "<?xml version=\"1.0\"?>\n<mdl:definition xmlns:mdl=\"http://cbesb.beldador.com/mdl/1.0\""
			+ " targetNamespace=\"http://cbesb.beldador.com/x12/4010\" elementFormDefault=\"qualified\">\n";

	File write(String name, String body) throws Exception {
		File f = new File(tmp.getRoot(), name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), (HEAD + body + "</mdl:definition>").getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/**
	 * Serializes into memory and decodes as UTF-8, so two documents can be compared by their
	 * serialized text.
	 */
	static String text(IMDLDocument doc) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.serialize(out);
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	@Test
	public void roundTripKeepsEveryAttribute() throws Exception {
		// The body uses each top-level entry kind and each attribute checked below. &#13; keeps
		// the carriage return, which a literal CR in an attribute would lose to XML
		// attribute-value normalization.
		File f = write("m/a.mdl", "<mdl:include defLocation=\"../d.mdl\"/>"
				+ "<mdl:import namespace=\"urn:o\" defLocation=\"../o.mdl\"/>"
				+ "<mdl:property name=\"CR\" value=\"&#13;\"/><mdl:datatype name=\"AN\"/>"
				+ "<mdl:message name=\"M\" description=\"d\" format=\"variable\" delimiterRef=\"SegmentTerminator\""
				+ " escapeChar=\"\\\" quoteChar=\"&quot;\" idMethod=\"tag\" tagLength=\"3\" type=\"t\"><mdl:content>"
				+ "<mdl:element ref=\"S\" tag=\"S\" minOccurs=\"0\" maxOccurs=\"unbounded\"/>"
				+ "<mdl:group name=\"L\" maxOccurs=\"5\"><mdl:element elementDefName=\"S.1\" elementDef=\"S\" description=\"x\"/></mdl:group>"
				+ "</mdl:content></mdl:message>"
				+ "<mdl:element name=\"F\" format=\"fixed\"><mdl:content>"
				+ "<mdl:element name=\"F1\" datatype=\"AN\" ref=\"F1\" length=\"4\" fillChar=\"0\" justification=\"right\"/>"
				+ "</mdl:content></mdl:element>");
		IMDLDocument doc = FormatDefUtil.getMdlDocFromPath(f.getPath());
		String first = text(doc);
		// Written into the same folder as a.mdl, so the relative include and import locations
		// still point to the same places when reread.
		File again = new File(tmp.getRoot(), "m/b.mdl");
		try (FileOutputStream out = new FileOutputStream(again)) {
			doc.serialize(out);
		}
		IMDLDocument reread = FormatDefUtil.getMdlDocFromPath(again.getPath());
		// The second serialization must match the first, which means one load/serialize cycle
		// loses nothing.
		assertEquals(first, text(reread));

		assertEquals("\r", reread.getAllProperties()[0].getValue());
		IMessageDefinition m = reread.getAllMessageDefinitions()[0];
		assertTrue(m.isIdMethodByTag());
		IVariableFormatDefinition var = (IVariableFormatDefinition) m.getFormatDefinition();
		assertEquals("SegmentTerminator", var.getDelimiterRef().getLocalPart());
		// The unprefixed delimiterRef is given the document's target namespace.
		assertEquals(reread.getTargetNamespace(), var.getDelimiterRef().getNamespaceURI());
		assertEquals('\\', var.getEscapeChar());
		assertEquals('"', var.getQuoteChar());
		assertEquals(3, var.getTagLength());
		IContentElement ref = (IContentElement) m.getChildAtIndex(0);
		// maxOccurs="unbounded" is read as -1.
		assertEquals(-1, ref.getMaxOccurs());
		assertEquals(0, ref.getMinOccurs());
		assertEquals("S", ((IVariableChildAttributes) ref.getFormatChildAttributes()).getTag());
		IContentElement field = (IContentElement) ((IContentGroup) m.getChildAtIndex(1)).getChildAtIndex(0);
		// elementDefName together with elementDef gives an inline definition that carries the
		// description "x".
		assertEquals("S.1", field.getElementDefName());
		assertEquals("x", field.getElementDefinition().getDescription());
		IContentElement fixed = (IContentElement) reread.getAllElementDefinitions()[0].getChildAtIndex(0);
		IFixedChildAttributes attrs = (IFixedChildAttributes) fixed.getFormatChildAttributes();
		assertEquals(4, attrs.getLength());
		assertEquals('0', attrs.getFillChar());
		// justification="right" is expected as 1.
		assertEquals(1, attrs.getJustification());
		assertEquals("F1", fixed.getResolvedElementDef().getName());
		assertEquals("F1", fixed.getRef().getLocalPart());
		// Index 1 is the import; the include comes first in the file, at index 0.
		assertEquals(1, reread.getAllMDLDocReferences()[1].getType());
	}

	/** What AbstractAnalyze.writeMDLHeader writes. */
	@Test
	public void variantHeaderLoads() throws Exception {
		// Follows the analyzer's header layout: idMethod and tagDelimiter sit on mdl:content, yet
		// the test expects them on the message's format definition, and an empty content yields no
		// children.
		File msg = write("h/messages/N.mdl", "\t<mdl:message name=\"N\" format=\"variable\" delimiter=\"~\">\n"
				+ "\t\t<mdl:content idMethod=\"tag\" tagDelimiter=\"*\">\n\t\t</mdl:content>\n\t</mdl:message>\n");
		IMessageDefinition m = FormatDefUtil.getMdlDocFromPath(msg.getPath()).getAllMessageDefinitions()[0];
		IVariableFormatDefinition var = (IVariableFormatDefinition) m.getFormatDefinition();
		assertEquals("~", var.getDelimiter());
		assertEquals("*", var.getTagDelimiter());
		assertTrue(m.isIdMethodByTag());
		assertEquals(0, m.getChildCount());

		File seg = write("h/segments/S.mdl", "\t<mdl:include defLocation=\"../datatypes.mdl\"/>\n"
				+ "\t<mdl:element name=\"S\" format=\"variable\" delimiter=\"*\" />\n");
		IMDLDocument doc = FormatDefUtil.getMdlDocFromPath(seg.getPath());
		var = (IVariableFormatDefinition) doc.getAllElementDefinitions()[0].getFormatDefinition();
		assertEquals("*", var.getDelimiter());
		// Attributes that are absent read as empty strings rather than null, and the id method
		// reads as 0.
		assertEquals("", var.getDelimiterRef().getLocalPart());
		assertEquals("", var.getRepeatDelimiter());
		assertEquals(0, var.getIDMethod());
		// The included ../datatypes.mdl does not exist; the reference is still listed, but with no
		// document, and loading does not fail.
		assertNull(doc.getAllMDLDocReferences()[0].getMDLDocument());
	}

	@Test
	public void includedDefinitionsResolveReferences() throws Exception {
		write("d/delimiters.mdl", "<mdl:property name=\"FieldSeparator\" value=\"*\"/>");
		write("d/datatypes.mdl", "<mdl:datatype name=\"AN\"/>");
		write("d/segments/S.mdl", "<mdl:include defLocation=\"../delimiters.mdl\"/><mdl:include defLocation=\"../datatypes.mdl\"/>"
				+ "<mdl:element name=\"S\" format=\"variable\" delimiterRef=\"FieldSeparator\"><mdl:content>"
				+ "<mdl:element name=\"S01\" datatype=\"AN\" ref=\"S01\"/></mdl:content></mdl:element>");
		// Forms a chain: M includes S, and S includes delimiters and datatypes.
		File m = write("d/messages/M.mdl", "<mdl:include defLocation=\"../segments/S.mdl\"/>"
				+ "<mdl:message name=\"M\" format=\"variable\"><mdl:content><mdl:element ref=\"S\"/></mdl:content></mdl:message>");
		IMDLDocument doc = FormatDefUtil.getMdlDocFromPath(m.getPath());
		IContentElement ref = (IContentElement) doc.getAllMessageDefinitions()[0].getChildAtIndex(0);
		IElementDefinition seg = ref.getResolvedElementDef();
		assertEquals("S", seg.getName());
		// The resolved segment is the same instance held by the included document, not a copy.
		assertSame(doc.getAllMDLDocReferences()[0].getMDLDocument().getAllElementDefinitions()[0], seg);
		// Included element definitions are not counted as M's own, yet properties and data types
		// from S's includes are visible from M.
		assertEquals(0, doc.getAllElementDefinitions().length);
		assertEquals("*", doc.getAllProperties()[0].getValue());
		assertEquals("AN", doc.getAllDatatypeDefinitions()[0].getName());
		IContentElement field = (IContentElement) seg.getChildAtIndex(0);
		assertEquals("AN", field.getResolvedElementDef().getDatatype().getLocalPart());

		// the editor's way: visible lists filled from a reference loaded by path
		MDLDocumentImpl editorDoc = new MDLDocumentImpl();
		IMDLDocument refDoc = doc.getAllMDLDocReferences()[0].getMDLDocument();
		for (IElementDefinition def : refDoc.getAllVisibleElementDefinitions()) {
			editorDoc.addElementDefinitionToVisibleList(def);
			// Each definition is added twice; the assertion below expects the duplicate to be
			// ignored.
			editorDoc.addElementDefinitionToVisibleList(def);
		}
		assertEquals(1, editorDoc.getAllVisibleElementDefinitions().length);
	}

	@Test
	public void cloneIsIndependent() throws Exception {
		IMDLDocument doc = FormatDefUtil.getMdlDocFromPath(write("c.mdl",
				"<mdl:message name=\"M\" format=\"variable\" delimiter=\"~\"><mdl:content><mdl:group name=\"G\">"
						+ "<mdl:element name=\"E\" datatype=\"AN\" maxLength=\"5\"/></mdl:group></mdl:content></mdl:message>").getPath());
		IMessageDefinition m = doc.getAllMessageDefinitions()[0];
		// The clone keeps the message type, not just IElementDefinition.
		IElementDefinition copy = m.clone();
		assertTrue(copy instanceof IMessageDefinition);
		// children are copied by the editors' tree items, so a clone holds none
		assertEquals(0, copy.getChildCount());
		IContentGroup og = (IContentGroup) m.getChildAtIndex(0);
		IContentElement oe = (IContentElement) og.getChildAtIndex(0);
		IContentGroup g = og.clone();
		IContentElement e = oe.clone();
		assertEquals(0, g.getChildCount());
		g.setName("G2");
		e.getElementDefinition().setName("E2");
		((IVariableChildAttributes) e.getFormatChildAttributes()).setMaxLength(9);
		((IVariableFormatDefinition) copy.getFormatDefinition()).setDelimiter("|");

		// The clones were renamed and their format definitions and child attributes changed, yet
		// each original keeps its values, so clone copies all of these rather than sharing them.
		assertEquals("G", og.getName());
		assertEquals(1, og.getChildCount());
		assertEquals("E", oe.getElementDefinition().getName());
		assertEquals(5, ((IVariableChildAttributes) oe.getFormatChildAttributes()).getMaxLength());
		assertEquals("~", ((IVariableFormatDefinition) m.getFormatDefinition()).getDelimiter());
		// An element clone gets its own element definition instance.
		assertNotSame(oe.getElementDefinition(), e.getElementDefinition());
		// "e" is expected to match the element named "E".
		assertTrue(oe.search("e"));
		// The rename to E2 and the maxLength change make the clone differ, while a fresh clone
		// compares equal.
		assertTrue(!oe.equalsSimple(e));
		assertTrue(oe.equalsSimple(oe.clone()));
	}

	@Test
	public void validateReportsTagLengthAndMissingName() throws Exception {
		// The message has no name, and its tag "ABC" is three characters against tagLength 2; each
		// problem is expected to produce one error key.
		IMDLDocument doc = FormatDefUtil.getMdlDocFromPath(write("v.mdl",
				"<mdl:message format=\"variable\" idMethod=\"tag\" tagLength=\"2\"><mdl:content>"
						+ "<mdl:element ref=\"ABC\" tag=\"ABC\"/></mdl:content></mdl:message>").getPath());
		IMessageDefinition m = doc.getAllMessageDefinitions()[0];
		HashMap<String, String> errors = new HashMap<String, String>();
		m.validate(errors);
		((IContentElement) m.getChildAtIndex(0)).validate(m.getFormatDefinition(), errors);
		assertTrue(errors.containsKey(PropertyNameConstants.NAME));
		// Child-attribute errors are keyed by CHILDATTR_VARIABLE followed by the attribute's
		// property name.
		assertTrue(errors.containsKey(PropertyNameConstants.CHILDATTR_VARIABLE + PropertyNameConstants.TAG));
	}
}
