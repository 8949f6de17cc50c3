package com.beldador.cbesb.common.mdl;

/**
 * A named value (mdl:property), e.g. a delimiter that format definitions refer to.
 */
public interface IProperty {

	public String getName();

	public String getNamespaceURI();

	public String getValue();
}
