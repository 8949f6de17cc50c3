/*
 * Message boxes of the editors, opened on the active shell: errors, warnings and OK/CANCEL or
 * caller-styled confirmations. The confirmations return the SWT id of the pressed button.
 */
package com.beldador.cbesb.ui.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class MsgUtil {

	public static void showError(Exception e) {
		showError("Error", e);
	}

	/**
	 * The title also leads the text, so "Save Format File Error:" reads as the cause's prefix.
	 */
	public static void showError(String title, Exception e) {
		e.printStackTrace();
		String detail = e.getMessage() != null ? e.getMessage() : e.toString();
		open(SWT.ICON_ERROR | SWT.OK, title, title + " " + detail);
	}

	public static void warningMsg(String msg) {
		open(SWT.ICON_WARNING | SWT.OK, "Warning", msg);
	}

	/**
	 * Returns SWT.OK or SWT.CANCEL.
	 */
	public static int confirmMsg(String msg) {
		return open(SWT.ICON_QUESTION | SWT.OK | SWT.CANCEL, "Confirm", msg);
	}

	/**
	 * Returns SWT.OK or SWT.CANCEL; a non-empty detail follows the message on its own line.
	 */
	public static int confirmDialog(String msg, String detail) {
		String text = (detail == null || detail.length() == 0) ? msg : msg + "\n\n" + detail;
		return open(SWT.ICON_QUESTION | SWT.OK | SWT.CANCEL, "Confirm", text);
	}

	/**
	 * swtStyle holds the icon and button bits, e.g. SWT.ICON_QUESTION | SWT.YES | SWT.NO; the id of
	 * the pressed button (SWT.YES, SWT.NO, ...) is returned.
	 */
	public static int confirmDialog(String msg, int swtStyle) {
		return open(swtStyle, "Confirm", msg);
	}

	private static int open(int style, String title, String msg) {
		MessageBox box = new MessageBox(getShell(), style);
		box.setText(title);
		box.setMessage(msg == null ? "" : msg);
		return box.open();
	}

	private static Shell getShell() {
		Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
		Shell shell = display.getActiveShell();
		return shell != null ? shell : display.getShells()[0];
	}
}
