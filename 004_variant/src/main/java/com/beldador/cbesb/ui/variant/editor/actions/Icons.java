/*
 * Icon file paths relative to the plug-in; MDL and FOLDER name the same file.
 */
package com.beldador.cbesb.ui.variant.editor.actions;

public class Icons {
	public final static String ROOT = "icons/root.ico";
	public final static String MDL = "icons/folder.ico";
	public final static String FOLDER = "icons/folder.ico";

	
}
