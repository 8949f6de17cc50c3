/*
 * Extracts a zip archive into a target folder, resolving each entry name below that folder:
 * directory entries become folders, and file entries are copied byte for byte, replacing any
 * existing file.
 */
package com.beldador.cbesb.common.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * File helpers.
 */
public class FileUtil {

	/**
	 * Unpacks every entry of the zip archive below targetDir, creating folders as needed and
	 * overwriting existing files.
	 */
	public static void unpackArchive(File archive, File targetDir) throws Exception {
		ZipFile zip = new ZipFile(archive);
		try {
			for (Enumeration<? extends ZipEntry> en = zip.entries(); en.hasMoreElements();) {
				ZipEntry entry = en.nextElement();
				File file = new File(targetDir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// The parent folders are made here because a file entry can come before its
				// folder's directory entry, or the archive may have no such entry at all.
				file.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream out = new FileOutputStream(file);
				try {
					in.transferTo(out);
				} finally {
					out.close();
					in.close();
				}
			}
		} finally {
			zip.close();
		}
	}
}
