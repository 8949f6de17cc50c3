/*
 * Colours by RGB value, created once and kept for the life of the workbench.
 */
package com.beldador.cbesb.ui.util.resource;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public class SWTResourceManager {

	private static final Map<RGB, Color> colors = new HashMap<RGB, Color>();

	public static Color getColor(int r, int g, int b) {
		RGB rgb = new RGB(r, g, b);
		Color color = colors.get(rgb);
		if (color == null) {
			color = new Color(rgb);
			colors.put(rgb, color);
		}
		return color;
	}
}
