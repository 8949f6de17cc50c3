/*
 * Runs in the workbench to check that a window is open, that this test bundle carries the
 * com.beldador.cbesb prefix it filters on, and that every installed bundle with that prefix is
 * ACTIVE.
 */
package com.beldador.cbesb.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.PlatformUI;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/** S2: the workbench window is up and every bundle of ours is ACTIVE. */
public class StartTest {

	@Test
	public void workbenchUpAndOurBundlesActive() {
		assertTrue(PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0);
		Bundle self = FrameworkUtil.getBundle(getClass());
		List<String> ours = new ArrayList<>();
		List<String> notActive = new ArrayList<>();
		for (Bundle b : self.getBundleContext().getBundles()) {
			if (b.getSymbolicName().startsWith("com.beldador.cbesb")) {
				ours.add(b.getSymbolicName());
				if (b.getState() != Bundle.ACTIVE)
					notActive.add(b.getSymbolicName());
			}
		}
		assertTrue(ours.toString(), ours.contains(self.getSymbolicName()));
		// Comparing the list's text with "[]" makes a failure name each bundle that is not ACTIVE.
		assertEquals("not ACTIVE among " + ours, "[]", notActive.toString());
	}
}
