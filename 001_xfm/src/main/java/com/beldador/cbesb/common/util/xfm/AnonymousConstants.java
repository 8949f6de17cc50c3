/*
 * String names and integer codes for anonymous content kinds; XmlFormatModelNode compares the
 * codes to build generated child names such as sequence_1.
 */
package com.beldador.cbesb.common.util.xfm;

public class AnonymousConstants {
	
	
	public static  String SEQUENCE = "sequence";
	
	public static  String ALL = "all";
	public static  String CHOICE = "choice";
	
	public static  String GROUP = "group";
	public static  String SUBTITUTION = "subtitution";
	
	
	public static int TYPE_SEQUENCE = 0;
	public static int TYPE_CHOICE = 1;
	public static int TYPE_ALL = 2;
	public static int TYPE_GROUP = 3;
	public static int TYPE_SUBTITUTION = 4;
}
