/*
 * Eclipse application for tests inside the workbench: starts org.eclipse.ui.ide.workbench, waits for its
 * window, runs on the UI thread the JUnit 4 classes of every bundle whose manifest has the header
 * "Workbench-Tests: <file pattern>" (e.g. *Test.class), prints "N passed, N failed", writes a
 * Surefire-style report to the file named by -Dharness.report, closes the workbench, exits 0 or 1.
 */
package com.beldador.cbesb.tests.harness;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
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
import org.junit.runner.Description;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

public class TestApplication implements IApplication {

	private volatile boolean passed;

	@Override
	public Object start(IApplicationContext context) throws Exception {
		IExtension app = Platform.getExtensionRegistry().getExtension(Platform.PI_RUNTIME,
				Platform.PT_APPLICATIONS, "org.eclipse.ui.ide.workbench");
		IApplication workbench = (IApplication) app.getConfigurationElements()[0].getChildren("run")[0]
				.createExecutableExtension("class");
		Thread runner = new Thread(this::runWhenReady, "workbench-tests");
		runner.setDaemon(true);
		runner.start();
		workbench.start(context);
		return passed ? EXIT_OK : Integer.valueOf(1);
	}

	@Override
	public void stop() {
	}

	private void runWhenReady() {
		try {
			IWorkbench wb = waitForWindow();
			List<Class<?>> classes = testClasses();
			Report report = new Report();
			Result[] result = new Result[1];
			wb.getDisplay().syncExec(() -> {
				JUnitCore core = new JUnitCore();
				core.addListener(report);
				result[0] = core.run(classes.toArray(new Class<?>[0]));
			});
			for (Failure f : result[0].getFailures())
				System.out.println("FAILED " + f.getTestHeader() + "\n" + f.getTrace());
			int failed = result[0].getFailureCount();
			System.out.println((result[0].getRunCount() - failed) + " passed, " + failed + " failed");
			report.write(result[0]);
			passed = failed == 0 && result[0].getRunCount() > 0;
			wb.getDisplay().asyncExec(wb::close);
		} catch (Throwable e) {
			e.printStackTrace();
			System.out.println("0 passed, 1 failed");
			System.exit(1);
		}
	}

	private static IWorkbench waitForWindow() throws InterruptedException {
		boolean[] up = new boolean[1];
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
				if (!path.contains("$"))
					classes.add(b.loadClass(path.substring(1, path.length() - 6).replace('/', '.')));
			}
		}
		classes.sort(Comparator.comparing(Class::getName));
		return classes;
	}

	/** Collects Surefire-style testcase elements. */
	private static class Report extends RunListener {
		private final StringBuilder cases = new StringBuilder();
		private long start;
		private Failure failure;

		@Override
		public void testStarted(Description d) {
			start = System.currentTimeMillis();
			failure = null;
		}

		@Override
		public void testFailure(Failure f) {
			failure = f;
		}

		@Override
		public void testFinished(Description d) {
			cases.append("  <testcase classname=\"").append(esc(d.getClassName())).append("\" name=\"")
					.append(esc(d.getMethodName())).append("\" time=\"")
					.append((System.currentTimeMillis() - start) / 1000.0).append('"');
			if (failure == null)
				cases.append("/>\n");
			else
				cases.append("><failure message=\"").append(esc(failure.getMessage()))
						.append("\">").append(esc(failure.getTrace())).append("</failure></testcase>\n");
		}

		void write(Result r) throws java.io.IOException {
			String file = System.getProperty("harness.report");
			if (file == null)
				return;
			Path path = Path.of(file);
			Files.createDirectories(path.getParent());
			Files.writeString(path, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<testsuite name=\"workbench\" tests=\""
					+ r.getRunCount() + "\" failures=\"" + r.getFailureCount() + "\" time=\"" + r.getRunTime() / 1000.0
					+ "\">\n" + cases + "</testsuite>\n");
		}

		private static String esc(Object o) {
			return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
		}
	}
}
