/*
 * Reads the numbered UI texts of the message bundle shipped in this plug-in. An id the bundle
 * does not hold gives !id! instead of an exception, so a missing text never breaks the UI.
 */
package com.beldador.cbesb.common.i18n;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class I18N {

	private static final ResourceBundle BUNDLE = ResourceBundle
			.getBundle("com.beldador.cbesb.common.i18n.messages");

	public static String getString(int id) {
		try {
			return BUNDLE.getString(String.valueOf(id));
		} catch (MissingResourceException e) {
			return "!" + id + "!";
		}
	}
}
