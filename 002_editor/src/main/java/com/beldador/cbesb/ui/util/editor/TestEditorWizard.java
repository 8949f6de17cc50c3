/*
 * One-page wizard that asks a test editor's user for the data file (typed or browsed, starting in
 * the editor's project), how to read its records (the whole file as one record, "EOF", or one
 * record per line) and whether to validate the occurrences while parsing. Finish stays disabled
 * until the path is a file. The choices are kept when the wizard finishes, for reading
 * after the dialog has closed.
 */
package com.beldador.cbesb.ui.util.editor;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class TestEditorWizard extends Wizard {

	private BaseTestEditor editor;
	private String filePath;
	private String readStyle = BaseTestEditor.READ_EOF;
	private boolean sourceValidation;
	private DataFilePage page;

	/**
	 * @param filePath the data file shown first, or null
	 * @param sourceValidation whether validation starts checked
	 */
	public TestEditorWizard(BaseTestEditor editor, String pageName, String filePath, boolean sourceValidation) {
		this.editor = editor;
		this.filePath = filePath;
		this.sourceValidation = sourceValidation;
		page = new DataFilePage(pageName);
		setWindowTitle("Format Test");
	}

	@Override
	public void addPages() {
		addPage(page);
	}

	@Override
	public boolean performFinish() {
		filePath = page.textFile.getText().trim();
		readStyle = page.buttonEOF.getSelection() ? BaseTestEditor.READ_EOF : BaseTestEditor.READ_LINE;
		sourceValidation = page.buttonValidation.getSelection();
		return true;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getReadStyle() {
		return readStyle;
	}

	public boolean isSourceValidation() {
		return sourceValidation;
	}

	private class DataFilePage extends WizardPage {
		Text textFile;
		Button buttonEOF;
		Button buttonValidation;

		DataFilePage(String pageName) {
			super(pageName);
			setTitle("Test Data");
			setDescription("Choose the data file to parse and how to read its records.");
			setPageComplete(false);
		}

		public void createControl(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayout(new GridLayout(3, false));
			new Label(composite, SWT.NONE).setText("Data file:");
			textFile = new Text(composite, SWT.BORDER);
			textFile.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			textFile.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					checkFile();
				}
			});
			Button buttonBrowse = new Button(composite, SWT.PUSH);
			buttonBrowse.setText("Browse...");
			buttonBrowse.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
					IPath location = editor.getCurrentProject().getLocation();
					if (location != null)
						dialog.setFilterPath(location.toOSString());
					String path = dialog.open();
					if (path != null)
						textFile.setText(path);
				}
			});

			buttonEOF = new Button(composite, SWT.RADIO);
			buttonEOF.setText("Whole file is one record (EOF)");
			buttonEOF.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
			buttonEOF.setSelection(true);
			Button buttonLine = new Button(composite, SWT.RADIO);
			buttonLine.setText("One record per line");
			buttonLine.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
			buttonValidation = new Button(composite, SWT.CHECK);
			buttonValidation.setText("Validate minimum and maximum occurrences");
			buttonValidation.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
			buttonValidation.setSelection(sourceValidation);

			textFile.setText(filePath == null ? "" : filePath);
			setControl(composite);
		}

		private void checkFile() {
			setPageComplete(new File(textFile.getText().trim()).isFile());
		}
	}
}
