/*
 * Holds the tag and length bounds that a child element carries under a variable format;
 * MDLDocumentImpl reads and writes them as tag, minLength and maxLength and leaves the unset
 * values out. setTag keeps tag non-null, so equals and hashCode call it without checks.
 */
package com.beldador.cbesb.common.mdl.impl;

import com.beldador.cbesb.common.mdl.IVariableChildAttributes;

/**
 * Child attributes under a variable format. Lengths -1 and tag "" mean unset.
 */
public class VariableChildAttributesImpl implements IVariableChildAttributes, Cloneable {

	private int minLength = -1;
	private int maxLength = -1;
	private String tag = "";

	public int getMinLength() {
		return minLength;
	}

	public void setMinLength(int length) {
		this.minLength = length;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int length) {
		this.maxLength = length;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = (tag == null) ? "" : tag;
	}

	public VariableChildAttributesImpl clone() {
		try {
			return (VariableChildAttributesImpl) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public boolean equals(Object o) {
		if (!(o instanceof VariableChildAttributesImpl))
			return false;
		VariableChildAttributesImpl other = (VariableChildAttributesImpl) o;
		return minLength == other.minLength && maxLength == other.maxLength
				&& tag.equals(other.tag);
	}

	public int hashCode() {
		// Example: tag "A", min 2, max 5 gives 65 + 62 + 5 = 132.
		return tag.hashCode() + minLength * 31 + maxLength;
	}
}
