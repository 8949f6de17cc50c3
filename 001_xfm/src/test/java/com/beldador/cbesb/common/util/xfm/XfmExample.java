/*
 * A short tour of the XML format model library: builds a model from an MDL definition named by
 * a format spec and one from an XML schema, prints both trees, then maps an XML document onto
 * the schema model with XfmDom and prints the value found for each definition.
 * Arguments, all or none: workspace folder, MDL spec, XSD file, XML file; by default the files
 * under example/ on the class path.
 */
package com.beldador.cbesb.common.util.xfm;

import com.beldador.cbesb.common.util.Dom;

import java.io.File;
import java.io.FileReader;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XfmExample {

	public static void main(String[] args) throws Exception {
		File example = new File(XfmExample.class.getResource("/example").toURI());
		String[] a = args.length == 4 ? args : new String[] { new File(example, "workspace").getPath(),
				"demo::orders/order.mdl", new File(example, "order.xsd").getPath(),
				new File(example, "order.xml").getPath() };
		System.setProperty("osgi.instance.area", new File(a[0]).toURI().toString());

		IXmlFormatModel mdl = XmlFormatModelFactory.newInstance(a[1], IXmlFormatModel.TYPE_MDL);
		System.out.println("MDL model of " + a[1] + ", namespaces " + mdl.getNamespaceMap());
		print(mdl.getTopLevelNode(), "  ");

		IXmlFormatModel xsd = XmlFormatModelFactory.newInstance(a[2], IXmlFormatModel.TYPE_XSD);
		IXsdReader reader = XmlFormatModelFactory.newXsdReader(a[2]);
		System.out.println("XSD model of " + a[2] + ", root elements " + reader.getRootElementList());
		print(xsd.getTopLevelNode(), "  ");

		Element root = Dom.getDomTree(new FileReader(a[3]), null).getDocumentElement();
		System.out.println("Values of " + a[3]);
		map(root, xsd.getRootElement(root.getLocalName()), "/" + root.getLocalName());
	}

	private static void print(XmlFormatModelNode node, String indent) {
		for (Object o : node.getList()) {
			XmlFormatModelNode child = (XmlFormatModelNode) o;
			System.out.println(indent + child.getName() + " [" + child.getMinOccurs() + ".."
					+ (child.getMaxOccurs() == -1 ? "*" : child.getMaxOccurs()) + "]"
					+ (child.getAttributeList().isEmpty() ? "" : " @" + child.getAttributeList()));
			print(child, indent + "  ");
		}
	}

	// an anonymous node (sequence_1, choice_1, ...) is no element: its children sit in the same one
	private static void map(Node element, XmlFormatModelNode format, String path) {
		for (QName attribute : format.getAttributeList()) {
			String value = XfmDom.getAttributeValue(element, attribute.getLocalPart(), format);
			if (value != null) {
				System.out.println("  " + path + "/@" + attribute.getLocalPart() + " = " + value);
			}
		}
		if (format.size() == 0) {
			System.out.println("  " + path + " = " + XfmDom.getNodeTextContent(element, format));
		}
		for (Object o : format.getList()) {
			XmlFormatModelNode child = (XmlFormatModelNode) o;
			if (child.isAnonymous()) {
				map(element, child, path);
				continue;
			}
			NodeList nodes = XfmDom.findChildren(element, child);
			for (int i = 0; i < nodes.getLength(); i++) {
				map(nodes.item(i), child, path + "/" + child.getOriginalName() + "[" + (i + 1) + "]");
			}
		}
	}
}
