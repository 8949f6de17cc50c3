/*
 * Wizard that creates a new message or segment MDL file in the X12 editor's message or segment
 * folder. The file is either a copy of the definition at path or a blank header. The constructor
 * fixes the mode flags, init supplies the workbench and selection that addPages hands to the
 * single name page, and performFinish reads that page's name and dispatches on message. Each
 * routine registers the name in the editor's Analyze lists, writes the file, reopens and selects
 * it in the left tree, marks the editor dirty and refreshes the project.
 */
package com.beldador.cbesb.ui.variant.wizards;

import com.beldador.cbesb.common.i18n.I18N;
import com.beldador.cbesb.common.i18n.Message;
import com.beldador.cbesb.common.mdl.IMDLDocument;
import com.beldador.cbesb.common.mdl.IMessageDefinition;
import com.beldador.cbesb.common.mdl.util.FormatDefUtil;
import com.beldador.cbesb.ui.baseformat.editor.common.FormatConstants;
import com.beldador.cbesb.ui.util.MsgUtil;
import com.beldador.cbesb.ui.util.ProjectUtil;
import com.beldador.cbesb.ui.variant.editor.Activator;
import com.beldador.cbesb.ui.variant.editor.actions.Analyze;
import com.beldador.cbesb.ui.variant.editor.editors.X12Editor;
import com.beldador.cbesb.ui.variant.utils.FileChange;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Copy the message or segment to right panel.
 * 
 */

public class VariantNewWizard extends Wizard implements INewWizard {

	private IStructuredSelection selection;

	private IWorkbench workbench;

	private VariantNewWizardMainPage mainPage;

	private String wizardTitle = "";

	private String pageTitle = "";

	private String pageDescription = "";

	// It represents the editor while creating wizard.
	protected X12Editor editor;

	// It represents the copy operation is on x12 or fix.
	protected String var_type = "x12";

	/**
	 * Public TreeItem that is set and read through setClipboard and getClipboard.
	 */
	public TreeItem clipboard = null;

	// It represents the operation is on message or segment.
	protected boolean message = true;

	// It contains the path of selected message.
	protected String path = "";

	// It represents the copy operation is from ourself or copy from other
	// files.
	protected boolean copy = true;

	// editor : receive the root editor;
	// wizardTitle and pageTile : wizard name and page name;
	// var_type : tell us the target type of new edito;
	// message : distinguish the file type;
	// copy : from this file's inner copy or absolutely copy.
	// path : copy from which file
	public VariantNewWizard(X12Editor editor, String wizardTitle,
			String pageTitle, String pageDescription, String var_type,
			boolean message, boolean copy, String path) {
		this.editor = editor;
		this.pageTitle = pageTitle;
		this.pageDescription = pageDescription;
		this.wizardTitle = wizardTitle;
		this.var_type = var_type;
		this.message = message;
		this.copy = copy;
		this.path = path;
	}

	/**
	 * Adding the page to the wizard.
	 */

	public void addPages() {
		// Relies on init having run first, since otherwise workbench and selection are still null
		// here.
		mainPage = new VariantNewWizardMainPage(workbench, selection,
				pageTitle, pageDescription);
		addPage(mainPage);
	}

	/**
	 * We will accept the selection in the workbench to see if we can initialize
	 * from it.
	 * 
	 * @see IWorkbenchWizard#init(IWorkbench, IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.workbench = workbench;
		this.selection = selection;
		setWindowTitle(wizardTitle);
		setDefaultPageImageDescriptor(Activator.imageDescriptorFromPlugin(
				"com.beldador.cbesb.ui.variant.editor",
				"icons/full/wizban/openMessageFormatView.gif"));
	}

	/*
	 * (non-Javadoc) Method declared on IWizard.
	 */
	public boolean performFinish() {
		try {
			doFinish();
		} catch (Exception ex) {
			MsgUtil.showError(ex);
		}
		// Always returns true, so the wizard closes even when doFinish fails; the failure is only
		// shown in an error dialog.
		return true;
	}

	/**
	 * Implement the copy operation.
	 * 
	 * @throws org.eclipse.core.runtime.CoreException
	 */
	private void doFinish() throws CoreException {
		String file_name = mainPage.getFilename();
		if (message) {
			creatMDLFile(file_name);
		} else {
			creatMDLFileSeg(file_name);
		}
	}

	/**
	 * Make two same messages with one from MessageTreeViewer and one adding in
	 * the VariantViewer, and put it into the vector mes_mdl.
	 * 
	 * @param filename
	 */

	private void creatMDLFile(String filename) {
		// An empty name defaults to "Muntitled". A name ending in .mdl or .MDL is cut at its first
		// dot, so "a.b.mdl" becomes "a".
		if (filename.equals("")) {
			filename = "Muntitled.mdl";
		}
		if (filename.endsWith(".mdl") || filename.endsWith(".MDL")) {
			filename = filename.substring(0, filename.indexOf("."));
		}

		Analyze analyzeLeft = (Analyze) editor.getAnalyze();
		String mes_path = analyzeLeft.getMes_path();
		String filepath = mes_path + File.separator + filename + ".mdl";

		Vector vector_mes = analyzeLeft.getMes_mdl();

		// Names are compared to existing entries without regard to case. Declining the
		// confirmation aborts before anything is written, and accepting deletes the old file
		// first.
		for (int i = 0; i < vector_mes.size(); i++) {
			if (((TreeItem) vector_mes.get(i)).getText().equalsIgnoreCase(
					filename + ".mdl")) {
				int open = MsgUtil.confirmMsg(I18N.getString(1810));
				if (open != SWT.OK) {
					return;
				}
				Analyze.deleteFile(filepath);
			}
		}
		// The name is registered with Analyze and the file is created before any content is
		// written. A serialize failure returns after its error dialog and skips the editor refresh
		// below.
		analyzeLeft.addintoMes_mdl(filename);
		Analyze.createFile(filepath);

		if (copy) {
			// Loads the source definition and renames only its first message definition before
			// writing it out.
			IMDLDocument mdlDoc = FormatDefUtil.getMdlDocFromFormatSpecUI(
					"x12", path);
			IMessageDefinition md[] = mdlDoc.getAllMessageDefinitions();
			md[0].setName(filename);

			try {
				FileOutputStream fileOutputStream = new FileOutputStream(
						filepath);
				try {
					mdlDoc.serialize(fileOutputStream);
				} finally {
					fileOutputStream.close();
				}
			} catch (Exception ex) {
				MsgUtil.showError(ex);
				return;
			}
		} else {
			analyzeLeft.writeMDLHeader(filepath, filename, true);
		}
		editor.varMDLFile = true;

		// in order to refresh the editor of target message
		editor.executeOpenMDL(analyzeLeft.getNewItem());
		editor.getLeftPanel().layout();
		// 14 marks the open file as a message, matching the message type in PathRetrieval;
		// segments use 13.
		X12Editor.currentMDLFile = FormatConstants.TYPE_VARIANT_MES;
		editor.setBasefilename(filename + ".mdl");
		Vector vec = editor.getAnalyze().getMes_mdl();
		int index = vec.size() - 1;
		// Selects the last entry of the message list.
		editor.getLeftTree().setSelection((TreeItem) vec.get(index));
		editor.writeIntoTaggedList();
		editor.editorModified(true);
		ProjectUtil.refreshProject(editor.getProjectName());
	}

	/**
	 * Make two same segments with one from MessageTreeViewer and one adding in
	 * the VariantViewer, and put it into the vector seg_mdl.
	 * 
	 * @param filename
	 */

	public void creatMDLFileSeg(String filename) {
		if (filename.equals("")) {
			filename = "untitled.mdl";
		}
		if (filename.endsWith(".mdl") || filename.endsWith(".MDL")) {
			filename = filename.substring(0, filename.indexOf("."));
		}

		Analyze analyzeLeft = (Analyze) editor.getAnalyze();
		String seg_path = analyzeLeft.getSeg_path();
		String filepath = seg_path + File.separator + filename + ".mdl";

		Vector vector_seg = analyzeLeft.getSeg_mdl();

		// Unlike the message case, overwriting is asked in a YES/NO dialog. NO aborts, YES deletes
		// the old file, and the loop stops at the first match.
		for (int i = 0; i < vector_seg.size(); i++) {
			if (((TreeItem) vector_seg.get(i)).getText().equalsIgnoreCase(
					filename + ".mdl")) {
				MessageBox dlg = new MessageBox(PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getShell(), SWT.ICON_QUESTION
						| SWT.YES | SWT.NO);

				dlg.setMessage(new Message(1810).getMessage());
				int open = dlg.open();
				switch (open) {
				case SWT.NO:
					return;

				case SWT.YES:
					Analyze.deleteFile(filepath);
					break;
				default:
					break;
				}
				break;
			}
		}

		analyzeLeft.addintoSeg_mdl(filename);
		Analyze.createFile(filepath);

		if (copy) {
			// Segment copies go through FileChange.copyChangeDoc, which renames the root element
			// definition and every prefixed definition and reference to the new name.
			IMDLDocument mdlDoc = FormatDefUtil.getMdlDocFromFormatSpec("x12",
					path);
			IMDLDocument new_mdlDoc = FileChange.copyChangeDoc(mdlDoc,
					filename, "x12");
			try {
				FileOutputStream fileOutputStream = new FileOutputStream(
						filepath);
				try {
					new_mdlDoc.serialize(fileOutputStream);
				} finally {
					fileOutputStream.close();
				}
			} catch (Exception ex) {
				// As for messages, a write failure returns after its error dialog and skips the
				// editor refresh below.
				MsgUtil.showError(ex);
				return;
			}
		} else {
			analyzeLeft.writeMDLHeader(filepath, filename, false);
		}
		editor.varMDLFile = true;

		// in order to refresh the editor of target message
		editor.executeOpenMDL(analyzeLeft.getNewItem());
		editor.getLeftPanel().layout();
		// 13 marks the open file as a segment.
		X12Editor.currentMDLFile = FormatConstants.TYPE_VARIANT_SEG;
		editor.setBasefilename(filename + ".mdl");
		Vector vec = editor.getAnalyze().getSeg_mdl();
		int index = vec.size() - 1;
		editor.getLeftTree().setSelection((TreeItem) vec.get(index));
		editor.writeIntoTaggedList();
		editor.editorModified(true);
		ProjectUtil.refreshProject(editor.getProjectName());
	}

	public void setClipboard(TreeItem clipboard) {
		this.clipboard = clipboard;
	}

	public TreeItem getClipboard() {
		return this.clipboard;
	}

}
