package com.beldador.cbesb.common.util.project;

import java.io.File;
import java.net.URI;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;

/**
 * Where projects and the shipped base definition zips (formats/x12/V.zip, formats/hl7/V.zip) are
 * on disk.
 */
public class ProjectUtil {

	/**
	 * The folder holding the X12 base zips, without a trailing separator.
	 */
	public static String getX12ZipPathForUI(String projectPath) {
		return getZipFolder("x12");
	}

	/**
	 * The folder holding the HL7 base zips, without a trailing separator.
	 */
	public static String getHL7ZipPathForUI(String projectPath) {
		return getZipFolder("hl7");
	}

	/**
	 * The file-system folder of the bundle resource formats/type: extracted by FileLocator when
	 * running under OSGi, the class path folder otherwise; null when it cannot be found.
	 */
	private static String getZipFolder(String type) {
		URL url = ProjectUtil.class.getClassLoader().getResource("formats/" + type);
		if (url == null)
			return null;
		try {
			if (url.getProtocol().startsWith("bundle"))
				url = FileLocator.toFileURL(url);
			File folder = new File(new URI(url.toString().replace(" ", "%20")));
			String path = folder.getAbsolutePath();
			return path.endsWith(File.separator) ? path.substring(0, path.length() - 1) : path;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The folder of project name: below the workspace (the osgi.instance.area property, else the
	 * current directory).
	 */
	public static File getProjectFolder(String name) {
		String area = System.getProperty("osgi.instance.area");
		File workspace = new File(System.getProperty("user.dir"));
		if (area != null)
			workspace = new File(URI.create(area.replace(" ", "%20")));
		return new File(workspace, name);
	}
}
