package com.beldador.cbesb.common.mdl;

/**
 * A message: a global element that can be the root of a document.
 */
public interface IMessageDefinition extends IElementDefinition {

	public void setNamespaceURI(String namespaceURI);

	/**
	 * True when the format is variable and identifies its children by tag.
	 */
	public boolean isIdMethodByTag();
}
