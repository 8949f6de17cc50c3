/*
 * Eclipse application for tests inside the workbench: starts org.eclipse.ui.ide.workbench, waits for its
 * window, runs on the UI thread the JUnit 4 classes of every bundle whose manifest has the header
 * "Workbench-Tests: <file pattern>" (e.g. *Test.class), prints "N passed, N failed", closes the
 * workbench, exits 0 or 1.
 */
package com.beldador.cbesb.tests.harness;

import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

public class TestApplication implements IApplication {

	/**
	 * Written by the runner thread and read by start after workbench.start returns, hence
	 * volatile.
	 */
	private volatile boolean passed;

	@Override
	public Object start(IApplicationContext context) throws Exception {
		IExtension app = Platform.getExtensionRegistry().getExtension(Platform.PI_RUNTIME,
				Platform.PT_APPLICATIONS, "org.eclipse.ui.ide.workbench");
		// Instantiates the class named by the first run element of the IDE workbench application,
		// so the workbench runs inside this call.
		IApplication workbench = (IApplication) app.getConfigurationElements()[0].getChildren("run")[0]
				.createExecutableExtension("class");
		// Started first because workbench.start blocks until the workbench closes; as a daemon
		// thread it never holds the JVM open.
		Thread runner = new Thread(this::runWhenReady, "workbench-tests");
		runner.setDaemon(true);
		runner.start();
		workbench.start(context);
		// Any outcome other than passed, including a workbench closed before the tests ran, exits
		// with 1.
		return passed ? EXIT_OK : Integer.valueOf(1);
	}

	@Override
	public void stop() {
	}

	private void runWhenReady() {
		try {
			IWorkbench wb = waitForWindow();
			List<Class<?>> classes = testClasses();
			Result[] result = new Result[1];
			// JUnit runs inside syncExec on the UI thread; the one-element array carries the
			// Result out of the lambda.
			wb.getDisplay().syncExec(() -> {
				result[0] = new JUnitCore().run(classes.toArray(new Class<?>[0]));
			});
			for (Failure f : result[0].getFailures())
				System.out.println("FAILED " + f.getTestHeader() + "\n" + f.getTrace());
			int failed = result[0].getFailureCount();
			System.out.println((result[0].getRunCount() - failed) + " passed, " + failed + " failed");
			// A run of zero tests counts as a failure.
			passed = failed == 0 && result[0].getRunCount() > 0;
			// Closing the workbench makes workbench.start return in start, which then reads
			// passed.
			wb.getDisplay().asyncExec(wb::close);
		} catch (Throwable e) {
			e.printStackTrace();
			System.out.println("0 passed, 1 failed");
			// Exits at once rather than closing the workbench, after printing a summary that
			// reports one failure.
			System.exit(1);
		}
	}

	private static IWorkbench waitForWindow() throws InterruptedException {
		boolean[] up = new boolean[1];
		// 600 polls 500 ms apart allow up to 300 seconds for the window to appear.
		for (int i = 0; i < 600; i++) {
			if (PlatformUI.isWorkbenchRunning()) {
				IWorkbench wb = PlatformUI.getWorkbench();
				wb.getDisplay().syncExec(() -> up[0] = !wb.isStarting() && wb.getWorkbenchWindowCount() > 0);
				if (up[0])
					return wb;
			}
			Thread.sleep(500);
		}
		throw new IllegalStateException("the workbench window did not open");
	}

	private List<Class<?>> testClasses() throws ClassNotFoundException {
		List<Class<?>> classes = new ArrayList<>();
		for (Bundle b : FrameworkUtil.getBundle(getClass()).getBundleContext().getBundles()) {
			String pattern = b.getHeaders().get("Workbench-Tests");
			Enumeration<URL> e = pattern == null ? null : b.findEntries("/", pattern, true);
			while (e != null && e.hasMoreElements()) {
				String path = e.nextElement().getPath();
				// Paths with '$' are nested classes and are skipped; "/a/b/FooTest.class" becomes
				// "a.b.FooTest" by dropping the leading slash and the six characters of ".class".
				if (!path.contains("$"))
					classes.add(b.loadClass(path.substring(1, path.length() - 6).replace('/', '.')));
			}
		}
		// Sorted by name so the run order does not depend on bundle or entry order.
		classes.sort(Comparator.comparing(Class::getName));
		return classes;
	}
}
