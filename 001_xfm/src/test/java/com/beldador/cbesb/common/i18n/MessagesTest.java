package com.beldador.cbesb.common.i18n;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MessagesTest {

	@Test
	public void formatsTheArgumentIntoTheText() {
		assertEquals("Escape Char must be a single character.",
				new Message(1410, I18N.getString(1322)).getMessage());
		assertEquals("The tag must be 3 characters long.", Messages.get(1362, 3));
		assertEquals("Apply", new Message(1300).getMessage());
	}

	@Test
	public void missingIdGivesAMarkInsteadOfFailing() {
		assertEquals("!9999!", I18N.getString(9999));
		assertEquals("!9999!", Messages.get(9999, "x"));
	}
}
