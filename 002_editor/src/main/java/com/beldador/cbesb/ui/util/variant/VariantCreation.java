/*
 * Version and name of a variant being created; when both are set, the next analysis of a variant
 * file uses them instead of the file's own values and then clears them.
 */
package com.beldador.cbesb.ui.util.variant;

public class VariantCreation {

	public static String version_name;

	public static String var_name;
}
