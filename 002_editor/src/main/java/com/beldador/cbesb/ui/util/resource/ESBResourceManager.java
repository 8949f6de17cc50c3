/*
 * Images and image descriptors of plug-in files, cached by bundle and path for the life of the
 * workbench. A file that is missing or cannot be read gives a blank image rather than an error.
 */
package com.beldador.cbesb.ui.util.resource;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceLocator;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ESBResourceManager {

	private static final Map<String, ImageDescriptor> descriptors = new HashMap<String, ImageDescriptor>();

	private static final Map<String, Image> images = new HashMap<String, Image>();

	public static ImageDescriptor getPluginImageDescriptor(AbstractUIPlugin plugin, String path) {
		String key = getKey(plugin, path);
		ImageDescriptor descriptor = descriptors.get(key);
		if (descriptor == null) {
			if (plugin != null)
				descriptor = ResourceLocator.imageDescriptorFromBundle(plugin.getBundle().getSymbolicName(), path).orElse(null);
			if (descriptor == null)
				descriptor = ImageDescriptor.createFromImageDataProvider(zoom -> blankData());
			descriptors.put(key, descriptor);
		}
		return descriptor;
	}

	public static Image getPluginImage(AbstractUIPlugin plugin, String path) {
		String key = getKey(plugin, path);
		Image image = images.get(key);
		if (image == null || image.isDisposed()) {
			image = getPluginImageDescriptor(plugin, path).createImage(false);
			if (image == null)
				image = new Image(Display.getCurrent(), blankData());
			images.put(key, image);
		}
		return image;
	}

	private static String getKey(AbstractUIPlugin plugin, String path) {
		return (plugin == null ? "" : plugin.getBundle().getSymbolicName()) + "/" + path;
	}

	/**
	 * A fully transparent 16x16 image.
	 */
	private static ImageData blankData() {
		ImageData data = new ImageData(16, 16, 1, new PaletteData(new RGB[] { new RGB(255, 255, 255), new RGB(0, 0, 0) }));
		data.transparentPixel = 0;
		return data;
	}
}
