package com.beldador.cbesb.common.mdl;

/**
 * Child attributes under a fixed format: length, fill char (0 = unset) and justification
 * (0 left, 1 right).
 */
public interface IFixedChildAttributes extends IFormatChildAttributes {

	public int getLength();

	public void setLength(int length);

	public char getFillChar();

	public void setFillChar(char c);

	public byte getJustification();

	public void setJustification(byte justification);
}
