/*
 * Numbered texts, optionally with one argument put in for {0} (java.text.MessageFormat).
 */
package com.beldador.cbesb.common.i18n;

import java.text.MessageFormat;

public class Messages {

	public static String get(int id) {
		return I18N.getString(id);
	}

	public static String get(int id, Object arg) {
		return MessageFormat.format(I18N.getString(id), arg);
	}
}
