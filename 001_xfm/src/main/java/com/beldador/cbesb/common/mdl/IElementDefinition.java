package com.beldador.cbesb.common.mdl;

import java.util.HashMap;

import javax.xml.namespace.QName;

/**
 * A global or local element definition: a leaf when it has a datatype, else a structure whose
 * format definition tells how its children are laid out.
 */
public interface IElementDefinition {

	public IElementDefinition clone();

	public String getName();

	public void setName(String name);

	public String getNamespaceURI();

	public void setNamespaceURI(String namespaceURI);

	public String getDescription();

	public void setDescription(String description);

	public QName getDatatype();

	public void setDatatype(QName datatype);

	public IFormatDefinition getFormatDefinition();

	public void setFormatDefinition(IFormatDefinition formatDefinition);

	public IMDLDocument getMDLDocument();

	public int getChildCount();

	public IContentNode[] getChildren();

	public IContentNode getChildAtIndex(int index);

	public void appendChild(IContentNode child);

	public void appendChildExt(IContentNode child);

	public void insertChildAtIndexExt(IContentNode child, int index);

	public void removeChildAtIndex(int index);

	public boolean search(String text);

	public void validate(HashMap<String, String> errorMap);
}
