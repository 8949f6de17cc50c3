/*
 * Images and image descriptors of plug-in files, cached by bundle and path for the life of the
 * workbench.
 */
package com.beldador.cbesb.ui.util.resource;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceLocator;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ESBResourceManager {

	/**
	 * Descriptors keyed as in getKey; an entry is added on first request and never removed, so
	 * each bundle path is resolved once.
	 */
	private static final Map<String, ImageDescriptor> descriptors = new HashMap<String, ImageDescriptor>();

	private static final Map<String, Image> images = new HashMap<String, Image>();

	public static ImageDescriptor getPluginImageDescriptor(AbstractUIPlugin plugin, String path) {
		String key = getKey(plugin, path);
		ImageDescriptor descriptor = descriptors.get(key);
		if (descriptor == null) {
			// Optional.get throws NoSuchElementException when the bundle has no image at that
			// path, and then nothing is stored for the key.
			descriptor = ResourceLocator.imageDescriptorFromBundle(plugin.getBundle().getSymbolicName(), path).get();
			descriptors.put(key, descriptor);
		}
		return descriptor;
	}

	public static Image getPluginImage(AbstractUIPlugin plugin, String path) {
		String key = getKey(plugin, path);
		Image image = images.get(key);
		// A disposed image is recreated from the cached descriptor and replaces the old entry.
		if (image == null || image.isDisposed()) {
			image = getPluginImageDescriptor(plugin, path).createImage();
			images.put(key, image);
		}
		return image;
	}

	private static String getKey(AbstractUIPlugin plugin, String path) {
		// The bundle "a.b" with the path "icons/root.ico" gives the key "a.b/icons/root.ico".
		return plugin.getBundle().getSymbolicName() + "/" + path;
	}
}
