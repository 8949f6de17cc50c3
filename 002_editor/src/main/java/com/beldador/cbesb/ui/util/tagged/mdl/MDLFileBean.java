/*
 * One entry of the tagged MDL list: the path of an MDL file below the project's formats folder,
 * with '/' separators, e.g. "x12/4010/850.mdl".
 */
package com.beldador.cbesb.ui.util.tagged.mdl;

public class MDLFileBean {

	private final String name;

	MDLFileBean(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
