/*
 * Reads the numbered UI texts of the message bundle shipped in this plug-in.
 */
package com.beldador.cbesb.common.i18n;

import java.util.ResourceBundle;

public class I18N {

	private static final ResourceBundle BUNDLE = ResourceBundle
			.getBundle("com.beldador.cbesb.common.i18n.messages");

	public static String getString(int id) {
		return BUNDLE.getString(String.valueOf(id));
	}
}
