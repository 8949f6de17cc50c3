package com.beldador.cbesb.common.mdl;

/**
 * A named datatype (mdl:datatype).
 */
public interface IDatatypeDefinition {

	public String getName();

	public String getNamespaceURI();
}
