package com.beldador.cbesb.common.mdl.util;

import com.beldador.cbesb.common.mdl.IMDLDocument;
import com.beldador.cbesb.common.mdl.impl.MDLDocumentImpl;
import com.beldador.cbesb.common.util.project.ProjectUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Loads MDL documents from paths and format specs. Spec forms (P project, R related project, V
 * version, N variant, type x12/hl7):
 * <ul>
 * <li>P::V/N/name/message|segment, P::V/N/name (a message): the file
 * P/src/formats/type/V/N/messages|segments/name.mdl, else the same entry of the base zip;</li>
 * <li>P[::R]::V//name/message|segment, P[::R]::V//name (a message), P[::R]::V//datatypes or
 * delimiters: the entry V/messages|segments/name.mdl or V/name.mdl of the base zip V.zip;</li>
 * <li>P::path (type mdl, or a path ending in .mdl): the file P/src/formats/path.</li>
 * </ul>
 * A place is a file path or zip-path!/entry; a file inside a variant
 * (src/formats/type/V/N/...) that does not exist falls back to the entry V/... of the base zip.
 */
public class FormatDefUtil {

	private static final String ZIP_SEP = "!/";

	private static Map<String, IMDLDocument> cache = new HashMap<String, IMDLDocument>();

	private static Log log = LogFactory.getLog(FormatDefUtil.class);

	/**
	 * The MDL file at path, or null when it cannot be read.
	 */
	public static IMDLDocument getMdlDocFromPath(String path) {
		return load(new File(path).getAbsolutePath());
	}

	/**
	 * Like getMdlDocFromFormatSpecUI, but kept by spec until cleanMdlDocCache.
	 */
	public static synchronized IMDLDocument getMdlDocFromFormatSpec(String formatType, String formatSpec) {
		IMDLDocument doc = cache.get(formatSpec);
		if (doc == null) {
			doc = getMdlDocFromFormatSpecUI(formatType, formatSpec);
			if (doc != null)
				cache.put(formatSpec, doc);
		}
		return doc;
	}

	/**
	 * The document the spec names, read afresh; null when it cannot be found or read.
	 */
	public static IMDLDocument getMdlDocFromFormatSpecUI(String formatType, String formatSpec) {
		String place = specToPlace(formatType, formatSpec);
		if (place == null) {
			log.warn("Unknown format spec: " + formatSpec);
			return null;
		}
		return load(place);
	}

	/**
	 * Drops the cached documents of project saName (specs starting with saName:).
	 */
	public static synchronized void cleanMdlDocCache(String saName) {
		for (Iterator<String> it = cache.keySet().iterator(); it.hasNext();) {
			if (it.next().startsWith(saName + ":"))
				it.remove();
		}
	}

	private static IMDLDocument load(String place) {
		String found = locatePlace(place);
		if (found == null) {
			log.warn("MDL document not found: " + place);
			return null;
		}
		try {
			return MDLDocumentImpl.load(found, new HashMap<String, MDLDocumentImpl>());
		} catch (Exception e) {
			log.error("Cannot read MDL document " + found, e);
			return null;
		}
	}

	private static String specToPlace(String type, String spec) {
		String[] parts = spec.split("::");
		if (parts.length < 2)
			return null;
		String project = parts[0];
		String rest = parts[parts.length - 1];
		String typeDir = (type == null) ? "" : type.toLowerCase();
		File formats = new File(ProjectUtil.getProjectFolder(project), "src" + File.separator + "formats");
		int base = rest.indexOf("//");
		if (base >= 0) {
			String version = rest.substring(0, base);
			String zipProject = (parts.length > 2) ? parts[1] : project;
			String zip = zipFolder(typeDir, ProjectUtil.getProjectFolder(zipProject).getPath());
			return (zip == null) ? null
					: zip + File.separator + version + ".zip" + ZIP_SEP + version + "/"
							+ entryOf(rest.substring(base + 2));
		}
		if ("mdl".equals(typeDir) || rest.endsWith(".mdl"))
			return new File(formats, rest).getPath();
		String[] p = rest.split("/", 3);
		if (p.length < 3)
			return null;
		return new File(formats, typeDir + "/" + p[0] + "/" + p[1] + "/" + entryOf(p[2])).getPath();
	}

	/**
	 * name/message → messages/name.mdl, name/segment → segments/name.mdl, datatypes or
	 * delimiters → that file, any other name → messages/name.mdl.
	 */
	private static String entryOf(String nameAndKind) {
		int slash = nameAndKind.lastIndexOf('/');
		String name = (slash < 0) ? nameAndKind : nameAndKind.substring(0, slash);
		String kind = (slash < 0) ? "" : nameAndKind.substring(slash + 1);
		if (kind.equals("segment"))
			return "segments/" + name + ".mdl";
		if (kind.length() == 0 && (name.equals("datatypes") || name.equals("delimiters")))
			return name + ".mdl";
		return "messages/" + name + ".mdl";
	}

	private static String zipFolder(String type, String projectPath) {
		return "hl7".equals(type) ? ProjectUtil.getHL7ZipPathForUI(projectPath)
				: ProjectUtil.getX12ZipPathForUI(projectPath);
	}

	/**
	 * The place location names relative to place (a file or zip entry); an absolute location
	 * is taken as is.
	 */
	public static String resolvePlace(String place, String location) {
		if (location == null)
			return null;
		if (new File(location).isAbsolute())
			return location;
		int sep = place.indexOf(ZIP_SEP);
		if (sep < 0)
			return new File(new File(place).getParentFile(), location).toPath().normalize().toString();
		String entry = place.substring(sep + ZIP_SEP.length());
		String folder = entry.substring(0, entry.lastIndexOf('/') + 1);
		return place.substring(0, sep) + ZIP_SEP + normalize(folder + location);
	}

	private static String normalize(String entry) {
		List<String> parts = new ArrayList<String>();
		for (String part : entry.replace('\\', '/').split("/")) {
			if (part.equals("..") && !parts.isEmpty())
				parts.remove(parts.size() - 1);
			else if (!part.equals(".") && part.length() > 0 && !part.equals(".."))
				parts.add(part);
		}
		return String.join("/", parts);
	}

	/**
	 * place when it exists; for a missing file inside a variant folder the matching entry of
	 * the base zip when that exists; else null.
	 */
	public static String locatePlace(String place) {
		if (place == null)
			return null;
		int sep = place.indexOf(ZIP_SEP);
		if (sep >= 0)
			return zipEntryExists(place.substring(0, sep), place.substring(sep + ZIP_SEP.length())) ? place : null;
		if (new File(place).isFile())
			return place;
		String path = place.replace('\\', '/');
		int formats = path.indexOf("/src/formats/");
		if (formats < 0)
			return null;
		// type/V/N/rest: try V/rest (without the variant), then V/N/rest
		String[] p = path.substring(formats + "/src/formats/".length()).split("/");
		if (p.length < 3)
			return null;
		String zip = zipFolder(p[0], path.substring(0, formats));
		if (zip == null)
			return null;
		zip = zip + File.separator + p[1] + ".zip";
		String full = String.join("/", Arrays.copyOfRange(p, 1, p.length));
		if (p.length > 3) {
			String noVariant = p[1] + "/" + String.join("/", Arrays.copyOfRange(p, 3, p.length));
			if (zipEntryExists(zip, noVariant))
				return zip + ZIP_SEP + noVariant;
		}
		return zipEntryExists(zip, full) ? zip + ZIP_SEP + full : null;
	}

	private static boolean zipEntryExists(String zipPath, String entry) {
		if (!new File(zipPath).isFile())
			return false;
		try (ZipFile zip = new ZipFile(zipPath)) {
			return zip.getEntry(entry) != null;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Opens the file or zip entry at place.
	 */
	public static InputStream openPlace(String place) throws Exception {
		int sep = place.indexOf(ZIP_SEP);
		if (sep < 0)
			return new FileInputStream(place);
		try (ZipFile zip = new ZipFile(place.substring(0, sep))) {
			ZipEntry entry = zip.getEntry(place.substring(sep + ZIP_SEP.length()));
			try (InputStream in = zip.getInputStream(entry)) {
				return new ByteArrayInputStream(in.readAllBytes());
			}
		}
	}
}
