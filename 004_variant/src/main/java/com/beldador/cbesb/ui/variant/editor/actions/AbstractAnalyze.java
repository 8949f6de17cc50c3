/*
 * Shows the .mdl definition files of one format version and variant in an SWT tree, and offers
 * file helpers. checkFolders works out the variant segment and message folders and the base zip
 * path. It then builds a version → variant → messages/segments branch in the shared leftPanel.
 * That branch is filled first from the variant folders and then from the zip, skipping names
 * already shown. The Vectors keep the created items so the reload methods can dispose and rebuild
 * them. parseInputFile(Tree) must set leftPanel before checkFolders runs, and subclasses implement
 * the two-argument parseInputFile.
 */
package com.beldador.cbesb.ui.variant.editor.actions;

import com.beldador.cbesb.common.util.FileUtil;
import com.beldador.cbesb.common.util.project.ProjectUtil;
import com.beldador.cbesb.ui.baseformat.editor.common.FormatConstants;
import com.beldador.cbesb.ui.util.resource.ESBResourceManager;
import com.beldador.cbesb.ui.util.resource.SWTResourceManager;
import com.beldador.cbesb.ui.variant.editor.Activator;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public abstract class AbstractAnalyze {
	/**
	 * Static, so every instance adds to one shared tree, and versionRoot holds the root created by
	 * the latest successful checkFolders.
	 */
	public static Tree leftPanel;
	public static TreeItem versionRoot;
	protected TreeItem variant;
	public TreeItem segments;
	public TreeItem messages;
	public String seg_path = null;
	public String mes_path = null;
	public String version = null;
	public String rootFolder = null;
	public String name = null;
	public String seg_base_path = null;
	public String mes_base_path = null;

	/**
	 * root, var_second, mess and segm collect the version, variant, messages and segments nodes
	 * from each successful checkFolders; mes_mdl and seg_mdl hold the file items under the
	 * messages and segments nodes.
	 */
	public Vector root;
	public Vector var_second;
	public Vector mess;
	public Vector segm;
	public Vector mes_mdl;
	public Vector seg_mdl;

	protected List var_mes;
	protected List var_seg;
	protected List var_base_mes;
	protected List var_base_seg;

	protected TreeItem newItem;
	public String zipFilePath = null;
	public String base_zip_files_path = null;

	/**
	 * Put before the version in zipFilePath and in the archive that unzipFile opens, e.g. version
	 * "4010" gives "v4010.zip".
	 */
	public final String start = "v";
	public String var_type = "x12";

	public AbstractAnalyze() {
		root = new Vector();
		var_second = new Vector();
		mess = new Vector();
		segm = new Vector();
		mes_mdl = new Vector();
		seg_mdl = new Vector();
	}

	public void setZipFilePath(String zipFilePath) {
		this.zipFilePath = zipFilePath;
	}

	public String getZipFilePath() {
		return base_zip_files_path;
	}

	public TreeItem getNewItem(){
		return newItem;
	}

	public String getMes_path() {
		return mes_path;
	}

	public String getSeg_path() {
		return seg_path;
	}

	public Vector getMess() {
		return mess;
	}

	public Vector getSegm() {
		return segm;
	}

	public Vector getMes_mdl() {
		return mes_mdl;
	}

	public Vector getSeg_mdl() {
		return seg_mdl;
	}

	/**
	 * Removes any item already named name + ".mdl", then inserts a red item at index 0 under the
	 * first messages node and records it as newItem. The item is tagged 14, the same tag findMDL
	 * gives variant message files. checkFolders must have run, because mess.get(0) throws when
	 * mess is empty.
	 */
	public void addintoMes_mdl(String name) {
		for (int i = 0; i < mes_mdl.size(); i++) {
			if (((TreeItem) mes_mdl.get(i)).getText().equals(name + ".mdl")) {
				TreeItem item = (TreeItem) mes_mdl.get(i);
				item.dispose();
				mes_mdl.remove(i);
			}
		}
		TreeItem item = createTreeItem((TreeItem) mess.get(0), SWT.NONE, name + ".mdl", ESBResourceManager.getPluginImage(Activator
				.getDefault(), "icons/folder.ico"), 0);
		item.setData(new Integer(FormatConstants.TYPE_VARIANT_MES));
		item.setForeground(SWTResourceManager.getColor(255, 0, 0));
		mes_mdl.add(item);
		newItem = item;
	}

	/**
	 * Same as addintoMes_mdl, but for the first segments node, using tag 13 as findMDL does for
	 * variant segment files.
	 */
	public void addintoSeg_mdl(String name) {

		for (int i = 0; i < seg_mdl.size(); i++) {
			if (((TreeItem) seg_mdl.get(i)).getText().equals(name + ".mdl")) {
				((TreeItem) seg_mdl.get(i)).dispose();
				seg_mdl.remove(i);
			}
		}
		TreeItem item = createTreeItem((TreeItem) segm.get(0), SWT.NONE, name + ".mdl", ESBResourceManager.getPluginImage(
				Activator.getDefault(), "icons/folder.ico"), 0);
		item.setData(new Integer(FormatConstants.TYPE_VARIANT_SEG));
		item.setForeground(SWTResourceManager.getColor(255, 0, 0));
		seg_mdl.add(item);
		newItem = item;
	}

	/**
	 * After disposing the item, the whole messages list is rebuilt from disk and the base zip, so
	 * the tree follows the files on disk.
	 */
	public void removeMesItem(TreeItem item) {
		String str = item.getText();
		item.dispose();
		mes_mdl.remove(item);
		reloadMesItem();
	}

	/**
	 * Everything is disposed and the vector emptied first. findMDL then sees an empty vector and
	 * adds every variant file, and findMDLZip adds only names not already shown, so a variant file
	 * hides a base file of the same name.
	 */
	public void reloadMesItem() {
		for (int i = 0; i < mes_mdl.size(); i++) {
			((TreeItem) mes_mdl.get(i)).dispose();
		}
		mes_mdl.removeAllElements();
		this.findMDL(this.mes_path, ".mdl", messages, mes_mdl, true, false);
		this.findMDLZip(this.base_zip_files_path, "messages", messages, mes_mdl, false);
	}

	public void removeSegItem(TreeItem item) {
		String str = item.getText();
		item.dispose();
		seg_mdl.remove(item);
		reloadSegItem();
	}

	/**
	 * Same rebuild as reloadMesItem, for the segment folder and the zip's "segments" entries.
	 */
	public void reloadSegItem() {
		for (int i = 0; i < seg_mdl.size(); i++) {
			((TreeItem) seg_mdl.get(i)).dispose();
		}
		seg_mdl.removeAllElements();
		this.findMDL(this.seg_path, ".mdl", segments, seg_mdl, true, true);
		this.findMDLZip(this.base_zip_files_path, "segments", segments, seg_mdl, true);
	}

	public void sortVector(Vector vector) {
		for (int i = vector.size() - 1; i > 0; i--) {
			Color color = SWTResourceManager.getColor(255, 0, 0);
			if (!(((TreeItem) vector.get(i)).getForeground().equals(color) && ((TreeItem) vector.get(i - 1))
					.getForeground().equals(color))) {

				String text = ((TreeItem) vector.get(i)).getText();
				String previousText = ((TreeItem) vector.get(i - 1)).getText();
				String swap;
				swap = text;
				text = previousText;
				previousText = swap;

			}
		}
	}

	/**
	 * The boolean result of delete is discarded; only an exception is printed.
	 */
	public static void deleteFile(String path) {
		// Delete the file.
		try {
			File file = new File(path);
			file.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * createNewFile returns false and leaves the file unchanged if it already exists; an
	 * IOException is only printed.
	 */
	public static void createFile(String path) {
		// Create the file.
		try {
			File file = new File(path);
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void parseInputFile(Tree panel) {
		// Only stores the panel in the static field; checkFolders adds its items to this tree, so
		// this must be called first.
		this.leftPanel = panel;
	}

	public abstract void parseInputFile(Tree panel, String fileName);

	protected void checkFolders(String rootFolder, String version, String var) {

		// Example with "/" as separator: rootFolder "/w/p/src/formats/x12/", version "4010", var
		// "A" gives "/w/p/src/formats/x12/4010/A/segments". rootFolder is expected to end with a
		// separator, as findRefFolder returns it.
		seg_path = rootFolder + version + File.separator + var + File.separator + "segments";
		mes_path = rootFolder + version + File.separator + var + File.separator + "messages";

		// Depends on var_type, so setVar_type must be called before this method for formats other
		// than the default.
		String ending_part = File.separator + "src" + File.separator + "formats" + File.separator + var_type + File.separator;

		String project_path = rootFolder;

		// Keeps everything before ending_part, "/w/p" in the example. If rootFolder lacks
		// ending_part, indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
		project_path = rootFolder.substring(0, project_path.indexOf(ending_part));

		File seg = new File(seg_path);
		File mes = new File(mes_path);

		zipFilePath = rootFolder + start + version + ".zip";
		// The base archive comes from the project's zip folder given by ProjectUtil, named after
		// the version, e.g. ".../4010.zip", with no "v" prefix unlike zipFilePath.
		base_zip_files_path = ProjectUtil.getX12ZipPathForUI(project_path)+ File.separator + version + ".zip";

		seg_base_path = rootFolder + version + File.separator + "segments";
		mes_base_path = rootFolder + version + File.separator + "messages";

		File seg_base = new File(rootFolder + version + File.separator + "segments");
		File mes_base = new File(rootFolder + version + File.separator + "messages");

		// The tree is built only when the folders are readable; otherwise the path fields are set
		// but nothing is added.
		if (seg.canRead() && mes.canRead()) {

			// When the panel has a selected item, the first selected item is disposed before the
			// new version root is added.
			if (leftPanel.getSelectionCount() > 0) {
				leftPanel.getSelection()[0].dispose();
			}
			versionRoot = createTreeItem(leftPanel, SWT.NONE, version, ESBResourceManager.getPluginImage(Activator
					.getDefault(), "icons/folder.ico"));
			variant = createTreeItem(versionRoot, SWT.NONE, var, ESBResourceManager.getPluginImage(Activator.getDefault(),
					"icons/folder.ico"));

			messages = createTreeItem(variant, SWT.NONE, "messages", ESBResourceManager.getPluginImage(Activator
					.getDefault(), "icons/folder.ico"));
			// messages is tagged 16 and segments 15; segments is appended after messages under the
			// variant.
			messages.setData(new Integer(FormatConstants.MES_FOLDER));
			segments = createTreeItem(variant, SWT.NONE, "segments", ESBResourceManager.getPluginImage(Activator
					.getDefault(), "icons/folder.ico"));
			segments.setData(new Integer(FormatConstants.SEG_FOLDER));

			// Variant folders go first, giving red items tagged 13/14. The zip pass gives tags
			// 17/18 and skips names already present, so this order decides which source wins.
			findMDL(seg_path, ".mdl", segments, seg_mdl, true, true);
			findMDL(mes_path, ".mdl", messages, mes_mdl, true, false);

			findMDLZip(base_zip_files_path, "segments", segments, seg_mdl, true);
			findMDLZip(base_zip_files_path, "messages", messages, mes_mdl, false);

			// Recorded so setupExpand can expand the levels and the addinto methods can find the
			// first messages and segments nodes.
			this.root.add(versionRoot);
			this.var_second.add(variant);
			this.mess.add(messages);
			this.segm.add(segments);

			setupExpand();

		}

	}

	/**
	 * Returns the directory part with its trailing separator, e.g. "/a/b/c.var" gives "/a/b/". A
	 * path without a separator gives "", because lastIndexOf returns -1.
	 */
	protected String findRefFolder(String filePath) {
		int lastIndex = -1;

		lastIndex = filePath.lastIndexOf(File.separator);
		String rootFolder = filePath.substring(0, lastIndex + 1);
		
		return rootFolder;
	}

	public TreeItem createTreeItem(Tree parent, int style, String text, Image image) {
		TreeItem item = new TreeItem(parent, style);
		item.setImage(image);
		item.setText(text);
		return item;
	}

	/**
	 * This overload inserts at the given position among the parent's children; the other two
	 * append at the end.
	 */
	public TreeItem createTreeItem(TreeItem parent, int style, String text, Image image, int index) {
		TreeItem item = new TreeItem(parent, style, index);

		item.setImage(image);
		item.setText(text);

		return item;
	}

	public TreeItem createTreeItem(TreeItem parent, int style, String text, Image image) {
		TreeItem item = new TreeItem(parent, style);

		item.setImage(image);
		item.setText(text);

		return item;
	}

	/**
	 * Expands the version and variant levels of every recorded branch and leaves messages and
	 * segments collapsed, so the file lists start hidden.
	 */
	protected void setupExpand() {
		for (int i = 0; i < root.size(); i++) {
			((TreeItem) root.get(i)).setExpanded(true);
		}
		for (int i = 0; i < var_second.size(); i++) {
			((TreeItem) var_second.get(i)).setExpanded(true);
		}
		for (int i = 0; i < mess.size(); i++) {
			((TreeItem) mess.get(i)).setExpanded(false);
		}
		for (int i = 0; i < segm.size(); i++) {
			((TreeItem) segm.get(i)).setExpanded(false);
		}
	}

	public List listMdlFiles(String path, String extension) {
		// Returns bare file names, not full paths, that end with extension. File.list returns null
		// when path is not a directory, so callers check readability first.
		File dir = new File(path);
		String[] list = dir.list();
		List finalList = new ArrayList();
		if (list.length == 0) {
			return finalList;
		} else {
			for (int i = 0; i < list.length; i++) {
				String fileName = list[i].toString();
				if (fileName.endsWith(extension)) {
					finalList.add(list[i]);
				}
			}
		}

		return finalList;
	}

	//zip search function
	public void findMDLZip(String path, String folder_included, TreeItem parent, Vector vector, boolean seg) {
		// Collects the names of non-directory entries whose path contains "/" + folder_included +
		// "/". Any error opening or reading the zip is printed and leaves the list empty, so
		// nothing is added.
		File srcFile = new File(path);
		List list = new ArrayList();

		if (!srcFile.exists()) {
			System.out.println(srcFile.getAbsolutePath() + " does not exist");
		}
		try {
			ZipFile srcZipFile = new ZipFile(srcFile);
			Enumeration entries = srcZipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				String name = entry.getName();
				if ((name.indexOf("/" + folder_included + "/") > -1) && !entry.isDirectory()) {
					// Wrapping the entry name in a File and taking getName drops the directories,
					// e.g. "4010/segments/ISA.mdl" gives "ISA.mdl".
					File file = new File(File.separator + name);
					list.add(file.getName());
				}
			}
			srcZipFile.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Object[] object = list.toArray();

		if (object.length == 0) {
			return;
		} else {
			// With an empty vector every name is added. Otherwise the current item texts are
			// snapshotted in temp and any name matching one is skipped. Zip items are tagged 17
			// for segments and 18 for messages and keep the default colour.
			if (vector.size() == 0) {
				for (int i = 0; i < object.length; i++) {
					TreeItem item = createTreeItem(parent, SWT.NONE, object[i].toString(), ESBResourceManager.getPluginImage(
							Activator.getDefault(), "icons/folder.ico"));

					if (seg)
						item.setData(new Integer(FormatConstants.TYPE_BASE_SEG));
					else
						item.setData(new Integer(FormatConstants.TYPE_BASE_MES));

					vector.add(item);
				}
			} else {
				String[] temp = new String[vector.size()];
				for (int i = 0; i < vector.size(); i++) {
					temp[i] = ((TreeItem) vector.elementAt(i)).getText();
				}
				boolean add = true;
				for (int i = 0; i < object.length; i++) {
					for (int j = 0; j < temp.length; j++) {
						if (object[i].toString().equals(temp[j])) {
							add = false;
						}
					}
					if (add) {
						TreeItem item = createTreeItem(parent, SWT.NONE, object[i].toString(), ESBResourceManager
								.getPluginImage(Activator.getDefault(), "icons/folder.ico"));

						if (seg)
							item.setData(new Integer(FormatConstants.TYPE_BASE_SEG));
						else
							item.setData(new Integer(FormatConstants.TYPE_BASE_MES));

						vector.add(item);
					}
					// Reset for each name, so one match suppresses only that name.
					add = true;
				}

			}
		}
	}

	//search function
	public void findMDL(String path, String extension, TreeItem parent, Vector vector, boolean var, boolean seg) {
		// Returns without change if the path is unreadable or has no files ending with extension.
		// var=true colours items red and tags them 13 for segments or 14 for messages; var=false
		// tags them 17/18 like zip items.
		File file = new File(path);

		if (!file.canRead())
			return;
		else {
			List list = listMdlFiles(path, extension);

			Object[] object = list.toArray();
			if (object.length == 0) {
				return;
			} else {
				if (vector.size() == 0) {
					for (int i = 0; i < object.length; i++) {

						TreeItem item = createTreeItem(parent, SWT.NONE, object[i].toString(), ESBResourceManager
								.getPluginImage(Activator.getDefault(), "icons/folder.ico"));
						if (var) {
							item.setForeground(SWTResourceManager.getColor(255, 0, 0));
							if (seg)
								item.setData(new Integer(FormatConstants.TYPE_VARIANT_SEG));
							else
								item.setData(new Integer(FormatConstants.TYPE_VARIANT_MES));

						} else {
							if (seg)
								item.setData(new Integer(FormatConstants.TYPE_BASE_SEG));
							else
								item.setData(new Integer(FormatConstants.TYPE_BASE_MES));
						}

						vector.add(item);
					}
				} else {
					// Same duplicate check as findMDLZip: names equal to an existing item's text
					// are not added again.
					String[] temp = new String[vector.size()];
					for (int i = 0; i < vector.size(); i++) {
						temp[i] = ((TreeItem) vector.elementAt(i)).getText();
					}
					boolean add = true;
					for (int i = 0; i < object.length; i++) {
						for (int j = 0; j < temp.length; j++) {
							if (object[i].toString().equals(temp[j])) {
								add = false;
							}
						}
						if (add) {
							TreeItem item = createTreeItem(parent, SWT.NONE, object[i].toString(), ESBResourceManager
									.getPluginImage(Activator.getDefault(), "icons/folder.ico"));
							if (var) {
								item.setForeground(SWTResourceManager.getColor(255, 0, 0));
								if (seg)
									item.setData(new Integer(FormatConstants.TYPE_VARIANT_SEG));
								else
									item.setData(new Integer(FormatConstants.TYPE_VARIANT_MES));
							} else {
								if (seg)
									item.setData(new Integer(FormatConstants.TYPE_BASE_SEG));
								else
									item.setData(new Integer(FormatConstants.TYPE_BASE_MES));
							}
							vector.add(item);
						}
						add = true;
					}
				}
			}
		}
	}

	/**
	 * Unpacks path + "v" + version + ".zip" into unzipPath, e.g. "/w/x12/" and "4010" give
	 * "/w/x12/v4010.zip", so path needs its trailing separator. Failures are only printed.
	 */
	public void unzipFile(String path, String unzipPath, String version) {
		File file1 = new File(path + start + version + ".zip");
		File file2 = new File(unzipPath);
		try {
			FileUtil.unpackArchive(file1, file2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only if the path can be opened for reading; a missing file, a directory or an
	 * unreadable file all give false.
	 */
	public boolean fileExist(String path){
		try
		{		
			FileInputStream fis = new FileInputStream(path);
			BufferedInputStream bis = new BufferedInputStream(fis);
			DataInputStream dis = new DataInputStream(bis);
			dis.close();
			return true;
		}
			catch (Exception e)
		{
			return false;
		}
	}
	
	/**
	 * Writes a minimal mdl:definition whose target namespace ends with var_type + "/" + version. A
	 * message gets an empty body with delimiter "~" and tag delimiter "*". Otherwise it writes an
	 * include of ../datatypes.mdl and one element with delimiter "*". The writer is in append
	 * mode, so existing content stays and the skeleton follows it. Errors are printed, not thrown.
	 */
	public void writeMDLHeader(String filePath, String name, boolean message) {
		String header = "<?xml version=\"1.0\"?>";
		String line1 = "<mdl:definition xmlns:mdl=\"http://cbesb.beldador.com/mdl/1.0\" targetNamespace=\"http://cbesb.beldador.com/"
						+ var_type + "/"
						+ version
						+ "\" elementFormDefault=\"qualified\">";
		String lineEnd = "</mdl:definition>";
		String lineCon = "";
		
		if (message)
			lineCon = "\t<mdl:message name=\"" + name + "\" format=\"variable\" delimiter=\"~\">"+"\n"
					+"\t\t<mdl:content idMethod=\"tag\" tagDelimiter=\"*\">" +"\n" 
					+"\t\t</mdl:content>" + "\n" +"\t</mdl:message>";
		
		else 
			lineCon = "\t<mdl:include defLocation=\"../datatypes.mdl\"/>\n" +
					"\t<mdl:element name=\""+name+"\" format=\"variable\" delimiter=\"*\" />";

		try {
			FileWriter out = new FileWriter(filePath, true);
			
			out.write(header + "\n" +line1 + "\n" + lineCon + "\n"+lineEnd);
			out.close();
		} catch (Exception e) {
			
			System.out.println(e);
			
		}

	}
	
	
	public String getVar_type() {
		return var_type;
	}

	/**
	 * Also changes the folder suffix checkFolders looks for and the namespace writeMDLHeader
	 * writes; the default is "x12".
	 */
	public void setVar_type(String var_type) {
		this.var_type = var_type;
	}

	public String getVersion() {
		return version;
	}

	public String getName() {
		return name;
	}
}
