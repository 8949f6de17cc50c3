/*
 * Builds the left-hand tree of an X12 variant editor: a version node, a variant node, and messages
 * and segments folders that list .mdl files. parseInputFile gets the variant's name and version,
 * either from VariantCreation's static fields when both are set or from the vcf:variant element of
 * the file. It then works out the variant folders and the base zip from the file's location. Each
 * folder is filled first from the variant directory (red items) and then from the base zip,
 * skipping names already listed. mes_mdl and seg_mdl hold the items shown under each folder and
 * must stay in step with the tree, because the add and reload methods dispose items and rebuild
 * from them. Each item's data Integer marks its kind: 13 and 14 are variant segment and message
 * files, 15 and 16 are the segments and messages folders, and 17 and 18 are base segment and
 * message files.
 */
package com.beldador.cbesb.ui.variant.editor.actions;

import com.beldador.cbesb.common.util.project.ProjectUtil;
import com.beldador.cbesb.ui.baseformat.editor.common.FormatConstants;
import com.beldador.cbesb.ui.util.MsgUtil;
import com.beldador.cbesb.ui.util.resource.ESBResourceManager;
import com.beldador.cbesb.ui.util.resource.SWTResourceManager;
import com.beldador.cbesb.ui.util.variant.VariantCreation;
import com.beldador.cbesb.ui.variant.editor.Activator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Analyze extends AbstractAnalyze {

	public Analyze() {
		super();
		setVar_type("x12");
	}

	@Override
	public void setZipFilePath(String zipFilePath) {
		this.zipFilePath = zipFilePath;
	}

	@Override
	public String getZipFilePath() {
		return base_zip_files_path;
	}

	@Override
	public TreeItem getNewItem() {
		return newItem;
	}

	@Override
	public String getMes_path() {
		return mes_path;
	}

	@Override
	public String getSeg_path() {
		return seg_path;
	}

	@Override
	public Vector getMess() {
		return mess;
	}

	@Override
	public Vector getSegm() {
		return segm;
	}

	@Override
	public Vector getMes_mdl() {
		return mes_mdl;
	}

	@Override
	public Vector getSeg_mdl() {
		return seg_mdl;
	}

	/**
	 * Replaces any listed item named name + ".mdl" with a new red variant item tagged 14 and
	 * stores that item in newItem. It needs checkFolders to have run first, so that mess holds a
	 * messages folder.
	 */
	@Override
	public void addintoMes_mdl(String name) {
		TreeItem item;
		for (int i = 0; i < mes_mdl.size(); i++) {
			if (((TreeItem) mes_mdl.get(i)).getText().equals(name + ".mdl")) {
				item = (TreeItem) mes_mdl.get(i);
				item.dispose();

				mes_mdl.remove(i);
			}
		}
		// Index 0 puts the new item at the top of the first messages folder, ahead of the base
		// items.
		item = createTreeItem((TreeItem) mess.get(0), SWT.NONE, name + ".mdl",
				ESBResourceManager.getPluginImage(Activator.getDefault(),
						"icons/folder.ico"), 0);
		item.setData(new Integer(FormatConstants.TYPE_VARIANT_MES));
		item.setForeground(SWTResourceManager.getColor(255, 0, 0));
		mes_mdl.add(item);
		newItem = item;
	}

	/**
	 * Segment counterpart of addintoMes_mdl: the same replace-then-insert at index 0 under the
	 * first segments folder, with the item tagged 13.
	 */
	@Override
	public void addintoSeg_mdl(String name) {
		TreeItem item;
		for (int i = 0; i < seg_mdl.size(); i++) {
			if (((TreeItem) seg_mdl.get(i)).getText().equals(name + ".mdl")) {
				((TreeItem) seg_mdl.get(i)).dispose();

				seg_mdl.remove(i);
			}
		}
		item = createTreeItem((TreeItem) segm.get(0), SWT.NONE, name + ".mdl",
				ESBResourceManager.getPluginImage(Activator.getDefault(),
						"icons/folder.ico"), 0);
		item.setData(new Integer(FormatConstants.TYPE_VARIANT_SEG));
		item.setForeground(SWTResourceManager.getColor(255, 0, 0));
		seg_mdl.add(item);
		newItem = item;
	}

	/**
	 * After disposing the item, the whole messages list is rebuilt from the directory and the zip.
	 * The result therefore shows exactly what both contain at that moment: a base file with the
	 * same name reappears as a base item tagged 18.
	 */
	@Override
	public void removeMesItem(TreeItem item) {
		item.getText();
		item.dispose();

		mes_mdl.remove(item);
		reloadMesItem();
	}

	/**
	 * Items must be disposed before the Vector is cleared, since clearing alone would leave them
	 * in the tree. The directory scan runs before the zip scan so that variant files take the
	 * place of base entries with the same name.
	 */
	@Override
	public void reloadMesItem() {
		for (int i = 0; i < mes_mdl.size(); i++)
			((TreeItem) mes_mdl.get(i)).dispose();

		mes_mdl.removeAllElements();
		findMDL(mes_path, ".mdl", messages, mes_mdl, true, false);
		findMDLZip(base_zip_files_path, "messages", messages, mes_mdl, false);
	}

	@Override
	public void removeSegItem(TreeItem item) {
		item.getText();
		item.dispose();

		seg_mdl.remove(item);
		reloadSegItem();
	}

	/**
	 * Same rebuild as reloadMesItem for segments; seg is true, so items are tagged 13 and 17
	 * instead of 14 and 18.
	 */
	@Override
	public void reloadSegItem() {
		for (int i = 0; i < seg_mdl.size(); i++)
			((TreeItem) seg_mdl.get(i)).dispose();

		seg_mdl.removeAllElements();
		findMDL(seg_path, ".mdl", segments, seg_mdl, true, true);
		findMDLZip(base_zip_files_path, "segments", segments, seg_mdl, true);
	}

	@Override
	public void sortVector(Vector vector) {
		Color color;
		for (int i = vector.size() - 1; i > 0; i--) {
			color = SWTResourceManager.getColor(255, 0, 0);
			if (((TreeItem) vector.get(i)).getForeground().equals(color)) {
				if (((TreeItem) vector.get(i - 1)).getForeground().equals(color)) {
				}
			}
			TreeItem item = (TreeItem) vector.get(i);
			TreeItem previousItem = (TreeItem) vector.get(i - 1);
			TreeItem swap;
			swap = item;
			item = previousItem;
			previousItem = swap;
		}
	}

	/**
	 * Static helper; an exception is shown through MsgUtil.showError rather than thrown.
	 */
	public static void deleteFile(String delFileURl) {
		File file = null;
		try {
			file = new File(delFileURl);
			file.delete();
		} catch (Exception e) {
			MsgUtil.showError(e);
		}
	}

	/**
	 * Creates an empty file if none exists; an IOException is shown to the user, not rethrown.
	 */
	public static void createFile(String delFileURl) {
		File file = null;
		try {
			file = new File(delFileURl);
			file.createNewFile();
		} catch (IOException e) {
			MsgUtil.showError(e);
		}
	}

	/**
	 * The panel must be stored before parsing, because checkFolders adds the root items to it and
	 * reads its selection.
	 */
	@Override
	public void parseInputFile(Tree panel, String filePath) {
		this.leftPanel = panel;
		parseVCXFile(filePath);
	}

	/**
	 * Values in VariantCreation's static fields take precedence over the file's attributes, but
	 * only when both are non-null. They are cleared at the end so the next parse reads the file. A
	 * parse error is shown and leaves name and version unchanged, and the folders are still
	 * checked with those values.
	 */
	protected void parseVCXFile(String filePath) {
		if ((VariantCreation.version_name != null)
				&& (VariantCreation.var_name != null)) {
			version = VariantCreation.version_name;
			name = VariantCreation.var_name;
		} else {
			try {
				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
						.newInstance();
				// Do not resolve external entities or DTDs
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				docBuilderFactory.setXIncludeAware(false);
				docBuilderFactory.setExpandEntityReferences(false);
				DocumentBuilder docBuilder = docBuilderFactory
						.newDocumentBuilder();
				Document doc = docBuilder.parse(new File(filePath));
				doc.getDocumentElement().normalize();
				// Only the first vcf:variant element is used; if there is none, item(0) is null,
				// getAttribute throws, and the catch reports it.
				NodeList variants = doc.getElementsByTagName("vcf:variant");
				variants.getLength();
				Element firstVariant = (Element) variants.item(0);
				name = firstVariant.getAttribute("name");
				firstVariant.getAttribute("type");
				version = firstVariant.getAttribute("version");

			} catch (Exception e) {
				MsgUtil.showError(e);
			}
		}
		rootFolder = findRefFolder(filePath);
		checkFolders(rootFolder, version, name);
		VariantCreation.version_name = null;
		VariantCreation.var_name = null;
	}

	/**
	 * Keeps everything up to and including the last separator: /ws/p/src/formats/x12/a.vcx gives
	 * /ws/p/src/formats/x12/. With no separator, lastIndex is -1 and the result is an empty
	 * string.
	 */
	@Override
	protected String findRefFolder(String filePath) {
		int lastIndex = -1;
		lastIndex = filePath.lastIndexOf(File.separator);

		String rootFolder = filePath.substring(0, lastIndex + 1);
		return rootFolder;

	}

	/**
	 * Example with rootFolder /ws/p/src/formats/x12/, version 4010 and var v1. seg_path becomes
	 * /ws/p/src/formats/x12/4010/v1/segments and mes_path ends in 4010/v1/messages. project_path
	 * becomes /ws/p, and base_zip_files_path is the project's X12 zip folder plus /4010.zip.
	 */
	@Override
	protected void checkFolders(String rootFolder, String version, String var) {

		seg_path = rootFolder + version + File.separator + var + File.separator
				+ "segments";
		mes_path = rootFolder + version + File.separator + var + File.separator
				+ "messages";
		String ending_part = File.separator
							+ "src" + File.separator+"formats" + File.separator
				+ "x12" + File.separator;
		String project_path = rootFolder;

		// rootFolder must contain the src/formats/x12 part; otherwise indexOf returns -1 and
		// substring throws.
		project_path = rootFolder.substring(0, project_path.indexOf(ending_part));

		File seg = new File(seg_path);
		File mes = new File(mes_path);
		zipFilePath = rootFolder + "v" + version + ".zip";
		base_zip_files_path = ProjectUtil
				.getX12ZipPathForUI(project_path)
				+ File.separator + version + ".zip";
		seg_base_path = rootFolder + version + File.separator + "segments";
		mes_base_path = rootFolder + version + File.separator + "messages";
		new File(rootFolder + version + File.separator
				+ "segments");
		new File(rootFolder + version + File.separator
				+ "messages");
		// The tree is built only when both variant folders are readable; otherwise nothing is
		// added to the panel or the Vectors.
		if ((seg.canRead()) && (mes.canRead())) {
			if (this.leftPanel.getSelectionCount() > 0) {
				this.leftPanel.getSelection()[0].dispose();
			}

			this.versionRoot = createTreeItem(leftPanel, SWT.NONE, version,
					ESBResourceManager.getPluginImage(Activator.getDefault(),
							"icons/folder.ico"));
			this.variant = createTreeItem(versionRoot, SWT.NONE, var,
					ESBResourceManager.getPluginImage(Activator.getDefault(),
							"icons/folder.ico"));
			this.messages = createTreeItem(variant, SWT.NONE, "messages",
					ESBResourceManager.getPluginImage(Activator.getDefault(),
							"icons/folder.ico"));
			messages.setData(new Integer(FormatConstants.MES_FOLDER));
			this.segments = createTreeItem(variant, SWT.NONE, "segments",
					ESBResourceManager.getPluginImage(Activator.getDefault(),
							"icons/folder.ico"));
			segments.setData(new Integer(FormatConstants.SEG_FOLDER));
			// Directory scans run before zip scans, so the zip scans skip base files that are
			// already listed as variant files.
			findMDL(seg_path, ".mdl", segments, seg_mdl, true, true);
			findMDL(mes_path, ".mdl", messages, mes_mdl, true, false);
			findMDLZip(base_zip_files_path, "segments", segments, seg_mdl, true);
			findMDLZip(base_zip_files_path, "messages", messages, mes_mdl, false);
			// Recording the nodes lets setupExpand, and the addinto methods that use mess.get(0)
			// and segm.get(0), find them later.
			this.root.add(versionRoot);
			this.var_second.add(variant);
			this.mess.add(messages);
			this.segm.add(segments);

			setupExpand();

		}
	}

	@Override
	public TreeItem createTreeItem(Tree parent, int style, String text,
			Image image) {
		TreeItem item = new TreeItem(parent, style);
		item.setImage(image);
		item.setText(text);

		return item;
	}

	/**
	 * index is the position among the parent's children; 0 inserts the item first.
	 */
	@Override
	public TreeItem createTreeItem(TreeItem parent, int style, String text,
			Image image, int index) {
		TreeItem item = new TreeItem(parent, style, index);
		item.setImage(image);
		item.setText(text);

		return item;
	}

	@Override
	public TreeItem createTreeItem(TreeItem parent, int style, String text,
			Image image) {
		TreeItem item = new TreeItem(parent, style);
		item.setImage(image);
		item.setText(text);

		return item;
	}

	/**
	 * Opens the version and variant levels but leaves the messages and segments folders collapsed.
	 */
	@Override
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

	/**
	 * Returns bare names, not paths, of the entries in path whose name ends with extension; the
	 * match is case-sensitive.
	 */
	@Override
	public List listMdlFiles(String path, String extension) {
		File dir = new File(path);
		String[] list = dir.list();
		List finalList = new ArrayList();

		if (list.length == 0)
			return finalList;

		for (int i = 0; i < list.length; i++) {
			String fileName = list[i].toString();
			if (fileName.endsWith(extension))
				finalList.add(list[i]);
		}
		return finalList;
	}

	/**
	 * Lists every non-directory entry whose path contains /folder_included/ and keeps only its
	 * last name part, so 4010/messages/850.mdl gives 850.mdl. A missing zip gives a warning and no
	 * items; a read error is shown and adds nothing.
	 */
	@Override
	public void findMDLZip(String path, String folder_included,
			TreeItem parent, Vector vector, boolean seg) {
		File srcFile = new File(path);
		List list = new ArrayList();
		if (!srcFile.exists()) {
			MsgUtil.warningMsg("The '" + srcFile.getAbsolutePath()
					+ "' does not exist");
			return;
		}

		try {
			ZipFile srcZipFile = new ZipFile(srcFile);
			Enumeration entries = srcZipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				String name = entry.getName();
				if ((name.indexOf("/" + folder_included + "/") > -1)
						&& (!entry.isDirectory())) {
					// File.getName drops the directory part of the entry name.
					File file = new File(File.separator + name);
					list.add(file.getName());
				}
			}
			srcZipFile.close();
		} catch (Exception e) {
			MsgUtil.showError(e);
			return;
		}

		Object[] object = list.toArray();

		if (object.length == 0)
			return;
		// Both branches add the same kind of items; the else branch also skips names already in
		// vector, such as variant files added by findMDL.
		if (vector.size() == 0) {
			for (int i = 0; i < object.length; i++) {
				TreeItem item = createTreeItem(parent, SWT.NONE, object[i]
						.toString(), ESBResourceManager.getPluginImage(
						Activator.getDefault(), "icons/folder.ico"));
				if (seg) {
					item.setData(new Integer(FormatConstants.TYPE_BASE_SEG));
				} else {
					item.setData(new Integer(FormatConstants.TYPE_BASE_MES));
				}
				vector.add(item);
			}
		} else {
			String[] temp = new String[vector.size()];
			for (int i = 0; i < vector.size(); i++) {
				temp[i] = ((TreeItem) vector.elementAt(i)).getText();
			}
			// add is reset to true after each name, so one match does not suppress later names.
			boolean add = true;
			for (int i = 0; i < object.length; i++) {
				for (int j = 0; j < temp.length; j++) {
					if (object[i].toString().equals(temp[j])) {
						add = false;
					}
				}
				if (add) {
					TreeItem item = createTreeItem(parent, SWT.NONE, object[i]
							.toString(), ESBResourceManager.getPluginImage(
							Activator.getDefault(), "icons/folder.ico"));
					if (seg) {
						item.setData(new Integer(FormatConstants.TYPE_BASE_SEG));
					} else {
						item.setData(new Integer(FormatConstants.TYPE_BASE_MES));
					}
					vector.add(item);
				}
				add = true;
			}
		}
	}

	/**
	 * Adds an item for each file in path that ends with extension, and does nothing if path is
	 * unreadable or has no match. var selects red variant items tagged 13 or 14 instead of plain
	 * base items tagged 17 or 18, and seg picks the segment tag of each pair. Names already in
	 * vector are not added again.
	 */
	@Override
	public void findMDL(String path, String extension, TreeItem parent,
			Vector vector, boolean var, boolean seg) {
		File file = new File(path);
		if (!file.canRead())
			return;
		List list = listMdlFiles(path, extension);
		Object[] object = list.toArray();

		if (object.length == 0) {
			return;
		} else {
			if (vector.size() == 0) {
				for (int i = 0; i < object.length; i++) {
					TreeItem item = createTreeItem(parent, SWT.NONE, object[i]
							.toString(), ESBResourceManager.getPluginImage(
							Activator.getDefault(), "icons/folder.ico"));
					if (var) {
						item.setForeground(SWTResourceManager.getColor(255, 0, 0));
						if (seg) {
							item.setData(new Integer(FormatConstants.TYPE_VARIANT_SEG));
						} else {
							item.setData(new Integer(FormatConstants.TYPE_VARIANT_MES));
						}
					} else {
						if (seg) {
							item.setData(new Integer(FormatConstants.TYPE_BASE_SEG));
						} else {
							item.setData(new Integer(FormatConstants.TYPE_BASE_MES));
						}
					}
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
						TreeItem item = createTreeItem(parent, SWT.NONE,
								object[i].toString(), ESBResourceManager
										.getPluginImage(Activator.getDefault(),
												"icons/folder.ico"));
						if (var) {
							item
									.setForeground(SWTResourceManager.getColor(255, 0, 0));
							if (seg) {
								item.setData(new Integer(FormatConstants.TYPE_VARIANT_SEG));
							} else {
								item.setData(new Integer(FormatConstants.TYPE_VARIANT_MES));
							}
						} else {
							if (seg) {
								item.setData(new Integer(FormatConstants.TYPE_BASE_SEG));
							} else {
								item.setData(new Integer(FormatConstants.TYPE_BASE_MES));
							}
						}
						vector.add(item);
					}
					add = true;
				}
			}
		}
	}
}
