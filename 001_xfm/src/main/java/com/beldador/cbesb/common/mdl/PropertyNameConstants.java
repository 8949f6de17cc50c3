/*
 * Constant property names; the validate methods put their messages into error maps under these
 * keys, passing the key itself as the message argument.
 */
package com.beldador.cbesb.common.mdl;

/**
 * Names of model properties, used as error map keys and control names. The FORMATDEF_* and
 * CHILDATTR_* values start with FORMATDEF and CHILDATTR, and are used as prefixes of the others.
 */
public interface PropertyNameConstants {

	/**
	 * Key under which ContentGroupImpl, ElementDefinitionImpl and ContentElementImpl report a
	 * blank or emptied name.
	 */
	public static final String NAME = "name";
	public static final String NAMESPACE = "namespace";
	public static final String TARGENAMESPACE = "targetNamespace";
	public static final String ELEMENTFORMDEFAULT = "elementFormDefault";
	public static final String DESCRIPT = "description";
	public static final String TYPE = "type";
	public static final String DATATYPE = "datatype";
	/**
	 * ContentElementImpl uses this key instead of NAME when it has no local definition, no ref and
	 * no elementDef.
	 */
	public static final String REFERENCE = "ref";

	public static final String FORMATDEF = "formatDef";
	/**
	 * The trailing dot lets a prefix be joined to a plain name: CHILDATTR_VARIABLE + TAG gives
	 * "childAttr.variable.tag", the key under which ContentElementImpl reports a tag whose length
	 * differs from the parent's tag length.
	 */
	public static final String FORMATDEF_FIXED = "formatDef.fixed.";
	public static final String FORMATDEF_VARIABLE = "formatDef.variable.";
	public static final String DELIMITER = "delimiter";
	public static final String ESCAPECHAR = "escapeChar";
	public static final String QUOTECHAR = "quoteChar";
	public static final String IDMETHOD = "idMethod";
	public static final String TAGLENGT_OR_TAGDELIMITER = "tagLengthOrTagDelimiter";

	public static final String CHILDATTR = "childAttr";
	public static final String CHILDATTR_FIXED = "childAttr.fixed.";
	public static final String CHILDATTR_VARIABLE = "childAttr.variable.";
	public static final String CONTENTNODE = "contentNode.";
	public static final String LENGTH = "length";
	public static final String FILLCHAR = "fillChar";
	public static final String JUSTIFICATION = "justification";
	public static final String MINLENGTH = "minLength";
	public static final String MAXLENGTH = "maxLength";
	public static final String TAG = "tag";
	public static final String MINOCCURS = "minOccurs";
	public static final String MAXOCCURS = "maxOccurs";
}
