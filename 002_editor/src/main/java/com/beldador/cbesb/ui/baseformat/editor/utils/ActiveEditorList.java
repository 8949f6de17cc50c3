/*
 * Holds a single static map shared by all callers, recreated empty whenever the field has been set
 * to null.
 */
package com.beldador.cbesb.ui.baseformat.editor.utils;

import java.util.HashMap;

public class ActiveEditorList {

	public static HashMap activeEditorList = new HashMap();


	public static HashMap GetMap() {

		if (activeEditorList == null)
			activeEditorList = new HashMap();

		return activeEditorList;
	}

	public static void setMap(HashMap map) {

	}
}
