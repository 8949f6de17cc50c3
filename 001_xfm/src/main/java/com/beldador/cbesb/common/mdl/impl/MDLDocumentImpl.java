/*
 * Holds one MDL document's own references, properties, datatypes, messages and elements, and keeps
 * separate visible lists of what its references bring in. It converts between that model and MDL
 * XML through DOM. load opens a place and read fills the own lists from the root's attributes and
 * MDL children. Each reference is then resolved against the loading place, loaded through the
 * shared loaded map and merged into the visible lists by addVisible. serialize goes the other way:
 * an inner Writer builds a DOM with every prefix declared on the root, and only the own lists are
 * written.
 */
package com.beldador.cbesb.common.mdl.impl;

import com.beldador.cbesb.common.mdl.IContentElement;
import com.beldador.cbesb.common.mdl.IContentGroup;
import com.beldador.cbesb.common.mdl.IContentNode;
import com.beldador.cbesb.common.mdl.IDatatypeDefinition;
import com.beldador.cbesb.common.mdl.IElementDefinition;
import com.beldador.cbesb.common.mdl.IFixedChildAttributes;
import com.beldador.cbesb.common.mdl.IFormatDefinition;
import com.beldador.cbesb.common.mdl.IMDLDocReference;
import com.beldador.cbesb.common.mdl.IMDLDocument;
import com.beldador.cbesb.common.mdl.IMessageDefinition;
import com.beldador.cbesb.common.mdl.IProperty;
import com.beldador.cbesb.common.mdl.IVariableChildAttributes;
import com.beldador.cbesb.common.mdl.IVariableFormatDefinition;
import com.beldador.cbesb.common.mdl.util.FormatDefUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * An MDL document (mdl:definition): reads and writes the MDL XML format
 * and keeps, besides its own definitions, the definitions made visible by its includes and
 * imports.
 */
public class MDLDocumentImpl implements IMDLDocument {

	/**
	 * children keeps only elements in this namespace, and Writer creates every element in it under
	 * the prefix mdl.
	 */
	public static final String MDL_NS = "http://cbesb.beldador.com/mdl/1.0";

	private static Log log = LogFactory.getLog(MDLDocumentImpl.class);

	private String targetNamespace;
	/**
	 * 1 stands for elementFormDefault="unqualified"; 0, the default, is written back as
	 * "qualified".
	 */
	private byte elementFormDefault = 0;
	/**
	 * Maps each prefix declared on the read root to its URI, in declaration order, so serialize
	 * re-declares them in the same order; the default namespace is kept under a null key.
	 */
	private Map<String, String> namespaceMap = new LinkedHashMap<String, String>();
	private List<IMDLDocReference> references = new ArrayList<IMDLDocReference>();
	private List<IProperty> properties = new ArrayList<IProperty>();
	private List<IDatatypeDefinition> datatypes = new ArrayList<IDatatypeDefinition>();
	private List<IMessageDefinition> messages = new ArrayList<IMessageDefinition>();
	private List<IElementDefinition> elements = new ArrayList<IElementDefinition>();
	/**
	 * The four visible lists are filled only from referenced documents through the ToVisibleList
	 * methods, and serialize never writes them.
	 */
	private List<IProperty> visibleProperties = new ArrayList<IProperty>();
	private List<IDatatypeDefinition> visibleDatatypes = new ArrayList<IDatatypeDefinition>();
	private List<IMessageDefinition> visibleMessages = new ArrayList<IMessageDefinition>();
	private List<IElementDefinition> visibleElements = new ArrayList<IElementDefinition>();

	public String getTargetNamespace() {
		return targetNamespace;
	}

	public void setTargetNamespace(String namespace) {
		this.targetNamespace = namespace;
	}

	public byte getElementFormDefault() {
		return elementFormDefault;
	}

	public void setElementFormDefault(byte value) {
		this.elementFormDefault = value;
	}

	/**
	 * Returns a copy: changes by the caller do not reach this document, and the copy does not keep
	 * the declaration order.
	 */
	public Map<String, String> getNamespaceMap() {
		return new HashMap<String, String>(namespaceMap);
	}

	public IMessageDefinition[] getAllMessageDefinitions() {
		return messages.toArray(new IMessageDefinition[messages.size()]);
	}

	public IElementDefinition[] getAllElementDefinitions() {
		return elements.toArray(new IElementDefinition[elements.size()]);
	}

	/**
	 * Own datatypes followed by the visible ones.
	 */
	public IDatatypeDefinition[] getAllDatatypeDefinitions() {
		List<IDatatypeDefinition> all = new ArrayList<IDatatypeDefinition>(datatypes);
		all.addAll(visibleDatatypes);
		return all.toArray(new IDatatypeDefinition[all.size()]);
	}

	/**
	 * Own properties followed by the visible ones.
	 */
	public IProperty[] getAllProperties() {
		List<IProperty> all = new ArrayList<IProperty>(properties);
		all.addAll(visibleProperties);
		return all.toArray(new IProperty[all.size()]);
	}

	public IElementDefinition[] getAllVisibleElementDefinitions() {
		List<IElementDefinition> all = new ArrayList<IElementDefinition>(elements);
		all.addAll(visibleElements);
		return all.toArray(new IElementDefinition[all.size()]);
	}

	public IMessageDefinition[] getAllVisibleMessageDefinitions() {
		List<IMessageDefinition> all = new ArrayList<IMessageDefinition>(messages);
		all.addAll(visibleMessages);
		return all.toArray(new IMessageDefinition[all.size()]);
	}

	public IMDLDocReference[] getAllMDLDocReferences() {
		return references.toArray(new IMDLDocReference[references.size()]);
	}

	public void addElementDefinition(IElementDefinition def) {
		// Identity decides, not equals: adding the same object twice only sets its document again,
		// while an equal but distinct definition is still added.
		if (!holds(elements, def))
			elements.add(def);
		if (def instanceof ElementDefinitionImpl)
			((ElementDefinitionImpl) def).setMDLDocument(this);
	}

	public void addMessageDefinition(IMessageDefinition def) {
		if (!holds(messages, def))
			messages.add(def);
		if (def instanceof ElementDefinitionImpl)
			((ElementDefinitionImpl) def).setMDLDocument(this);
	}

	public void removeElementDefinition(String namespaceURI, String name) {
		IElementDefinition def = find(elements, namespaceURI, name);
		// Only the first definition that find matches is taken out; a later one with the same name
		// stays in the list.
		removeSame(elements, def);
	}

	public void removeMessageDefinition(String namespaceURI, String name) {
		IMessageDefinition def = find(messages, namespaceURI, name);
		removeSame(messages, def);
	}

	/**
	 * True when list holds this very object; definitions and references have value equals.
	 */
	private static boolean holds(List<?> list, Object o) {
		for (Object e : list) {
			if (e == o)
				return true;
		}
		return false;
	}

	/**
	 * Takes this very object out of list.
	 */
	private static void removeSame(List<?> list, Object o) {
		for (Iterator<?> it = list.iterator(); it.hasNext();) {
			if (it.next() == o)
				it.remove();
		}
	}

	/**
	 * A null name never matches. The namespace matches when either side is null or both are equal,
	 * so find(list, "urn:a", "Order") returns an Order whose namespace is null as well as one in
	 * urn:a.
	 */
	private static <T extends IElementDefinition> T find(List<T> list, String namespaceURI, String name) {
		for (T def : list) {
			if (name != null && name.equals(def.getName()) && (namespaceURI == null
					|| def.getNamespaceURI() == null || namespaceURI.equals(def.getNamespaceURI())))
				return def;
		}
		return null;
	}

	public void addMDLDocReference(IMDLDocReference ref) {
		references.add(ref);
	}

	public void removeMDLDocReference(IMDLDocReference ref) {
		// Removes every occurrence of this very object; an equal but distinct reference stays.
		removeSame(references, ref);
	}

	public void addMDLDocReference(int index, IMDLDocReference ref) {
		references.add(index, ref);
	}

	public void removeMDLDocReference(int index) {
		references.remove(index);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void addDefinition(int index, IElementDefinition def) {
		List<IElementDefinition> list = (List) (def instanceof IMessageDefinition ? messages : elements);
		// Removing first turns the call into a move when def is already listed, and index counts
		// positions after the removal: for [A, B, C], addDefinition(0, C) gives [C, A, B]. An
		// index past the shortened list's size throws IndexOutOfBoundsException.
		removeSame(list, def);
		list.add(index, def);
		if (def instanceof ElementDefinitionImpl)
			((ElementDefinitionImpl) def).setMDLDocument(this);
	}

	/**
	 * Adds a definition of an included or imported document, unless one of that name is there.
	 */
	public void addElementDefinitionToVisibleList(IElementDefinition def) {
		// Against the own list only the very object is checked, so a referenced definition named
		// like an own one still goes in. Against the visible list find's loose name test is used,
		// so the first definition of a name to arrive wins.
		if (!holds(elements, def) && find(visibleElements, def.getNamespaceURI(), def.getName()) == null)
			visibleElements.add(def);
	}

	public void addMessageDefinitionToVisibleList(IMessageDefinition def) {
		if (!holds(messages, def) && find(visibleMessages, def.getNamespaceURI(), def.getName()) == null)
			visibleMessages.add(def);
	}

	public void addDatatypeDefinitionToVisibleList(IDatatypeDefinition def) {
		for (IDatatypeDefinition d : getAllDatatypeDefinitions()) {
			// Own and visible datatypes are both checked, by identity or by exact name and
			// namespace; String.valueOf turns a null namespace into "null", so two null namespaces
			// count as equal.
			if (d == def || (d.getName().equals(def.getName())
					&& String.valueOf(d.getNamespaceURI()).equals(String.valueOf(def.getNamespaceURI()))))
				return;
		}
		visibleDatatypes.add(def);
	}

	public void addPropertyToVisibleList(IProperty property) {
		for (IProperty p : getAllProperties()) {
			if (p == property || (p.getName().equals(property.getName())
					&& String.valueOf(p.getNamespaceURI()).equals(String.valueOf(property.getNamespaceURI()))))
				return;
		}
		visibleProperties.add(property);
	}

	/**
	 * True when the values the definition panel writes are equal: the target namespace (null and
	 * "" alike) and the element form default. Definitions and references are not compared.
	 */
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof MDLDocumentImpl))
			return false;
		MDLDocumentImpl other = (MDLDocumentImpl) o;
		return elementFormDefault == other.elementFormDefault
				&& Objects.equals(ElementDefinitionImpl.emptyToNull(targetNamespace),
						ElementDefinitionImpl.emptyToNull(other.targetNamespace));
	}

	public int hashCode() {
		return Objects.hashCode(targetNamespace) * 31 + elementFormDefault;
	}

	public boolean search(String text) {
		return ElementDefinitionImpl.contains(targetNamespace, text);
	}

	// ---------------------------------------------------------------- reading

	/**
	 * Reads the MDL document at place (a file path or zip!/entry, see FormatDefUtil) and loads its
	 * includes and imports. loaded maps the places already read in this load to their documents,
	 * so each is read once and cycles end.
	 */
	public static MDLDocumentImpl load(String place, Map<String, MDLDocumentImpl> loaded) throws Exception {
		MDLDocumentImpl doc = new MDLDocumentImpl();
		InputStream in = FormatDefUtil.openPlace(place);
		try {
			doc.read(in);
		} finally {
			// Closed in finally so a parse failure still closes the stream; the exception then
			// leaves load before the place is put into loaded.
			in.close();
		}
		// The place goes into loaded before its references load, so a reference back to it,
		// directly or around a cycle, gets this document instead of reading it again. At that
		// point this document's visible lists may not yet be complete.
		loaded.put(place, doc);
		for (IMDLDocReference ref : doc.references) {
			// defLocation is resolved against the referencing place; when locatePlace gives null,
			// the reference is logged, skipped and left without a loaded document.
			String target = FormatDefUtil.locatePlace(FormatDefUtil.resolvePlace(place, ref.getDefLocation()));
			if (target == null) {
				log.warn("MDL reference not found: " + ref.getDefLocation() + " in " + place);
				continue;
			}
			MDLDocumentImpl refDoc = loaded.get(target);
			if (refDoc == null)
				refDoc = load(target, loaded);
			ref.setMDLDocument(refDoc);
			// addVisible takes the referenced document's own and visible content, so definitions
			// pass along chains: with no cycle, when A includes B and B includes C, A also sees
			// C's definitions.
			doc.addVisible(refDoc);
		}
		return doc;
	}

	private void addVisible(IMDLDocument refDoc) {
		for (IElementDefinition def : refDoc.getAllVisibleElementDefinitions())
			addElementDefinitionToVisibleList(def);
		for (IMessageDefinition def : refDoc.getAllVisibleMessageDefinitions())
			addMessageDefinitionToVisibleList(def);
		for (IDatatypeDefinition def : refDoc.getAllDatatypeDefinitions())
			addDatatypeDefinitionToVisibleList(def);
		for (IProperty property : refDoc.getAllProperties())
			addPropertyToVisibleList(property);
	}

	/**
	 * Reads the document's own content; references are listed but not loaded.
	 */
	private void read(InputStream in) throws Exception {
		// newDefaultInstance uses the JDK's built-in parser. Namespace awareness is needed because
		// without it getLocalName and getNamespaceURI give null, and children would find nothing.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
		factory.setNamespaceAware(true);
		Element root = factory.newDocumentBuilder().parse(in).getDocumentElement();
		// Read before the children, because properties, datatypes, groups and unprefixed QNames
		// take this namespace.
		targetNamespace = attr(root, "targetNamespace", null);
		// "unqualified" gives 1; an absent attribute or any other value gives 0.
		elementFormDefault = (byte) ("unqualified".equals(attr(root, "elementFormDefault", "")) ? 1 : 0);
		NamedNodeMap attrs = root.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr a = (Attr) attrs.item(i);
			// xmlns="urn:d" has no prefix and is stored under the key null; xmlns:tns="urn:t" is
			// stored under its local name tns.
			if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(a.getNamespaceURI()))
				namespaceMap.put(a.getPrefix() == null ? null : a.getLocalName(), a.getValue());
		}
		// Children come in document order, with kinds in any mix; MDL children with other names
		// are ignored.
		for (Element e : children(root)) {
			String kind = e.getLocalName();
			if ("include".equals(kind) || "import".equals(kind)) {
				MDLDocReferenceImpl ref = new MDLDocReferenceImpl();
				ref.setType("import".equals(kind) ? MDLDocReferenceImpl.IMPORT : MDLDocReferenceImpl.INCLUDE);
				ref.setDefLocation(attr(e, "defLocation", null));
				ref.setNamespace(attr(e, "namespace", null));
				references.add(ref);
			} else if ("property".equals(kind)) {
				// A missing name reads as "" and a missing value as ""; a datatype keeps a null
				// value.
				properties.add(new Named(attr(e, "name", ""), targetNamespace, attr(e, "value", "")));
			} else if ("datatype".equals(kind)) {
				datatypes.add(new Named(attr(e, "name", ""), targetNamespace, null));
			} else if ("message".equals(kind)) {
				MessageDefinitionImpl def = new MessageDefinitionImpl();
				readDefinition(e, def);
				addMessageDefinition(def);
			} else if ("element".equals(kind)) {
				ElementDefinitionImpl def = new ElementDefinitionImpl();
				readDefinition(e, def);
				addElementDefinition(def);
			}
		}
	}

	private void readDefinition(Element e, ElementDefinitionImpl def) {
		def.setMDLDocument(this);
		def.setName(attr(e, "name", null));
		def.setDescription(attr(e, "description", null));
		def.setDatatype(qname(e, "datatype"));
		Element content = null;
		// With several content children the last one is used.
		for (Element c : children(e)) {
			if ("content".equals(c.getLocalName()))
				content = c;
		}
		// The format attribute on the definition wins over the one on its content; with neither,
		// no format definition is set here.
		String format = attr(e, "format", content == null ? "" : attr(content, "format", ""));
		if (FixedFormatDefinitionImpl.NAME.equals(format)) {
			def.setFormatDefinition(new FixedFormatDefinitionImpl());
		} else if (VariableFormatDefinitionImpl.NAME.equals(format)) {
			VariableFormatDefinitionImpl var = new VariableFormatDefinitionImpl();
			// The definition's own attributes are read first and the content's second, so a
			// setting on content overrides the same one on the definition.
			readVariable(e, var);
			if (content != null)
				readVariable(content, var);
			def.setFormatDefinition(var);
		}
		if (content != null)
			readContent(content, def.getFormatDefinition(), def, null);
	}

	/**
	 * Only attributes that are present are set, so absent ones keep the defaults of
	 * VariableFormatDefinitionImpl.
	 */
	private void readVariable(Element e, VariableFormatDefinitionImpl var) {
		if (e.hasAttribute("delimiter"))
			var.setDelimiter(e.getAttribute("delimiter"));
		if (e.hasAttribute("delimiterRef"))
			var.setDelimiterRef(qname(e, "delimiterRef"));
		if (e.hasAttribute("repeatDelimiter"))
			var.setRepeatDelimiter(e.getAttribute("repeatDelimiter"));
		if (e.hasAttribute("repeatDelimiterRef"))
			var.setRepeatDelimiterRef(qname(e, "repeatDelimiterRef"));
		if (e.hasAttribute("escapeChar"))
			var.setEscapeChar(toChar(e.getAttribute("escapeChar")));
		if (e.hasAttribute("escapeCharRef"))
			var.setEscapeCharRef(qname(e, "escapeCharRef"));
		if (e.hasAttribute("quoteChar"))
			var.setQuoteChar(toChar(e.getAttribute("quoteChar")));
		if (e.hasAttribute("idMethod"))
			var.setIDMethod((byte) ("tag".equals(e.getAttribute("idMethod")) ? 1 : 0));
		if (e.hasAttribute("tagDelimiter"))
			var.setTagDelimiter(e.getAttribute("tagDelimiter"));
		if (e.hasAttribute("tagDelimiterRef"))
			var.setTagDelimiterRef(qname(e, "tagDelimiterRef"));
		// The value is trimmed first; a non-numeric tagLength throws NumberFormatException, which
		// propagates out of load.
		if (e.hasAttribute("tagLength"))
			var.setTagLength(Integer.parseInt(e.getAttribute("tagLength").trim()));
		if (e.hasAttribute("type"))
			var.setType(e.getAttribute("type"));
	}

	/**
	 * Reads the content nodes of content into def (a definition) or group; format is the format
	 * of the enclosing definition and decides the kind of child attributes.
	 */
	private void readContent(Element content, IFormatDefinition format, ElementDefinitionImpl def,
			ContentGroupImpl group) {
		// Nested groups get def null, so their nodes go through group.appendChildExt. They receive
		// the same format, so every element at any depth takes child attributes of the enclosing
		// definition's format.
		for (Element c : children(content)) {
			IContentNode node;
			if ("group".equals(c.getLocalName())) {
				ContentGroupImpl g = new ContentGroupImpl();
				g.setName(attr(c, "name", null));
				g.setNamespaceURI(targetNamespace);
				readContent(c, format, null, g);
				node = g;
			} else if ("element".equals(c.getLocalName())) {
				node = readContentElement(c, format);
			} else {
				continue;
			}
			node.setMinOccurs(occurs(attr(c, "minOccurs", "1")));
			node.setMaxOccurs(occurs(attr(c, "maxOccurs", "1")));
			if (def != null)
				def.appendChild(node);
			else
				group.appendChildExt(node);
		}
	}

	private ContentElementImpl readContentElement(Element c, IFormatDefinition parentFormat) {
		ContentElementImpl element = new ContentElementImpl();
		element.mdlDocument = this;
		element.setRef(qname(c, "ref"));
		element.setElementDef(qname(c, "elementDef"));
		element.setElementDefName(attr(c, "elementDefName", null));
		// A local definition is built only when the element has its own name, description,
		// datatype or format, or has any MDL child; otherwise the element only points elsewhere
		// through ref, elementDef and elementDefName.
		if (c.hasAttribute("name") || c.hasAttribute("description") || c.hasAttribute("datatype")
				|| c.hasAttribute("format") || children(c).size() > 0) {
			ElementDefinitionImpl local = new ElementDefinitionImpl();
			readDefinition(c, local);
			element.setElementDefinition(local);
		}
		// The kind of child attributes follows the parent's format, not the element's own local
		// format; anything that is not a FixedFormatDefinitionImpl, null included, gets variable
		// child attributes.
		if (parentFormat instanceof FixedFormatDefinitionImpl) {
			FixedChildAttributesImpl fixed = new FixedChildAttributesImpl();
			// An absent length reads as 0 and an absent fillChar as char 0; only
			// justification="right" gives 1.
			fixed.setLength(Integer.parseInt(attr(c, "length", "0").trim()));
			fixed.setFillChar(toChar(attr(c, "fillChar", "")));
			fixed.setJustification((byte) ("right".equals(attr(c, "justification", "")) ? 1 : 0));
			element.setFormatChildAttributes(fixed);
		} else {
			VariableChildAttributesImpl var = new VariableChildAttributesImpl();
			var.setTag(attr(c, "tag", ""));
			// -1 marks an absent bound, the same value VariableChildAttributesImpl starts with.
			var.setMinLength(Integer.parseInt(attr(c, "minLength", "-1").trim()));
			var.setMaxLength(Integer.parseInt(attr(c, "maxLength", "-1").trim()));
			element.setFormatChildAttributes(var);
		}
		return element;
	}

	private static List<Element> children(Element e) {
		List<Element> list = new ArrayList<Element>();
		// Takes direct children only; text, comments and elements outside MDL_NS are skipped.
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && MDL_NS.equals(n.getNamespaceURI()))
				list.add((Element) n);
		}
		return list;
	}

	private static String attr(Element e, String name, String dflt) {
		// hasAttribute tells absent from empty: a present but empty attribute gives "", not dflt,
		// while getAttribute alone would give "" for both.
		return e.hasAttribute(name) ? e.getAttribute(name) : dflt;
	}

	private static char toChar(String s) {
		// Only the first character counts: ",;" gives ','. An empty string gives 0, which the rest
		// of the code treats as unset.
		return s.length() == 0 ? 0 : s.charAt(0);
	}

	private static int occurs(String s) {
		// Example: " unbounded " gives -1 and "3" gives 3; any other non-numeric text throws
		// NumberFormatException.
		return "unbounded".equals(s.trim()) ? -1 : Integer.parseInt(s.trim());
	}

	/**
	 * The QName in attribute name: prefix:local by the declarations in scope, no prefix = the
	 * target namespace; null when the attribute is absent.
	 */
	private QName qname(Element e, String name) {
		if (!e.hasAttribute(name))
			return null;
		String value = e.getAttribute(name).trim();
		int colon = value.indexOf(':');
		// With target namespace urn:t, "Order" gives {urn:t}Order; with xmlns:x="urn:x" in scope,
		// "x:Order" gives {urn:x}Order with prefix x. A prefix not in scope or a missing target
		// namespace gives namespace "".
		if (colon < 0)
			return new QName(targetNamespace == null ? "" : targetNamespace, value);
		String ns = e.lookupNamespaceURI(value.substring(0, colon));
		return new QName(ns == null ? "" : ns, value.substring(colon + 1), value.substring(0, colon));
	}

	// ---------------------------------------------------------------- writing

	/**
	 * Writes the document as MDL XML and flushes; the stream is left open.
	 */
	public void serialize(OutputStream out) {
		try {
			Document dom = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().newDocument();
			Writer w = new Writer(dom);
			Element root = w.element("definition");
			dom.appendChild(root);
			// root has to be set before declare, which writes the xmlns attributes onto it.
			w.root = root;
			// Declared first so prefixes maps MDL_NS to mdl before the saved declarations are
			// replayed; the default namespace (null key) and a saved mdl are not re-declared.
			w.declare("mdl", MDL_NS);
			for (Map.Entry<String, String> entry : namespaceMap.entrySet()) {
				if (entry.getKey() != null && !"mdl".equals(entry.getKey()))
					w.declare(entry.getKey(), entry.getValue());
			}
			if (targetNamespace != null) {
				root.setAttribute("targetNamespace", targetNamespace);
				// A prefix is added only when no declared prefix already maps to the target
				// namespace; freePrefix then picks tns, tns1, and so on.
				if (w.prefixes.get(targetNamespace) == null)
					w.declare(w.freePrefix("tns"), targetNamespace);
			}
			root.setAttribute("elementFormDefault", elementFormDefault == 1 ? "unqualified" : "qualified");
			// Output order is fixed whatever the read order was: references, properties,
			// datatypes, messages, then elements.
			for (IMDLDocReference ref : references) {
				Element e = w.element(ref.getType() == MDLDocReferenceImpl.IMPORT ? "import" : "include");
				w.set(e, "namespace", ref.getNamespace());
				w.set(e, "defLocation", ref.getDefLocation());
				root.appendChild(e);
			}
			for (IProperty p : properties) {
				Element e = w.element("property");
				w.set(e, "name", p.getName());
				w.set(e, "value", p.getValue());
				root.appendChild(e);
			}
			for (IDatatypeDefinition d : datatypes) {
				Element e = w.element("datatype");
				w.set(e, "name", d.getName());
				root.appendChild(e);
			}
			for (IMessageDefinition def : messages)
				root.appendChild(w.definition(w.element("message"), def));
			for (IElementDefinition def : elements)
				root.appendChild(w.definition(w.element("element"), def));

			// the JDK serializer: a xalan jar on the class path lacks its serializer part
			Transformer t = TransformerFactory.newDefaultInstance().newTransformer();
			// indent-amount is the Xalan output key that the JDK transformer reads for the indent
			// width.
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			t.transform(new DOMSource(dom), new StreamResult(out));
			out.flush();
		} catch (Exception e) {
			// Any failure, checked or not, reaches the caller as this unchecked exception with the
			// cause attached.
			throw new IllegalStateException("Cannot write the MDL document", e);
		}
	}

	/**
	 * Builds the DOM of a document, declaring a prefix on the root for each namespace it meets.
	 */
	private class Writer {
		Document dom;
		Element root;
		/**
		 * Maps each namespace URI to the first prefix declared for it; the QName setter writes
		 * references with that prefix.
		 */
		Map<String, String> prefixes = new HashMap<String, String>();

		Writer(Document dom) {
			this.dom = dom;
		}

		Element element(String name) {
			return dom.createElementNS(MDL_NS, "mdl:" + name);
		}

		void declare(String prefix, String ns) {
			root.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:" + prefix, ns);
			if (!prefixes.containsKey(ns))
				prefixes.put(ns, prefix);
		}

		String freePrefix(String base) {
			String prefix = base;
			// Example: with xmlns:ns and xmlns:ns1 already on the root, freePrefix("ns") gives
			// ns2; the prefix mdl is never returned.
			for (int i = 1; root.hasAttribute("xmlns:" + prefix) || "mdl".equals(prefix); i++)
				prefix = base + i;
			return prefix;
		}

		void set(Element e, String name, String value) {
			if (value != null)
				e.setAttribute(name, value);
		}

		void set(Element e, String name, QName value) {
			// An empty local part means unset, as with VariableFormatDefinitionImpl's NO_REF, so
			// nothing is written.
			if (value == null || value.getLocalPart().length() == 0)
				return;
			String ns = value.getNamespaceURI();
			// A QName without a namespace is written bare, and qname reads a bare name back in the
			// target namespace.
			if (ns.length() == 0) {
				e.setAttribute(name, value.getLocalPart());
				return;
			}
			String prefix = prefixes.get(ns);
			// Example: {urn:x}Order with no prefix yet for urn:x declares xmlns:ns="urn:x" on the
			// root, or ns1 if ns is taken, and writes ns:Order.
			if (prefix == null) {
				prefix = freePrefix("ns");
				declare(prefix, ns);
			}
			e.setAttribute(name, prefix + ":" + value.getLocalPart());
		}

		void set(Element e, String name, int value, int unset) {
			// unset is the value read gives an absent attribute, so defaults are left out:
			// tagLength -1, length 0, minOccurs 1.
			if (value != unset)
				e.setAttribute(name, String.valueOf(value));
		}

		void set(Element e, String name, char value) {
			if (value != 0)
				e.setAttribute(name, String.valueOf(value));
		}

		Element definition(Element e, IElementDefinition def) {
			set(e, "name", def.getName());
			set(e, "description", ElementDefinitionImpl.emptyToNull(def.getDescription()));
			set(e, "datatype", def.getDatatype());
			// Format attributes go on the definition's own element, never on content;
			// readDefinition reads both places.
			IFormatDefinition format = def.getFormatDefinition();
			if (format != null)
				set(e, "format", format.getName());
			if (format instanceof IVariableFormatDefinition) {
				IVariableFormatDefinition var = (IVariableFormatDefinition) format;
				set(e, "delimiter", ElementDefinitionImpl.emptyToNull(var.getDelimiter()));
				set(e, "delimiterRef", var.getDelimiterRef());
				set(e, "repeatDelimiter", ElementDefinitionImpl.emptyToNull(var.getRepeatDelimiter()));
				set(e, "repeatDelimiterRef", var.getRepeatDelimiterRef());
				set(e, "escapeChar", var.getEscapeChar());
				set(e, "escapeCharRef", var.getEscapeCharRef());
				set(e, "quoteChar", var.getQuoteChar());
				// Only 1 is written, as "tag"; 0 is left out and reads back as 0.
				if (var.getIDMethod() == 1)
					e.setAttribute("idMethod", "tag");
				set(e, "tagDelimiter", ElementDefinitionImpl.emptyToNull(var.getTagDelimiter()));
				set(e, "tagDelimiterRef", var.getTagDelimiterRef());
				set(e, "tagLength", var.getTagLength(), -1);
				set(e, "type", ElementDefinitionImpl.emptyToNull(var.getType()));
			}
			if (def.getChildCount() > 0) {
				Element content = element("content");
				nodes(content, def.getChildren());
				e.appendChild(content);
			}
			return e;
		}

		void nodes(Element parent, IContentNode[] nodes) {
			for (IContentNode node : nodes) {
				Element e;
				// A group's name is written but not its namespace; read gives groups the target
				// namespace.
				if (node instanceof IContentGroup) {
					IContentGroup group = (IContentGroup) node;
					e = element("group");
					set(e, "name", group.getName());
					nodes(e, group.getChildren());
				} else {
					IContentElement element = (IContentElement) node;
					e = element("element");
					if (element.getElementDefinition() != null)
						definition(e, element.getElementDefinition());
					set(e, "ref", element.getRef());
					set(e, "elementDef", element.getElementDef());
					set(e, "elementDefName", element.getElementDefName());
					// The branch follows the type of the child attributes object, not the parent
					// format; with neither kind, no length or tag attributes are written.
					if (element.getFormatChildAttributes() instanceof IVariableChildAttributes) {
						IVariableChildAttributes var = (IVariableChildAttributes) element.getFormatChildAttributes();
						set(e, "tag", ElementDefinitionImpl.emptyToNull(var.getTag()));
						set(e, "minLength", var.getMinLength(), -1);
						set(e, "maxLength", var.getMaxLength(), -1);
					} else if (element.getFormatChildAttributes() instanceof IFixedChildAttributes) {
						IFixedChildAttributes fixed = (IFixedChildAttributes) element.getFormatChildAttributes();
						set(e, "length", fixed.getLength(), 0);
						set(e, "fillChar", fixed.getFillChar());
						if (fixed.getJustification() != 0)
							e.setAttribute("justification", "right");
					}
				}
				set(e, "minOccurs", node.getMinOccurs(), 1);
				// -1 becomes "unbounded" and 1 is left out, matching the defaults that occurs and
				// readContent use.
				if (node.getMaxOccurs() == -1)
					e.setAttribute("maxOccurs", "unbounded");
				else
					set(e, "maxOccurs", node.getMaxOccurs(), 1);
				parent.appendChild(e);
			}
		}
	}

	/**
	 * A property (name and value) or a datatype (name only).
	 */
	static class Named implements IProperty, IDatatypeDefinition {
		private String name;
		private String namespaceURI;
		private String value;

		/**
		 * Named keeps Object's identity equals, so two with the same name are equal only when they
		 * are the same object.
		 */
		Named(String name, String namespaceURI, String value) {
			this.name = name;
			this.namespaceURI = namespaceURI;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public String getNamespaceURI() {
			return namespaceURI;
		}

		public String getValue() {
			return value;
		}
	}
}
