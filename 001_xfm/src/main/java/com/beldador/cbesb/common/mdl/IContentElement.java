package com.beldador.cbesb.common.mdl;

import java.util.HashMap;

import javax.xml.namespace.QName;

/**
 * An element inside a content model. It holds a local element definition, a reference to a
 * global element (ref, elementDef) or both; getResolvedElementDef picks the one that applies.
 */
public interface IContentElement extends IContentNode {

	public IContentElement clone();

	/**
	 * True when both hold the same values, children of a local definition not compared.
	 */
	public boolean equalsSimple(IContentElement other);

	public QName getRef();

	public void setRef(QName ref);

	public QName getElementDef();

	public void setElementDef(QName elementDef);

	public String getElementDefName();

	public void setElementDefName(String name);

	public IElementDefinition getElementDefinition();

	public void setElementDefinition(IElementDefinition def);

	/**
	 * The local definition if set, else the visible global element named by ref, else the one
	 * named by elementDef (under the name elementDefName when that is set); null when none is found.
	 */
	public IElementDefinition getResolvedElementDef();

	public IFormatChildAttributes getFormatChildAttributes();

	public void setFormatChildAttributes(IFormatChildAttributes attributes);

	public boolean search(String text);

	public void validate(IFormatDefinition parentFormat, HashMap<String, String> errorMap);
}
