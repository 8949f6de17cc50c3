/*
 * Small DOM look-ups used when a format model is mapped onto a document.
 */
package com.beldador.cbesb.common.util;

import org.apache.xpath.NodeSet;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DomUtil {

	/**
	 * Only the element children, in document order, so that runs of same-name siblings are not
	 * broken by white space or comments.
	 */
	public static NodeList getChildren(Node parent) {
		NodeSet children = new NodeSet();
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				children.addNode(child);
			}
		}
		return children;
	}

	/**
	 * The prefix bound to namespaceURI on node or its nearest ancestor, followed by ':', ready to
	 * be put before a local name; "" for no namespace, the default namespace or no binding.
	 */
	public static String getPrefixForNamespaceURIRecursive(Node node, String namespaceURI) {
		if (node == null || namespaceURI == null || namespaceURI.length() == 0) {
			return "";
		}
		String prefix = node.lookupPrefix(namespaceURI);
		return prefix == null || prefix.length() == 0 ? "" : prefix + ":";
	}

	public static String getTextContent(Node node) {
		return node.getTextContent();
	}
}
