/*
 * Holds the settings of the variable format: delimiters and their reference QNames, escape and
 * quote characters, the ID method and the tag settings. Setters turn null strings into "" and
 * getters turn null references into NO_REF. Because of this, equals can compare every field with
 * plain equals calls, and a null reference equals an unset one. clone gives a field-by-field copy
 * whose shared strings and QNames are immutable.
 */
package com.beldador.cbesb.common.mdl.impl;

import com.beldador.cbesb.common.mdl.IFormatDefinition;
import com.beldador.cbesb.common.mdl.IVariableFormatDefinition;

import java.util.Objects;

import javax.xml.namespace.QName;

/**
 * The variable format ("variable"). Unset strings read as "", unset chars as 0, an unset tag
 * length as -1 and unset references as a QName with an empty local part.
 */
public class VariableFormatDefinitionImpl implements IVariableFormatDefinition, Cloneable {

	public static final String NAME = "variable";

	/**
	 * QName("") has local part "" and namespace ""; MDLDocumentImpl's writer skips a QName whose
	 * local part is empty, so an unset reference is not written.
	 */
	private static final QName NO_REF = new QName("");

	/**
	 * 1 stands for idMethod="tag" in MDL XML and is the value
	 * MessageDefinitionImpl.isIdMethodByTag tests for; any other value writes no idMethod
	 * attribute.
	 */
	private byte idMethod = 0;
	private String delimiter = "";
	private QName delimiterRef;
	private String repeatDelimiter = "";
	private QName repeatDelimiterRef;
	private char escapeChar = 0;
	private QName escapeCharRef;
	private char quoteChar = 0;
	private String tagDelimiter = "";
	private QName tagDelimiterRef;
	/**
	 * The writer leaves tagLength out when it is -1.
	 */
	private int tagLength = -1;
	private String type = "";

	public String getName() {
		return NAME;
	}

	public boolean isTypeChanged(IFormatDefinition other) {
		return other == null || !NAME.equals(other.getName());
	}

	public byte getIDMethod() {
		return idMethod;
	}

	public void setIDMethod(byte idMethod) {
		this.idMethod = idMethod;
	}

	public String getDelimiter() {
		return delimiter;
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = (delimiter == null) ? "" : delimiter;
	}

	public QName getDelimiterRef() {
		// A reference set to null reads back as NO_REF, so setting null cannot be told apart from
		// never setting it.
		return (delimiterRef == null) ? NO_REF : delimiterRef;
	}

	public void setDelimiterRef(QName ref) {
		this.delimiterRef = ref;
	}

	public String getRepeatDelimiter() {
		return repeatDelimiter;
	}

	public void setRepeatDelimiter(String delimiter) {
		this.repeatDelimiter = (delimiter == null) ? "" : delimiter;
	}

	public QName getRepeatDelimiterRef() {
		return (repeatDelimiterRef == null) ? NO_REF : repeatDelimiterRef;
	}

	public void setRepeatDelimiterRef(QName ref) {
		this.repeatDelimiterRef = ref;
	}

	public char getEscapeChar() {
		return escapeChar;
	}

	public void setEscapeChar(char c) {
		this.escapeChar = c;
	}

	public QName getEscapeCharRef() {
		return (escapeCharRef == null) ? NO_REF : escapeCharRef;
	}

	public void setEscapeCharRef(QName ref) {
		this.escapeCharRef = ref;
	}

	public char getQuoteChar() {
		return quoteChar;
	}

	public void setQuoteChar(char c) {
		this.quoteChar = c;
	}

	public String getTagDelimiter() {
		return tagDelimiter;
	}

	public void setTagDelimiter(String delimiter) {
		this.tagDelimiter = (delimiter == null) ? "" : delimiter;
	}

	public QName getTagDelimiterRef() {
		return (tagDelimiterRef == null) ? NO_REF : tagDelimiterRef;
	}

	public void setTagDelimiterRef(QName ref) {
		this.tagDelimiterRef = ref;
	}

	public int getTagLength() {
		return tagLength;
	}

	public void setTagLength(int length) {
		this.tagLength = length;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = (type == null) ? "" : type;
	}

	public VariableFormatDefinitionImpl clone() {
		try {
			return (VariableFormatDefinitionImpl) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public boolean equals(Object o) {
		if (!(o instanceof VariableFormatDefinitionImpl))
			return false;
		VariableFormatDefinitionImpl other = (VariableFormatDefinitionImpl) o;
		return idMethod == other.idMethod && escapeChar == other.escapeChar
				&& quoteChar == other.quoteChar && tagLength == other.tagLength
				&& delimiter.equals(other.delimiter)
				&& repeatDelimiter.equals(other.repeatDelimiter)
				&& tagDelimiter.equals(other.tagDelimiter) && type.equals(other.type)
				&& getDelimiterRef().equals(other.getDelimiterRef())
				&& getRepeatDelimiterRef().equals(other.getRepeatDelimiterRef())
				&& getEscapeCharRef().equals(other.getEscapeCharRef())
				&& getTagDelimiterRef().equals(other.getTagDelimiterRef());
	}

	public int hashCode() {
		// Uses only three of the fields that equals compares, so equal objects still hash alike;
		// delimiterRef goes through its getter, so null and NO_REF hash the same.
		return Objects.hash(delimiter, getDelimiterRef(), Byte.valueOf(idMethod));
	}
}
