package com.beldador.cbesb.tests.variant;

import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

import com.beldador.cbesb.common.mdl.util.FormatDefUtil;
import com.beldador.cbesb.ui.variant.editor.editors.X12Editor;
import com.beldador.cbesb.ui.variant.editor.item.wrapper.AbstractVariantItemWrapper;

/** Project VariantTest with src/formats/x12/A.vcx (4010), empty variant folders and taggedMDL.xml, opened in the X12 editor. */
class VariantFixture {

	static final String P = "VariantTest";
	final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(P);
	final File formats;
	final IFile vcx;
	final X12Editor editor;

	VariantFixture() throws Exception {
		if (!project.exists())
			project.create(null);
		project.open(null);
		formats = new File(project.getLocation().toFile(), "src/formats");
		delete(new File(formats, "x12"));
		new File(formats, "x12/4010/A/messages").mkdirs();
		new File(formats, "x12/4010/A/segments").mkdirs();
		Files.writeString(new File(formats, "x12/A.vcx").toPath(), "<vcf:variants xmlns:vcf=\"http://cbesb.beldador.com/vcf/1.0\">"
				+ "<vcf:variant name=\"A\" version=\"4010\" type=\"x12\"/></vcf:variants>");
		Files.writeString(new File(formats, "taggedMDL.xml").toPath(), "");
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		FormatDefUtil.cleanMdlDocCache(P);
		vcx = project.getFile("src/formats/x12/A.vcx");
		editor = (X12Editor) IDE.openEditor(page, vcx);
	}

	static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		f.delete();
	}

	File file(String path) {
		return new File(formats, path);
	}

	String read(String path) throws Exception {
		return Files.readString(file(path).toPath());
	}

	/** The message or segment entry of the left tree. */
	TreeItem left(String name) {
		for (Object o : editor.getAnalyze().mes_mdl)
			if (((TreeItem) o).getText().equals(name))
				return (TreeItem) o;
		for (Object o : editor.getAnalyze().seg_mdl)
			if (((TreeItem) o).getText().equals(name))
				return (TreeItem) o;
		return null;
	}

	/** Double-clicks the entry, as the user opens a message or segment. */
	void open(String name) {
		editor.getLeftTree().setSelection(left(name));
		editor.getLeftTree().notifyListeners(SWT.MouseDoubleClick, new Event());
	}

	/** The format tree item reached from the root through the labels. */
	TreeItem item(String... path) {
		TreeItem item = editor.getFormatTree().getItem(0);
		for (String name : path) {
			TreeItem next = null;
			for (TreeItem child : item.getItems())
				if (child.getText().equals(name))
					next = child;
			assertNotNull(name, next);
			item = next;
		}
		return item;
	}

	AbstractVariantItemWrapper select(TreeItem item) {
		editor.getFormatTree().setSelection(item);
		editor.selectItem(item);
		return (AbstractVariantItemWrapper) item.getData();
	}

	/** Presses the button with this SWT id (SWT.OK, SWT.YES) in the next native message box; they are GTK dialogs, not SWT shells. */
	static void answer(int id) {
		Display display = Display.getCurrent();
		display.timerExec(300, new Runnable() {
			int tries;

			public void run() {
				for (long l = GTK.gtk_window_list_toplevels(); l != 0; l = OS.g_list_next(l)) {
					long w = OS.g_list_data(l);
					if (GTK.gtk_window_get_modal(w) && GTK.gtk_widget_get_visible(w)) {
						OS.g_signal_emit_by_name(w, "response\0".getBytes(), id);
						return;
					}
				}
				if (++tries < 30)
					display.timerExec(300, this);
			}
		});
	}
}
