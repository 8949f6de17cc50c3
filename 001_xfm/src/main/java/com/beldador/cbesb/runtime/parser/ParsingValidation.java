/*
 * How strictly ParserUtil checks parsed data against the definitions.
 */
package com.beldador.cbesb.runtime.parser;

public enum ParsingValidation {
	/** Parse what the data holds; occurrence counts are not checked. */
	NONE,
	/** Fail when an element or group occurs less than minOccurs or more than maxOccurs times. */
	MINMAX_OCCURS
}
