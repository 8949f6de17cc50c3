/*
 * Lists the names of complex types, simple types, elements and root elements in a schema.
 */
package com.beldador.cbesb.common.util.xfm;

import java.util.List;

public interface IXsdReader {
	
	public List<String> getComplexTypeList();
	
	public List<String> getSimpleTypeList();
	
	public List<String> getElementList();
	
	public List<String> getRootElementList();
}
