package com.beldador.cbesb.common.mdl;

/**
 * How the children of an element are laid out; named "variable" or "fixed".
 */
public interface IFormatDefinition {

	/**
	 * True when other is null or of another kind (variable/fixed).
	 */
	public boolean isTypeChanged(IFormatDefinition other);

	public String getName();
}
