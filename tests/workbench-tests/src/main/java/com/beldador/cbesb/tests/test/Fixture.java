package com.beldador.cbesb.tests.test;

import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.C;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.internal.gtk3.GTK3;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

import com.beldador.cbesb.common.mdl.util.FormatDefUtil;
import com.beldador.cbesb.ui.variant.editor.editors.VariantEditor;
import com.beldador.cbesb.ui.variant.wizards.VariantNewWizardMainPage;
import com.beldador.cbesb.ui.variant.editor.item.wrapper.AbstractVariantItemWrapper;

/**
 * A workspace project holding one variant (descriptor, empty variant folders, taggedMDL.xml) opened
 * in its variant editor, and the answers to the modal dialogs the jobs open.
 */
public class Fixture {

	public final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	public final File formats;
	public final VariantEditor editor;

	/** type x12 or hl7, e.g. ("P", "hl7", "2.5", "B", "hl7vcx"). */
	public Fixture(String name, String type, String version, String variant, String ext) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (!project.exists())
			project.create(null);
		project.open(null);
		formats = new File(project.getLocation().toFile(), "src/formats");
		delete(new File(formats, type));
		new File(formats, type + "/" + version + "/" + variant + "/messages").mkdirs();
		new File(formats, type + "/" + version + "/" + variant + "/segments").mkdirs();
		write(type + "/" + variant + "." + ext, "<vcf:variants xmlns:vcf=\"http://cbesb.beldador.com/vcf/1.0\"><vcf:variant name=\""
				+ variant + "\" version=\"" + version + "\" type=\"" + type + "\"/></vcf:variants>");
		write("taggedMDL.xml", "");
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		FormatDefUtil.cleanMdlDocCache(name);
		editor = (VariantEditor) IDE.openEditor(page, project.getFile("src/formats/" + type + "/" + variant + "." + ext));
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		f.delete();
	}

	/** Writes a file below src/formats and returns its path. */
	public String write(String path, String text) throws Exception {
		File file = new File(formats, path);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
		return file.getPath();
	}

	public String read(String path) throws Exception {
		return Files.readString(new File(formats, path).toPath());
	}

	/** The message or segment entry of the left tree. */
	public TreeItem left(String name) {
		for (Object o : editor.getAnalyze().mes_mdl)
			if (((TreeItem) o).getText().equals(name))
				return (TreeItem) o;
		for (Object o : editor.getAnalyze().seg_mdl)
			if (((TreeItem) o).getText().equals(name))
				return (TreeItem) o;
		return null;
	}

	/** Double-clicks the entry, as the user opens a message or segment. */
	public void open(String name) {
		editor.getLeftTree().setSelection(left(name));
		editor.getLeftTree().notifyListeners(SWT.MouseDoubleClick, new Event());
	}

	/** The format tree item reached from the root through the labels. */
	public TreeItem item(String... path) {
		TreeItem item = editor.getFormatTree().getItem(0);
		for (String name : path) {
			item = child(item, name);
			assertNotNull(name, item);
		}
		return item;
	}

	public AbstractVariantItemWrapper select(TreeItem item) {
		editor.getFormatTree().setSelection(item);
		editor.selectItem(item);
		return (AbstractVariantItemWrapper) item.getData();
	}

	/** The child of item labelled name (column 0), or null. */
	public static TreeItem child(TreeItem item, String name) {
		for (TreeItem c : item.getItems())
			if (c.getText().equals(name))
				return c;
		return null;
	}

	public static void click(Button button) {
		button.notifyListeners(SWT.Selection, new Event());
	}

	/** Runs r on the UI thread as soon as test returns true, polling while a dialog is open. */
	private static void when(java.util.function.BooleanSupplier test, Runnable r) {
		Display display = Display.getCurrent();
		display.timerExec(300, new Runnable() {
			int tries;

			public void run() {
				if (test.getAsBoolean())
					r.run();
				else if (++tries < 40)
					display.timerExec(300, this);
			}
		});
	}

	/**
	 * Presses the button with this SWT id (SWT.OK, SWT.YES) in the next native message box (a GTK
	 * dialog, not an SWT shell) and appends its title and message to text.
	 */
	public static void answer(int id, StringBuilder text) {
		long[] box = new long[1];
		whenNative(box, () -> {
			for (String property : new String[] { "text\0", "secondary-text\0" }) {
				long[] p = new long[1];
				OS.g_object_get(box[0], property.getBytes(), p, 0);
				byte[] b = new byte[p[0] == 0 ? 0 : C.strlen(p[0])];
				C.memmove(b, p[0], b.length);
				text.append(new String(b)).append('\n');
			}
			OS.g_signal_emit_by_name(box[0], "response\0".getBytes(), id);
		});
	}

	/** Runs r once a native modal dialog, held in box, shows. */
	private static void whenNative(long[] box, Runnable r) {
		when(() -> {
			for (long l = GTK.gtk_window_list_toplevels(); l != 0; l = OS.g_list_next(l)) {
				long w = OS.g_list_data(l);
				if (GTK.gtk_window_get_modal(w) && GTK.gtk_widget_get_visible(w) && Display.getCurrent().findWidget(w) == null)
					box[0] = w;
			}
			return box[0] != 0;
		}, r);
	}

	/**
	 * Chooses the file at path in the next native file dialog and opens it; then answers the
	 * message box that follows, when text is not null, with OK.
	 */
	public static void choose(String path, StringBuilder text) {
		long[] box = new long[1];
		whenNative(box, () -> {
			byte[] name = (path + "\0").getBytes();
			long p = OS.g_malloc(name.length);
			C.memmove(p, name, name.length);
			GTK3.gtk_file_chooser_set_filename(box[0], p);
			OS.g_free(p);
			Display.getCurrent().timerExec(1000, () -> {
				if (text != null)
					answer(SWT.OK, text);
				OS.g_signal_emit_by_name(box[0], "response\0".getBytes(), GTK.GTK_RESPONSE_ACCEPT);
			});
		});
	}

	/** Fills the next test data wizard with the data file, read style and validation choice, and presses Finish. */
	public static void wizard(String data, boolean perLine, boolean validate) {
		wizard(data, perLine, validate, "&Finish");
	}

	/** Presses Cancel in the next test data wizard. */
	public static void cancel() {
		wizard("", false, false, "Cancel");
	}

	private static void wizard(String data, boolean perLine, boolean validate, String button) {
		Shell[] shell = new Shell[1];
		when(() -> {
			for (Shell s : Display.getCurrent().getShells())
				if (s.isVisible() && s.getData() instanceof WizardDialog)
					shell[0] = s;
			return shell[0] != null;
		}, () -> fill(shell[0], data, perLine, validate, button));
	}

	/** Finishes a new-message/segment wizard with this name, without opening its dialog. */
	public static void finish(Wizard wizard, String name) {
		wizard.addPages();
		((VariantNewWizardMainPage) wizard.getPages()[0]).setFilename(name);
		wizard.performFinish();
	}

	private static void fill(Control c, String data, boolean perLine, boolean validate, String button) {
		if (c.isDisposed())
			return;
		if (c instanceof Text && (c.getStyle() & SWT.READ_ONLY) == 0)
			((Text) c).setText(data);
		if (c instanceof Button && (c.getStyle() & SWT.RADIO) != 0)
			((Button) c).setSelection(perLine == ((Button) c).getText().contains("line"));
		if (c instanceof Button && (c.getStyle() & SWT.CHECK) != 0)
			((Button) c).setSelection(validate);
		if (c instanceof Composite)
			for (Control child : ((Composite) c).getChildren())
				fill(child, data, perLine, validate, button);
		if (c instanceof Button && ((Button) c).getText().equals(button))
			click((Button) c);
	}
}
