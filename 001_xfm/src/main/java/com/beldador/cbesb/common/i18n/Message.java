/*
 * One numbered text, resolved when it is created.
 */
package com.beldador.cbesb.common.i18n;

public class Message {

	private String message;

	public Message(int id) {
		message = Messages.get(id);
	}

	public Message(int id, String arg) {
		message = Messages.get(id, arg);
	}

	public String getMessage() {
		return message;
	}
}
