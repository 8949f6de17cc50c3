/*
 * Content node holding an ordered list of further content nodes, read and changed by index, so
 * groups can nest inside element definitions and inside each other.
 */
package com.beldador.cbesb.common.mdl;

import java.util.HashMap;

/**
 * A named group of content nodes (a loop).
 */
public interface IContentGroup extends IContentNode {

	/**
	 * ContentGroupImpl returns a copy with an empty child list.
	 */
	public IContentGroup clone();

	public String getName();

	public void setName(String name);

	public String getNamespaceURI();

	public void setNamespaceURI(String namespaceURI);

	public int getChildCount();

	public IContentNode[] getChildren();

	public IContentNode getChildAtIndex(int index);

	public void appendChildExt(IContentNode child);

	public void insertChildAtIndexExt(IContentNode child, int index);

	public void removeChildAtIndex(int index);

	public boolean search(String text);

	public void validate(HashMap<String, String> errorMap);
}
