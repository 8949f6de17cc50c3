/*
 * Checks that XfmDom maps a DOM document onto an XSD-based format model built from
 * XmlFormatModelXSDImplTest.schemaFile(). It locates elements by model node, reads attributes and
 * direct text, treats anyType and any content as markup or text, and creates elements using the
 * namespace prefix in scope.
 */
package com.beldador.cbesb.common.util.xfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.beldador.cbesb.common.util.Dom;

import java.io.StringReader;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XfmDomTest {

	/**
	 * Three o:item elements, with a note between the second and third, so the model's two item
	 * particles each claim a separate run. The note has mixed content, and blob holds markup.
	 */
	private static final String XML = "<o:order xmlns:o='urn:order' id='7'>\n"
			+ " <o:item/>\n <o:item/>\n <note>n<b>x</b></note>\n <o:item/>\n"
			+ " <blob>t<y>1</y></blob>\n</o:order>";

	@Test
	public void mapsADocumentOntoTheModelByDefinition() throws Exception {
		IXmlFormatModel model = XmlFormatModelFactory.newInstanceForUI(
				XmlFormatModelXSDImplTest.schemaFile().getPath(), IXmlFormatModel.TYPE_XSD);
		XmlFormatModelNode orderFormat = model.getRootElement("order");
		// sequence_1 is an anonymous compositor node, and its children are looked up inside the
		// same order element.
		XmlFormatModelNode sequence = orderFormat.getChild("sequence_1");
		Document doc = Dom.getDomTree(new StringReader(XML), null);
		Element order = doc.getDocumentElement();

		// item{0} is repeatable and claims the first run of items, item{1} the item after the note
		assertEquals(2, XfmDom.findChildren(order, sequence.getChild("item{0}")).getLength());
		NodeList second = XfmDom.findChildren(order, sequence.getChild("item{1}"));
		assertEquals(1, second.getLength());
		assertSame(second.item(0), XfmDom.findChild(order, sequence.getChild("item{1}")));
		// The item claimed by item{1} is the third one in document order.
		assertSame(order.getElementsByTagNameNS("urn:order", "item").item(2), second.item(0));

		assertEquals("7", XfmDom.getAttributeValue(order, "id", orderFormat));
		XmlFormatModelNode noteFormat = sequence.getChild("note");
		Node note = XfmDom.findChild(order, noteFormat);
		// Only the note's own text, "n", is returned; the "x" inside b is left out.
		assertEquals("n", XfmDom.getNodeTextContent(note, noteFormat));

		// anyType content is read and written as markup, or as text when it is not XML
		XmlFormatModelNode blobFormat = sequence.getChild("blob");
		Node blob = XfmDom.findChild(order, blobFormat);
		assertEquals("t<y>1</y>", XfmDom.getNodeTextContent(blob, blobFormat));
		XfmDom.setNodeTextContent(blob, blobFormat, "<z/>");
		// Text that parses as XML is inserted as child elements.
		assertEquals("z", blob.getLastChild().getNodeName());
		XfmDom.setNodeTextContent(blob, blobFormat, "a < b");
		// Text that does not parse as XML is stored as plain character data.
		assertEquals("a < b", blob.getTextContent());

		XmlFormatModelNode anyFormat = sequence.getChild("choice_1").getChild("any_1");
		Element any = XfmDom.createElement(doc, anyFormat);
		XfmDom.setNodeTextContent(any, anyFormat, "<e/>x");
		assertEquals("<e/>x", XfmDom.getNodeTextContent(any, anyFormat));

		// global elements are qualified: the prefix in scope is used
		Element created = XfmDom.createElementWithPrefix(order, sequence.getChild("item{1}"));
		// The element takes the "o" prefix declared on order rather than declaring a new one.
		assertEquals("o:item", created.getNodeName());
		assertEquals("urn:order", created.getNamespaceURI());
		XfmDom.setAttribute(created, "lang", "en", orderFormat);
		assertEquals("en", XfmDom.getAttributeValue(created, "lang", orderFormat));
	}
}
