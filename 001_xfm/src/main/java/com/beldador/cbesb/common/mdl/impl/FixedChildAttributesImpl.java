/*
 * Holds a child's three layout values under a fixed format as plain fields. ContentElementImpl
 * copies them with clone and compares them with equals, both in its own equals and in
 * equalsSimple.
 */
package com.beldador.cbesb.common.mdl.impl;

import com.beldador.cbesb.common.mdl.IFixedChildAttributes;

/**
 * Child attributes under a fixed format. Length 0 and fill char 0 mean unset; justification 0 is
 * left, 1 right.
 */
public class FixedChildAttributesImpl implements IFixedChildAttributes, Cloneable {

	private int length = 0;
	private char fillChar = 0;
	private byte justification = 0;

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public char getFillChar() {
		return fillChar;
	}

	public void setFillChar(char c) {
		this.fillChar = c;
	}

	public byte getJustification() {
		return justification;
	}

	public void setJustification(byte justification) {
		this.justification = justification;
	}

	/**
	 * A field-by-field copy is complete because every field is a primitive.
	 */
	public FixedChildAttributesImpl clone() {
		try {
			return (FixedChildAttributesImpl) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public boolean equals(Object o) {
		if (!(o instanceof FixedChildAttributesImpl))
			return false;
		FixedChildAttributesImpl other = (FixedChildAttributesImpl) o;
		return length == other.length && fillChar == other.fillChar
				&& justification == other.justification;
	}

	public int hashCode() {
		// Justification is left out. Equal objects still get equal hashes, because justification
		// only narrows what equals accepts.
		return length * 31 + fillChar;
	}
}
