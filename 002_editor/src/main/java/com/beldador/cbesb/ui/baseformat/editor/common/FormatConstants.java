/*
 * Holds integer codes for the kinds of tree nodes and the string labels the format editor shows,
 * and converts between model values and those labels. An element is labelled leaf when it has a
 * datatype; otherwise it takes the name of its format definition. Justification is stored as a
 * byte, where 0 maps to the left label and any other value maps to the right label; the reverse
 * lookup maps the left label back to 0 and everything else to 1. The labels built from Message
 * lookups are resolved once, when the class is first loaded.
 */
package com.beldador.cbesb.ui.baseformat.editor.common;

import com.beldador.cbesb.common.i18n.Message;
import com.beldador.cbesb.common.mdl.IElementDefinition;

public class FormatConstants {

    public static final int TYPE_DEFINITION = 1;
    public static final int TYPE_INCLUDE = 2;
    public static final int TYPE_IMPORT = 3;
    public static final int TYPE_MESSAGE = 4;
    public static final int TYPE_GROUP = 5;
    public static final int TYPE_ELEMENT = 6;
    public static final int TYPE_INCLUDANDIMPORT_GROUP = 8;
    public static final int TYPE_REFELEMENT = 9;
    public static final int TYPE_COMPOSITE = 10;
    public static final int TYPE_SEGMENT = 11;
    public static final int TYPE_FIELD = 12;
    public static final int TYPE_VARIANT_SEG = 13;
    public static final int TYPE_VARIANT_MES = 14;
    public static final int SEG_FOLDER = 15;
    public static final int MES_FOLDER = 16;
    public static final int TYPE_BASE_SEG = 17;
    public static final int TYPE_BASE_MES = 18;
    
    public static final String TYPE_VARIABLE = "variable";
    public static final String TYPE_FIXED = "fixed";
    public static final String TYPE_LEAF = "leaf";
    /**
     * These labels are fixed at class load, and the conversion helpers below and the editor combos
     * compare against these exact strings.
     */
    public static final String IDMETHOD_TAG = new Message(1390).getMessage();
    public static final String IDMETHOD_POSITION = new Message(1391).getMessage();
    public static final String JUSTFACATION_RIGHT = new Message(1381).getMessage();
    public static final String JUSTFACATION_LEFT = new Message(1382).getMessage();
    public static final String TYPE_STRING = new Message(1392).getMessage();

    public static final String FORMATDEF_QUALIFIED = new Message(1384).getMessage();
    public static final String FORMATDEF_UNQUALIFIED = new Message(1385).getMessage();

    /**
     * get element type
     */

    public static String getElementType(IElementDefinition elementDefinition) {

        // A datatype takes priority, so an element with both a datatype and a format definition is
        // still reported as leaf, as is one with neither.
        if (elementDefinition.getDatatype() != null || elementDefinition.getFormatDefinition() == null) {
            return TYPE_LEAF;
        } else {
            return elementDefinition.getFormatDefinition().getName();
        }
    }
    
    /**
     * get justification string
     */

    public static String getJustificationString(byte justification) {

        // 0 means left justification
        if(justification == 0)
            return JUSTFACATION_LEFT;
        else
            return JUSTFACATION_RIGHT;
    }

    /**
     * get justification byte
     */

    public static byte getJustificationByte(String justification) {

        // Only an exact match with the left label gives 0, and any other string gives 1, including
        // unexpected ones. A null argument throws NullPointerException. For example,
        // getJustificationByte(getJustificationString(5)) turns 5 into the right label and then
        // into 1.
        if(justification.equals(JUSTFACATION_LEFT))
            return 0;
        else
            return 1;
    }

}
