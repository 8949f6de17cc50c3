package com.beldador.cbesb.common.mdl;

import javax.xml.namespace.QName;

/**
 * Variable format: children are separated by a delimiter and identified by position (0) or by
 * tag (1). Unset strings are "", unset chars 0, an unset tag length -1 and an unset reference a
 * QName with an empty local part.
 */
public interface IVariableFormatDefinition extends IFormatDefinition {

	public byte getIDMethod();

	public void setIDMethod(byte idMethod);

	public String getDelimiter();

	public void setDelimiter(String delimiter);

	public QName getDelimiterRef();

	public void setDelimiterRef(QName ref);

	public String getRepeatDelimiter();

	public void setRepeatDelimiter(String delimiter);

	public QName getRepeatDelimiterRef();

	public void setRepeatDelimiterRef(QName ref);

	public char getEscapeChar();

	public void setEscapeChar(char c);

	public QName getEscapeCharRef();

	public void setEscapeCharRef(QName ref);

	public char getQuoteChar();

	public void setQuoteChar(char c);

	public String getTagDelimiter();

	public void setTagDelimiter(String delimiter);

	public QName getTagDelimiterRef();

	public void setTagDelimiterRef(QName ref);

	public int getTagLength();

	public void setTagLength(int length);

	public String getType();
}
