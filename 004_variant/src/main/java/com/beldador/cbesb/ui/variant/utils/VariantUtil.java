/*
 * Helpers for the variant editor: recognizing segment definitions and launching a test run.
 * openTestEditor checks the editor's ESB name and opens the current file in the VariantTestEditor.
 * It then calls openWizard, which reads that test editor back as the active editor, so the test
 * editor must already be open and active. handleEsbName reshapes the ESB name for the test editor,
 * and openWizard collects the data file and read style, runs the test and sets up the paging
 * controls.
 */
package com.beldador.cbesb.ui.variant.utils;

import com.beldador.cbesb.common.i18n.I18N;
import com.beldador.cbesb.common.mdl.IElementDefinition;
import com.beldador.cbesb.common.mdl.IVariableFormatDefinition;
import com.beldador.cbesb.ui.util.MsgUtil;
import com.beldador.cbesb.ui.util.editor.TestEditorWizard;
import com.beldador.cbesb.ui.variant.editor.editors.VariantEditor;
import com.beldador.cbesb.ui.variant.test.VariantTestEditor;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.ide.ResourceUtil;

public class VariantUtil {

	public VariantUtil() {

	}

	/**
	 * Judge whether the element is segment or field(element).
	 */
	public static boolean isSegmentElement(IElementDefinition elementDef) {
		// A definition counts as a segment when its format is variable and either its delimiter is
		// "*" or its delimiter reference's local name is "FieldSeparator"; other formats are never
		// segments.
		if (elementDef.getFormatDefinition() != null
				&& elementDef.getFormatDefinition() instanceof IVariableFormatDefinition) {
			IVariableFormatDefinition varFormat = (IVariableFormatDefinition) elementDef
					.getFormatDefinition();
			if (varFormat.getDelimiter().equals("*")) {
				return true;
			} else if ("FieldSeparator".equals(varFormat.getDelimiterRef()
					.getLocalPart().toString())) {
				return true;
			}
		}
		return false;
	}

	public static void openTestEditor(VariantEditor editor) {
		IWorkbenchWindow dwindow = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		ResourceUtil.getFile(editor.getEditorInput());
		IWorkbenchPage page = dwindow.getActivePage();
		// Nothing opens when the name is null or ends in "/segment"; each case only shows its own
		// warning and returns.
		if (editor.getEsbFileName() == null) {
			MsgUtil.warningMsg(I18N.getString(1834));
			return;
		}

		if (editor.getEsbFileName().endsWith("/segment")) {
			MsgUtil.warningMsg(I18N.getString(1835));
			return;
		}

		IFile inputFile = editor.getCurrentProject().getFile(
				editor.getCurrentFileName());
		// Keeps the base name before the first dot, so "orders.variant" gives "orders";
		// handleEsbName splices it into the ESB name.
		String varName = inputFile.getName().substring(0,
				inputFile.getName().indexOf("."));

		String pluginName = "com.beldador.cbesb.ui.variant.test.VariantTestEditor";
		try {
			// Opened with activate set to true, so openWizard finds this editor as the active one.
			IDE.openEditor(page, inputFile, pluginName, true);
			openWizard(handleEsbName(editor.getEsbFileName(), varName), editor
					.getFormatType());
		} catch (PartInitException e) {
			MsgUtil.showError(e);
		}

	}
	
	private static String handleEsbName(String esbName, String varName) {
		// Names without "::" are passed through unchanged.
		if(esbName.indexOf("::") == -1){
			return esbName;
		}
		String[] array = esbName.split("::");
		// With two parts ending in "/message", only that suffix is dropped: "P::V/N/850/message"
		// gives "P::V/N/850".
		if (array.length < 3 && array[1].endsWith("/message")) {
			return esbName.substring(0, esbName.lastIndexOf("/message"));
		}
		// With three parts, varName goes between the slashes of "//" in the third part, and the
		// middle part is dropped. Example: "P::R::V//850/message" with varName "x" gives pos 1,
		// variantPath "V/x/850" and the result "P::V/x/850".
		int pos = array[2].indexOf("//");
		String variantPath = array[2].substring(0, pos + 1) + varName
				+ array[2].substring(pos + 1);
		if (variantPath.endsWith("/message")) {
			variantPath = variantPath.substring(0, variantPath.lastIndexOf("/message"));
		}
		return array[0] + "::" + variantPath;
	}

	public static void openWizard(String esbFileName, String formatType) {
		TestEditorWizard test = new TestEditorWizard(
				(VariantTestEditor) PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getActivePage()
						.getActiveEditor(),
				"Format Test Editor Wizard Page", null, false);
		WizardDialog wizard = new WizardDialog(PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getShell(), test);
		VariantTestEditor formatTestEditor = (VariantTestEditor) PlatformUI
				.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.getActiveEditor();

		formatTestEditor.setEsbFileName(esbFileName);
		formatTestEditor.setFormatType(formatType);

		// A cancelled wizard leaves the test editor open with no data loaded, but it knows the
		// message, so its Choose Data can test a file later.
		if (wizard.open() == WizardDialog.CANCEL) {
			return;
		}
		String filePath = test.getFilePath();
		String readStyle = test.getReadStyle();

		formatTestEditor.setNeedValidation(test.isSourceValidation());

		File file = new File(filePath);
		// A failed test run is reported and leaves the paging controls and the data file label as
		// they were.
		try {
			formatTestEditor.TestMDLFile(filePath, readStyle);
		} catch (Exception e) {
			e.printStackTrace();
			MsgUtil.showError(e);
			return;
		}

		// The EOF read style disables all paging controls. Any other style enables them and starts
		// at page 1, so 5 test records give "Page 1 of 5".
		if (readStyle.equals("EOF")) {
			formatTestEditor.getComposite().getButtonGoTo().setEnabled(false);
			formatTestEditor.getComposite().getButtonNext().setEnabled(false);
			formatTestEditor.getComposite().getButtonPrev().setEnabled(false);
			formatTestEditor.getComposite().getTextGoTo().setEnabled(false);
			formatTestEditor.getComposite().getLabelCurrentPage().setEnabled(
					false);
		} else {
			formatTestEditor.getComposite().getButtonGoTo().setEnabled(true);
			formatTestEditor.getComposite().getButtonNext().setEnabled(true);
			formatTestEditor.getComposite().getButtonPrev().setEnabled(true);
			formatTestEditor.getComposite().getTextGoTo().setEnabled(true);
			formatTestEditor.getComposite().getLabelCurrentPage().setEnabled(
					true);
			formatTestEditor.getComposite().getTextGoTo().setText("1");
			formatTestEditor.getComposite().getLabelCurrentPage().setText(
					"Page 1 of " + formatTestEditor.getTestData().size());
		}

		// Only the last name segment of the file path is shown.
		formatTestEditor.getCurrentDataFile().setText(
				"Data file:" + file.getName());
	}
}
