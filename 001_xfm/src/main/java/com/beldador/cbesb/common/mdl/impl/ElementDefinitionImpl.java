package com.beldador.cbesb.common.mdl.impl;

import com.beldador.cbesb.common.i18n.Messages;
import com.beldador.cbesb.common.mdl.IContentElement;
import com.beldador.cbesb.common.mdl.IContentGroup;
import com.beldador.cbesb.common.mdl.IContentNode;
import com.beldador.cbesb.common.mdl.IElementDefinition;
import com.beldador.cbesb.common.mdl.IFormatDefinition;
import com.beldador.cbesb.common.mdl.IMDLDocument;
import com.beldador.cbesb.common.mdl.IVariableFormatDefinition;
import com.beldador.cbesb.common.mdl.PropertyNameConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import javax.xml.namespace.QName;

/**
 * A global (mdl:element) or local element definition. Its namespace is the one set, else the
 * target namespace of its document.
 */
public class ElementDefinitionImpl implements IElementDefinition, Cloneable {

	private String name;
	private String namespaceURI;
	private String description;
	private QName datatype;
	private IFormatDefinition formatDefinition;
	private IMDLDocument mdlDocument;
	private List<IContentNode> children = new ArrayList<IContentNode>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNamespaceURI() {
		if (namespaceURI == null && mdlDocument != null)
			return mdlDocument.getTargetNamespace();
		return namespaceURI;
	}

	public void setNamespaceURI(String namespaceURI) {
		this.namespaceURI = namespaceURI;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public QName getDatatype() {
		return datatype;
	}

	public void setDatatype(QName datatype) {
		this.datatype = datatype;
	}

	public IFormatDefinition getFormatDefinition() {
		return formatDefinition;
	}

	public void setFormatDefinition(IFormatDefinition formatDefinition) {
		this.formatDefinition = formatDefinition;
	}

	public IMDLDocument getMDLDocument() {
		return mdlDocument;
	}

	public void setMDLDocument(IMDLDocument doc) {
		this.mdlDocument = doc;
	}

	public int getChildCount() {
		return children.size();
	}

	public IContentNode[] getChildren() {
		return children.toArray(new IContentNode[children.size()]);
	}

	public IContentNode getChildAtIndex(int index) {
		return children.get(index);
	}

	public void appendChild(IContentNode child) {
		children.add(child);
	}

	/**
	 * Appends and attaches a content element without a document to this one's document.
	 */
	public void appendChildExt(IContentNode child) {
		insertChildAtIndexExt(child, children.size());
	}

	/**
	 * Inserts at index (appends when index is past the end) and attaches a content element
	 * without a document to this one's document.
	 */
	public void insertChildAtIndexExt(IContentNode child, int index) {
		if (child instanceof ContentElementImpl && ((ContentElementImpl) child).mdlDocument == null)
			((ContentElementImpl) child).mdlDocument = mdlDocument;
		children.add(Math.min(index, children.size()), child);
	}

	public void removeChildAtIndex(int index) {
		children.remove(index);
	}

	/**
	 * A copy of the definition's own values with no children: the editors copy each child through
	 * its own tree item. The document is shared.
	 */
	public IElementDefinition clone() {
		ElementDefinitionImpl copy;
		try {
			copy = (ElementDefinitionImpl) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
		copy.formatDefinition = cloneFormat(formatDefinition);
		copy.children = new ArrayList<IContentNode>();
		return copy;
	}

	/**
	 * A view of this definition under another name, sharing format, children and document; it is
	 * in no document.
	 */
	ElementDefinitionImpl named(String otherName) {
		ElementDefinitionImpl view;
		try {
			view = (ElementDefinitionImpl) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
		view.name = otherName;
		return view;
	}

	/**
	 * True when name, description and datatype are equal; the format definition and children are
	 * not compared (the message and segment panels edit neither).
	 */
	public boolean equalsSimple(ElementDefinitionImpl other) {
		return other != null && Objects.equals(name, other.name)
				&& Objects.equals(emptyToNull(description), emptyToNull(other.description))
				&& Objects.equals(datatype, other.datatype);
	}

	/**
	 * True when the values the base editor's element panels write are equal: name and description
	 * (null and "" alike), whether there is a datatype (the panels show and write every datatype as
	 * the one string type) and the format (see sameFormat). Namespace, document and children are
	 * not compared.
	 */
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof ElementDefinitionImpl))
			return false;
		ElementDefinitionImpl other = (ElementDefinitionImpl) o;
		return Objects.equals(emptyToNull(name), emptyToNull(other.name))
				&& Objects.equals(emptyToNull(description), emptyToNull(other.description))
				&& (datatype == null) == (other.datatype == null)
				&& sameFormat(formatDefinition, other.formatDefinition);
	}

	public int hashCode() {
		return Objects.hashCode(emptyToNull(name));
	}

	/**
	 * Compares formats as the variable format panel writes them: the kind, ID method, delimiter,
	 * escape and quote chars, and by ID method the tag delimiter (with the tag length when that is
	 * empty) or the repeat delimiter. The *Ref names and the type are not written by the panel.
	 */
	static boolean sameFormat(IFormatDefinition a, IFormatDefinition b) {
		if (a == null || b == null)
			return a == b;
		if (!a.getName().equals(b.getName()))
			return false;
		if (!(a instanceof IVariableFormatDefinition && b instanceof IVariableFormatDefinition))
			return true;
		IVariableFormatDefinition x = (IVariableFormatDefinition) a;
		IVariableFormatDefinition y = (IVariableFormatDefinition) b;
		if (x.getIDMethod() != y.getIDMethod() || !x.getDelimiter().equals(y.getDelimiter())
				|| x.getEscapeChar() != y.getEscapeChar() || x.getQuoteChar() != y.getQuoteChar())
			return false;
		if (x.getIDMethod() != 1)
			return x.getRepeatDelimiter().equals(y.getRepeatDelimiter());
		return x.getTagDelimiter().equals(y.getTagDelimiter())
				&& (x.getTagDelimiter().length() > 0 || x.getTagLength() == y.getTagLength());
	}

	public boolean search(String text) {
		return contains(name, text) || contains(description, text)
				|| (datatype != null && contains(datatype.getLocalPart(), text));
	}

	public void validate(HashMap<String, String> errorMap) {
		if (name == null || name.trim().length() == 0)
			errorMap.put(PropertyNameConstants.NAME, Messages.get(1412, PropertyNameConstants.NAME));
	}

	/**
	 * True when text occurs in value, ignoring case.
	 */
	static boolean contains(String value, String text) {
		return value != null && text != null
				&& value.toLowerCase().contains(text.toLowerCase());
	}

	static String emptyToNull(String s) {
		return (s == null || s.length() == 0) ? null : s;
	}

	static IFormatDefinition cloneFormat(IFormatDefinition format) {
		if (format instanceof VariableFormatDefinitionImpl)
			return ((VariableFormatDefinitionImpl) format).clone();
		if (format instanceof FixedFormatDefinitionImpl)
			return ((FixedFormatDefinitionImpl) format).clone();
		return format;
	}
}
