/*
 * Wizard that creates a new HL7 message or segment MDL file from one name page and opens it in the
 * given HL7Editor. performFinish goes through doFinish to one of two parallel creators, chosen by
 * the message flag. Each one normalizes the name, checks the analyzer's list for a clash and
 * creates the file, then refreshes the editor tree, selection and project. The file is either a
 * copy of the format spec at path or just a header. init must run before addPages so the page
 * receives the workbench and selection.
 */
package com.beldador.cbesb.ui.hl7.wizards;

import com.beldador.cbesb.common.i18n.Message;
import com.beldador.cbesb.common.mdl.IMDLDocument;
import com.beldador.cbesb.common.mdl.IMessageDefinition;
import com.beldador.cbesb.common.mdl.util.FormatDefUtil;
import com.beldador.cbesb.ui.baseformat.editor.common.FormatConstants;
import com.beldador.cbesb.ui.hl7.editor.Activator;
import com.beldador.cbesb.ui.hl7.editor.actions.HL7Analyze;
import com.beldador.cbesb.ui.hl7.editor.editors.HL7Editor;
import com.beldador.cbesb.ui.util.MsgUtil;
import com.beldador.cbesb.ui.util.ProjectUtil;
import com.beldador.cbesb.ui.variant.utils.FileChange;
import com.beldador.cbesb.ui.variant.wizards.VariantNewWizardMainPage;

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

public class VariantNewWizard extends Wizard implements INewWizard {
	private IStructuredSelection selection;
	private IWorkbench workbench;
	private VariantNewWizardMainPage mainPage;
	private String wizardTitle = "";
	private String pageTitle = "";
	private String pageDescription = "";

	public TreeItem clipboard = null;

	protected HL7Editor editor;
	protected String var_type = "hl7";
	protected boolean message = true;
	protected String path = "";
	protected boolean copy = true;

	/**
	 * message picks message versus segment creation; copy picks copying the spec at path versus
	 * writing only a header. wizardTitle is applied in init, page title and description in
	 * addPages.
	 */
	public VariantNewWizard(HL7Editor editor, String wizardTitle, String pageTitle, String pageDescription, String var_type, boolean message, boolean copy, String path) {
		this.editor = editor;
		this.pageTitle = pageTitle;
		this.pageDescription = pageDescription;
		this.wizardTitle = wizardTitle;
		this.var_type = var_type;
		this.copy = copy;
		this.message = message;
		this.path = path;
	}

	@Override
	public void addPages() {
		mainPage = new VariantNewWizardMainPage(workbench, selection, pageTitle, pageDescription);

		addPage(mainPage);
	}

	/**
	 * Implement for IWorkbenchWizard
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.workbench = workbench;
		this.selection = selection;

		setDefaultPageImageDescriptor(Activator.imageDescriptorFromPlugin(
				"com.beldador.cbesb.ui.hl7.editor", "icons/full/wizban/openMessageFormatView.gif"));
		setWindowTitle(wizardTitle);
	}

	/**
	 * Implement for wizard,when user click finish, do this method.
	 */
	@Override
	public boolean performFinish() {
		// Returning true closes the wizard whatever doFinish did; an error is shown in an error
		// dialog.
		try {
			doFinish();
		} catch (Exception ex) {
			MsgUtil.showError(ex);
		}
		return true;
	}

	/**creat new mdl file.
	 * 
	 * @throws CoreException
	 */
	private void doFinish() throws CoreException {

		// The page's name names the file in both branches; message true targets the messages
		// folder, false the segments folder.
		String file_name = mainPage.getFilename();
		if (message) {
			creatMDLFile(file_name);
		} else {
			creatMDLFileSeg(file_name);
		}
	}

	/** creat Message mdl file.
	 * 
	 * @param filename
	 */
	private void creatMDLFile(String filename) {
		//input mdl filename
		if (filename.equals("")) {
			// An empty name falls back to this default before the extension is stripped, so it
			// becomes "Muntitled".
			filename = "Muntitled.mdl";
		}
		//cut filename. delete ".mdl"
		if (filename.endsWith(".mdl") || filename.endsWith(".MDL")) {
			// Everything from the first dot on is removed, e.g. "ADT_A01.mdl" becomes "ADT_A01";
			// ".mdl" is added again when the path and tree label are built.
			filename = filename.substring(0, filename.indexOf("."));
		}
		filename.toLowerCase();

		HL7Analyze analyzeLeft = (HL7Analyze) editor.getAnalyze();
		String mes_path = analyzeLeft.getMes_path();
		String filepath = mes_path + File.separator + filename + ".mdl";

		//judge tree is exist same file name
		Vector vector_mes = analyzeLeft.getMes_mdl();
		// Names compare case-insensitively against the labels of existing message tree items, and
		// only the first match prompts.
		for (int i = 0; i < vector_mes.size(); i++) {
			if (!((TreeItem) vector_mes.get(i)).getText().equalsIgnoreCase(filename + ".mdl")) {
				continue;
			} else {
				MessageBox dlg = new MessageBox(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						SWT.ICON_QUESTION | SWT.YES | SWT.NO);
				dlg.setMessage(new Message(1810).getMessage());
				int open = dlg.open();
				switch (open) {
				// 		yes
				case SWT.YES:
					// Yes deletes the existing file so it is recreated below; No abandons the
					// whole creation; any other dialog result also leaves the loop and proceeds.
					HL7Analyze.deleteFile(filepath);
					break;
					// 		no
				case SWT.NO:
					return;
				}
				break;
			}
		}

		//add new message file into message branch
		analyzeLeft.addintoMes_mdl(filename);

		//creat new mdl file
		HL7Analyze.createFile(filepath);
		//if copy file, write a string else write file
		if (copy) {
			// In copy mode the spec at path is loaded and its first message definition renamed, so
			// the spec must define at least one message.
			IMDLDocument mdlDoc = FormatDefUtil.getMdlDocFromFormatSpecUI("hl7", path);
			IMessageDefinition[] md = mdlDoc.getAllMessageDefinitions();
			md[0].setName(filename);
			try {
				FileOutputStream fileOutputStream = new FileOutputStream(filepath);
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
			// Otherwise only a header is written; true marks a message file, where the segment
			// variant passes false.
			analyzeLeft.writeMDLHeader(filepath, filename, true);
		}
		// Once the file exists, the editor opens it, lays out the left panel, records the new base
		// file name and selects the last entry of the message list.
		editor.varMDLFile = true;
		// New mdl file open automatically.
		editor.executeOpenMDL(analyzeLeft.getNewItem());
		editor.getLeftPanel().layout();
		// message mdl file
		HL7Editor.currentMDLFile = FormatConstants.TYPE_VARIANT_MES;
		editor.setBasefilename(filename + ".mdl");
		//set selection
		Vector vec = editor.getAnalyze().getMes_mdl();
		int index = vec.size() - 1;
		editor.getLeftTree().setSelection((TreeItem) vec.get(index));
		editor.writeIntoTaggedList();
		// Marks the editor dirty and refreshes the project so the new file shows in the workspace.
		editor.editorModified(true);
		ProjectUtil.refreshProject(editor.getProjectName());

	}

	/** creat Segment mdl file.
	 * 
	 * @param filename
	 */
	public void creatMDLFileSeg(String filename) {
		// input mdl filename.
		if (filename.equals("")) {
			// Mirrors creatMDLFile against the segment folder and list; the empty-name default
			// here is "untitled", upper-cased below like any segment name.
			filename = "untitled.mdl";
		}

		if (filename.endsWith(".mdl") || filename.endsWith(".MDL")) {
			filename = filename.substring(0, filename.indexOf("."));
		}
		filename = filename.toUpperCase();

		HL7Analyze analyzeLeft = (HL7Analyze) editor.getAnalyze();
		String seg_path = analyzeLeft.getSeg_path();
		String filepath = seg_path + File.separator + filename + ".mdl";

		//judge parent tree is exist same file name
		Vector vector_seg = analyzeLeft.getSeg_mdl();
		for (int i = 0; i < vector_seg.size(); i++) {
			if (!((TreeItem) vector_seg.get(i)).getText().equalsIgnoreCase(filename + ".mdl")) {
				continue;
			} else {
				MessageBox dlg = new MessageBox(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						SWT.ICON_QUESTION | SWT.YES | SWT.NO);
				dlg.setMessage(new Message(1810).getMessage());
				int open = dlg.open();
				switch (open) {
				// 		yes
				case SWT.YES:
					HL7Analyze.deleteFile(filepath);
					break;
				// 		no
				case SWT.NO:
					return;
				}
				break;
			}
		}

		//add new segment file into segment branch
		analyzeLeft.addintoSeg_mdl(filename);

		//creat new mdl file
		HL7Analyze.createFile(filepath);
		//if copy file, write a string else write file
		if (copy) {
			// The segment copy loads through getMdlDocFromFormatSpec and builds the renamed
			// document with FileChange.copyChangeDoc instead of renaming a definition directly.
			IMDLDocument mdlDoc = FormatDefUtil.getMdlDocFromFormatSpec("hl7", path);
			IMDLDocument new_mdlDoc = FileChange.copyChangeDoc(mdlDoc, filename, "hl7");
			try {
				FileOutputStream fileOutputStream = new FileOutputStream(filepath);
				try {
					new_mdlDoc.serialize(fileOutputStream);
				} finally {
					fileOutputStream.close();
				}
			} catch (Exception ex) {
				MsgUtil.showError(ex);
				return;
			}
		} else {
			analyzeLeft.writeMDLHeader(filepath, filename, false);
		}
		editor.varMDLFile = true;
		// New mdl file open automatically.
		editor.executeOpenMDL(analyzeLeft.getNewItem());
		editor.getLeftPanel().layout();
		// segment mdl file
		HL7Editor.currentMDLFile = FormatConstants.TYPE_VARIANT_SEG;
		editor.setBasefilename(filename + ".mdl");
		//set selection
		Vector vec = editor.getAnalyze().getSeg_mdl();
		int index = vec.size() - 1;
		editor.getLeftTree().setSelection((TreeItem) vec.get(index));
		editor.writeIntoTaggedList();
		editor.editorModified(true);
		ProjectUtil.refreshProject(editor.getProjectName());

	}

	/**
	 * @param clipboard The clipboard to set.
	 */
	public void setClipboard(TreeItem clipboard) {
		this.clipboard = clipboard;
	}

	/**
	 * @return Returns the clipboard.
	 */
	public TreeItem getClipboard() {
		return clipboard;
	}

}
