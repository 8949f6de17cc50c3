/*
 * A loaded format definition of type xsd or mdl, giving its target namespace, namespace map and
 * tree of XmlFormatModelNode elements.
 */
package com.beldador.cbesb.common.util.xfm;

import java.util.Map;

public interface IXmlFormatModel {
	
	public static final String TYPE_XSD = "xsd";
	
	public static final String TYPE_MDL = "mdl";

	public String getTargetNamespace();
	
	public XmlFormatModelNode getRootElement(String globalElementName);
	
	public Map getNamespaceMap();
	
 
	public XmlFormatModelNode getTopLevelNode();
	
}
