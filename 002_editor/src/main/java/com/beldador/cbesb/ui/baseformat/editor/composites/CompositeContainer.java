/*
 * Keeps composites by name in a map; put replaces any existing entry for that name and returns the
 * one it replaced, or null.
 */
package com.beldador.cbesb.ui.baseformat.editor.composites;

import java.util.HashMap;

public class CompositeContainer {
	private HashMap<String, AbstractComposite> compositeMap = new HashMap<String, AbstractComposite>();

	public boolean containsKey(String name) {
		return compositeMap.containsKey(name);
	}

	public AbstractComposite get(String name) {
		return compositeMap.get(name);
	}

	public AbstractComposite put(String name, AbstractComposite value) {
		return compositeMap.put(name, value);
	}

	public void clear() {
		compositeMap.clear();
	}
}
