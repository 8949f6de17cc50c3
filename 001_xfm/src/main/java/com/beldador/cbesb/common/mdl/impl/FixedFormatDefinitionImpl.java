/*
 * Stands for the fixed format, which has no settings: every instance equals every other, hashCode
 * is the constant 1, and clone just makes a new one.
 */
package com.beldador.cbesb.common.mdl.impl;

import com.beldador.cbesb.common.mdl.IFixedFormatDefinition;
import com.beldador.cbesb.common.mdl.IFormatDefinition;

/**
 * The fixed format ("fixed"); it has no attributes of its own.
 */
public class FixedFormatDefinitionImpl implements IFixedFormatDefinition {

	public static final String NAME = "fixed";

	public String getName() {
		return NAME;
	}

	public boolean isTypeChanged(IFormatDefinition other) {
		// True for null or for any format with another name.
		return other == null || !NAME.equals(other.getName());
	}

	public FixedFormatDefinitionImpl clone() {
		return new FixedFormatDefinitionImpl();
	}

	public boolean equals(Object o) {
		return o instanceof FixedFormatDefinitionImpl;
	}

	public int hashCode() {
		return 1;
	}
}
