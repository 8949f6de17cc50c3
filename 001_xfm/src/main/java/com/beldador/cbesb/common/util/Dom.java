/*
 * Parses XML text into a namespace-aware DOM and writes a DOM node back as XML text, with the
 * JDK's own parser and transformer whatever else is on the class path.
 */
package com.beldador.cbesb.common.util;

import java.io.Reader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class Dom {

	public static Document getDomTree(Reader reader, Object entityResolver) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new InputSource(reader));
	}

	/**
	 * The node as markup without an XML declaration; a text node gives its escaped text.
	 */
	public static String createStringFromDOMNode(Node node) throws TransformerException {
		Transformer transformer = TransformerFactory.newDefaultInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter writer = new StringWriter();
		transformer.transform(new DOMSource(node), new StreamResult(writer));
		return writer.toString();
	}
}
