package com.beldador.cbesb.common.mdl.impl;

import com.beldador.cbesb.common.i18n.Messages;
import com.beldador.cbesb.common.mdl.IContentGroup;
import com.beldador.cbesb.common.mdl.IContentNode;
import com.beldador.cbesb.common.mdl.PropertyNameConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * A named group of content nodes (mdl:group).
 */
public class ContentGroupImpl implements IContentGroup, Cloneable {

	private String name;
	private String namespaceURI;
	private int minOccurs = 1;
	private int maxOccurs = 1;
	private List<IContentNode> children = new ArrayList<IContentNode>();

	public int getMinOccurs() {
		return minOccurs;
	}

	public void setMinOccurs(int min) {
		this.minOccurs = min;
	}

	public int getMaxOccurs() {
		return maxOccurs;
	}

	public void setMaxOccurs(int max) {
		this.maxOccurs = max;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNamespaceURI() {
		return namespaceURI;
	}

	public void setNamespaceURI(String namespaceURI) {
		this.namespaceURI = namespaceURI;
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

	public void appendChildExt(IContentNode child) {
		children.add(child);
	}

	/**
	 * Inserts at index, or appends when index is past the end.
	 */
	public void insertChildAtIndexExt(IContentNode child, int index) {
		children.add(Math.min(index, children.size()), child);
	}

	public void removeChildAtIndex(int index) {
		children.remove(index);
	}

	/**
	 * A copy without children: the editors copy each child through its own tree item.
	 */
	public IContentGroup clone() {
		ContentGroupImpl copy;
		try {
			copy = (ContentGroupImpl) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
		copy.children = new ArrayList<IContentNode>();
		return copy;
	}

	/**
	 * True when the values the group panel writes are equal: the name (null and "" alike) and the
	 * occurrences. Namespace and children are not compared.
	 */
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof ContentGroupImpl))
			return false;
		ContentGroupImpl other = (ContentGroupImpl) o;
		return minOccurs == other.minOccurs && maxOccurs == other.maxOccurs
				&& Objects.equals(ElementDefinitionImpl.emptyToNull(name),
						ElementDefinitionImpl.emptyToNull(other.name));
	}

	public int hashCode() {
		return Objects.hash(ElementDefinitionImpl.emptyToNull(name), Integer.valueOf(minOccurs),
				Integer.valueOf(maxOccurs));
	}

	public boolean search(String text) {
		return ElementDefinitionImpl.contains(name, text);
	}

	public void validate(HashMap<String, String> errorMap) {
		if (name == null || name.trim().length() == 0)
			errorMap.put(PropertyNameConstants.NAME, Messages.get(1412, PropertyNameConstants.NAME));
	}
}
