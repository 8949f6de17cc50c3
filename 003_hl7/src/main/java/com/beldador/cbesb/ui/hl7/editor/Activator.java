/*
 * Activator of the HL7 variant editor plug-in.
 */
package com.beldador.cbesb.ui.hl7.editor;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

	/**
	 * Set after super.start and cleared before super.stop, so getDefault returns null before start
	 * and after stop.
	 */
	private static Activator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Callers that may run outside that period must allow for null.
	 */
	public static Activator getDefault() {
		return plugin;
	}
}
