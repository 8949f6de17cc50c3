/*
 * Static helpers that map XmlFormatModelNode definitions onto DOM nodes: they find matching
 * children, create elements, and read or write attributes and text. A DOM name matches a
 * definition name when the two are equal, or when the DOM name ends with ':' plus that name, so
 * prefixed nodes also match. Definitions indexed as name{0}, name{1} and so on are resolved by
 * position. The children claimed by each earlier sibling definition are skipped first, so the nth
 * definition reads the nth run of same-name children.
 */
package com.beldador.cbesb.common.util.xfm;

import com.beldador.cbesb.common.util.Dom;
import com.beldador.cbesb.common.util.DomUtil;

import java.io.StringReader;

import javax.xml.namespace.QName;
import javax.xml.transform.TransformerException;

import org.apache.xpath.NodeSet;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class XfmDom {
	

	/**
	 * Example: the children are a b b c b and the definition is b{1}, with b{0} not repeatable.
	 * b{0} claims index 1, so begin becomes 2. If b{1} is repeatable it claims index 2 up to the c
	 * at 3, giving the set [item 2]. If no run follows, end equals begin and the result is empty.
	 */
	public static NodeList findChildren(Node parent, XmlFormatModelNode format) {
		
		if (format.getNameIndex() > -1) {
			int nameIndex = format.getNameIndex();
			int beginIndex = 0;
			String originalName = format.getOriginalName();

			XmlFormatModelNode parentFormat = format.getParent();
			
			NodeList nodeList = DomUtil.getChildren(parent);
			
			for (int i = 0; i < nameIndex; i++) {
				XmlFormatModelNode formatNode = parentFormat.getChild(originalName+"{"+i+"}");
				beginIndex = getNextBeginIndexForNameIndex(formatNode, nodeList, beginIndex);
			}
			
			int endIndex = getNextBeginIndexForNameIndex(format, nodeList, beginIndex);
			return findChildren(format, nodeList, beginIndex, endIndex);
			
		} else {
			return findChildren(parent, format.getName());
		}
	}

	/**
	 * Only element children are considered and the first match wins. The result is null when
	 * nothing matches or nodeName is null. normalize() merges adjacent text nodes before the scan.
	 */
	public static Node findChild(Node parent, String nodeName) {
		parent.normalize();
		Node result = null;
		if (parent != null && nodeName != null) {
			NodeList nl = parent.getChildNodes();
			for (int i = 0; i < nl.getLength() && result == null; i++) {
				if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) {
					if (nodeName.equals(nl.item(i).getNodeName())
							|| nl.item(i).getNodeName().endsWith(":" + nodeName)) {
						result = nl.item(i);
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Uses the same matching as findChild(Node, String) but keeps every match in document order,
	 * and returns an empty NodeSet rather than null when nothing matches.
	 */
	public static NodeList findChildren(Node parent, String nodeName) {
		parent.normalize();
		NodeSet nodeList = new NodeSet();
		if (parent != null && nodeName != null) {
			NodeList nl = parent.getChildNodes();
			for (int i = 0; i < nl.getLength(); i++) {
				if (nodeName.equals(nl.item(i).getNodeName())
						|| nl.item(i).getNodeName().endsWith(":" + nodeName)) {
					nodeList.addElement(nl.item(i));
				}
			}
		}
		return nodeList;
	}
	
	
	/*
	 * Find the node holding the data: by name index when the format has one,
	 * otherwise by name.
	 */
	public static Node findChild(Node parent, XmlFormatModelNode format) {
		
		// Skips the runs of earlier sibling definitions as findChildren(Node, XmlFormatModelNode)
		// does, then returns the first match from the begin index onward, with no end bound.
		if (format.getNameIndex() > -1) {
			int nameIndex = format.getNameIndex();
			int beginIndex = 0;
			String originalName = format.getOriginalName();
			

			XmlFormatModelNode parentFormat = format.getParent();
			
			NodeList nodeList = DomUtil.getChildren(parent);
			
			for (int i = 0; i < nameIndex; i++) {
				XmlFormatModelNode formatNode = parentFormat.getChild(originalName+"{"+i+"}");
				beginIndex = getNextBeginIndexForNameIndex(formatNode, nodeList, beginIndex); 
			}
			
			return findChild(format, nodeList, beginIndex);
			
		} else {
			return findChild(parent, format.getOriginalName());
		}
		
		
	}
	
	/**
	 * Both element builders use the original name, so an indexed definition b{1} creates an
	 * element named b. Here the prefix string from DomUtil is joined to the name exactly as
	 * returned, with no ':' added.
	 */
	public static Element createElementWithPrefix(Node parent, XmlFormatModelNode format) {
		
		return parent.getOwnerDocument()
		.createElementNS(format.getNamespaceURI(),
				DomUtil.getPrefixForNamespaceURIRecursive(parent, format.getNamespaceURI())
				+ format.getOriginalName());
	}
	
	public static Element createElement(Document doc, XmlFormatModelNode format) {
		
		return doc.createElementNS(format.getNamespaceURI(), format.getOriginalName());
		
	}
	
	
	/**
	 * The namespace is taken from the first declared attribute with the same local part; a name
	 * that is not declared is set with no namespace.
	 */
	public static void setAttribute(Element element, String attrName, String attrValue, XmlFormatModelNode namedNode) {
		/**
		 * AttributeList is include the namespace
		 */
		QName attr = null;
		for(QName candidate  :  namedNode.getAttributeList()){
			if (candidate.getLocalPart().equals(attrName)) {
				attr = candidate;
				break;
			}
		}

		if (attr == null) {
			element.setAttributeNS(null, attrName, attrValue);
		} else {
			element.setAttributeNS(attr.getNamespaceURI(), attrName, attrValue);
		}
	}
	
	public static String getAttributeValue(Node node, String attrName, XmlFormatModelNode namedNode) {
		QName attr = null;
		for(QName candidate  :  namedNode.getAttributeList()){
			if (candidate.getLocalPart().equals(attrName)) {
				attr = candidate;
				break;
			}
		}
		
		String namespace = null;
		if (attr != null) {
			namespace = attr.getNamespaceURI();
		}
		
		return getAttributeValue(node, namespace, attrName);
	}
	public static String getAttributeValue(Node node, String namespaceURI, String attrName) {
		Node attrNode = getAttributeNodeNS(node, namespaceURI, attrName);
		if (attrNode!= null) {
			return attrNode.getNodeValue();
		} else {
			return null;
		}
	}
	
	/**
	 * Returns the first attribute, in NamedNodeMap order, whose qualified name equals attrName or
	 * ends with ':' plus attrName; returns null when none does.
	 */
	public static Node getAttributeNodeNS(Node node, String namespaceURI, String attrName) {
		NamedNodeMap attributes = node.getAttributes();
		
		for(int i =0 ; i < attributes.getLength(); i++) {
			Node attrNode = attributes.item(i);
			String name = attrNode.getNodeName();
			if ( ( name.endsWith(":" +attrName) ) || name.equals(attrName)) {
				return attrNode;
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the index just past the run that formatNode claims, searching from beginIndex. A
	 * non-repeatable definition claims only its first match; a repeatable one also claims every
	 * match that directly follows. With no match, beginIndex comes back unchanged, so the next
	 * definition searches the same range. Example: for names a b b c from index 0, a repeatable b
	 * matches at 1, index 2 is still b and index 3 is c, so it returns 3; a non-repeatable b
	 * returns 2.
	 */
	private static int getNextBeginIndexForNameIndex(XmlFormatModelNode formatNode, NodeList nodeList, int beginIndex) {
		String nodeName = formatNode.getOriginalName();
		boolean bExist = false;
		int i = beginIndex;
		for (i = beginIndex; i < nodeList.getLength(); i++) {
			if (!bExist) {
				if (nodeList.item(i).getNodeName().equals(nodeName)
						|| nodeList.item(i).getNodeName().endsWith(":" + nodeName)) {
					bExist = true;
					if (!formatNode.isRepeatable()) {
						return i +1;
					}
				}
			} else {
				if (!nodeList.item(i).getNodeName().equals(nodeName) 
						&& !nodeList.item(i).getNodeName().endsWith(":" + nodeName)) {
					return i;
				}
			}
		}
		
		if (bExist) {
			return i;
		}
		
		return beginIndex;
	}
	
	private static Node findChild(XmlFormatModelNode formatNode, NodeList nodeList, int beginIndex) {
		String nodeName = formatNode.getOriginalName();
		for (int i = beginIndex; i < nodeList.getLength(); i++) {
			if (nodeList.item(i).getNodeName().equals(nodeName)
					|| nodeList.item(i).getNodeName().endsWith(":" + nodeName)) {
				return nodeList.item(i);
			}
		}
		
		return null;
	}
	
	/**
	 * Scans only [beginIndex, endIndex), so the result is empty when the two are equal.
	 */
	private static NodeList findChildren(XmlFormatModelNode formatNode, NodeList nodeList, int beginIndex, int endIndex) {
		String nodeName = formatNode.getOriginalName();
		NodeSet result = new NodeSet();
		for (int i = beginIndex; i < endIndex; i++) {
			if (nodeList.item(i).getNodeName().equals(nodeName)
					|| nodeList.item(i).getNodeName().endsWith(":" + nodeName)) {
				result.addNode(nodeList.item(i));
			}
		}
		return result;
	}
	
	
	/**
	 * This is to ensure that only text node is retrieved.
	 */
	public static String getNodeTextContent(Node node, XmlFormatModelNode format) {
		if (node == null) {
			return "";
		}
		// TYPE_NORMAL joins only the direct text and CDATA children, so text inside nested
		// elements is dropped. Other types return the children serialized as markup, falling back
		// to DomUtil text if serialization fails.
		if (format.getType() == XmlFormatModelNode.TYPE_NORMAL) {
			//only get text node.
			StringBuffer sb = new StringBuffer();
			for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
					sb.append(child.getNodeValue());
				}
			}
			return sb.toString();
		} else {
			//the value contain xml elements;
			//we should return the xml elements' string
			try {
				return createStringFromChildren(node);
			} catch (TransformerException e) {
				e.printStackTrace();
				return DomUtil.getTextContent(node);
			}
		}
	}
	
	/**
	 * The node's own tag is left out; only its children are serialized, in order.
	 */
	public static String createStringFromChildren(Node node) throws TransformerException {
		StringBuffer sb = new StringBuffer();
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			sb.append(Dom.createStringFromDOMNode(child));
		}
		return sb.toString();
	}
	
	
	/**
	 * Replaces every child with one text node; the loop re-reads getFirstChild because each
	 * removal shifts the list.
	 */
	private static void setNodeTextContent(Node node, String value) {
		Text text = node.getOwnerDocument().createTextNode(value);
		for (Node child = node.getFirstChild(); child != null; child = node.getFirstChild()) {
			node.removeChild(child);
		}
		
		node.appendChild(text);
	}
	
	/**
	 * The any paths append the parsed nodes without removing existing children, unlike
	 * TYPE_NORMAL. A TYPE_ANY value that does not parse throws IllegalArgumentException, while
	 * TYPE_ANYTYPE falls back to storing the value as text. Any other type value writes nothing.
	 */
	public static void setNodeTextContent(Node node, XmlFormatModelNode format, String value) {
		if (format.getType() == XmlFormatModelNode.TYPE_NORMAL) {
			setNodeTextContent(node, value);
		} else if (format.getType() == XmlFormatModelNode.TYPE_ANY) {
			try {
				ParseAnyType(node, value);
			} catch (Exception e) {
				throw new IllegalArgumentException(e);
			}
		} else if (format.getType() == XmlFormatModelNode.TYPE_ANYTYPE) {
			try {
				ParseAnyType(node, value);
			} catch (Exception e) {
				setNodeTextContent(node, value);
			}
		}
	}
	
	/**
	 * Wrapping the value in root lets a value with several top-level elements or mixed text parse
	 * as one document. For example, x<a/> becomes <root>x<a/></root>, which appends text x and
	 * then element a. getFirstChild is re-read because appendChild moves each child out of the
	 * wrapper.
	 */
	private static void  ParseAnyType(Node node, String value) throws Exception {
		//enclose it with root node, in case there are multiple sub nodes. 
		String newValue = "<root>"+value+"</root>"; 
		
		Document tdoc = Dom.getDomTree(new StringReader(newValue), null );
		Node newNode = node.getOwnerDocument().adoptNode(tdoc.getDocumentElement());
		for (Node child = newNode.getFirstChild(); child != null; child = newNode.getFirstChild()) {
			node.appendChild(child);
		}
		
	}
}
