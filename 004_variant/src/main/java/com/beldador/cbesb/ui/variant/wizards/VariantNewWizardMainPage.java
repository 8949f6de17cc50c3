/*
 * Single wizard page that asks for the name of the new message or segment. createControl builds a
 * two-column row holding a label and a text field. Every edit of the text re-runs validation,
 * which stores the text in filename, sets page completion and may show a warning dialog. The
 * wizard reads the result through getFilename when it finishes.
 */
package com.beldador.cbesb.ui.variant.wizards;

import com.beldador.cbesb.common.i18n.Message;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * The "New" wizard page allows setting the Name for the new file.
 */

public class VariantNewWizardMainPage extends WizardPage {

	private Text nameText;

	private ISelection selection;

	private IWorkbench workbench;

	protected String filename = "";

	/**
	 * Constructor for Wizard Page.
	 */
	public VariantNewWizardMainPage(IWorkbench workbench,
			ISelection selection, String title, String description) {
		super("MainPage");
		this.selection = selection;
		this.workbench = workbench;
		setTitle(title);
		setDescription(description);
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NULL);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.marginTop = 10;
		gridLayout.verticalSpacing = 10;
		composite.setLayout(gridLayout);
		initialize();
		setControl(composite);

		// Name : ***
		// It prompts the user to input a file name.
		Label nameLabel = new Label(composite, SWT.NULL);
		nameLabel.setText("Name");

		nameText = new Text(composite, SWT.BORDER);
		nameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Runs on every edit, so an invalid name shows a warning dialog on each keystroke
				// until it becomes valid.
				isNameValid();
			}
		});

		// The text is empty right after creation, so filename stays "" until the first edit. The
		// page starts complete, so pressing Finish without typing makes the wizard use its default
		// name.
		filename = nameText.getText();
		nameText.setLayoutData(new GridData(GridData.FILL,
				GridData.CENTER, true, false));
	}

	/**
	 * Tests if the current workbench selection is a suitable placeholder to
	 * copy the new message/segment to.
	 */

	private void initialize() {
		if (selection != null && !selection.isEmpty()
				&& selection instanceof IStructuredSelection) {
			IStructuredSelection ssel = (IStructuredSelection) selection;
			if (ssel.size() > 1) {
				return;
			}
			Object selected = ssel.getFirstElement();
			if (selected instanceof IResource) {
				IContainer container;
				if (selected instanceof IContainer) {
					container = (IContainer) selected;
				} else {
					container = ((IResource) selected).getParent();
				}
			}
		}
	}

	/**
	 * The file name should not be null and valid.
	 */

	private void isNameValid() {
		filename = nameText.getText();
		// Empty text is reported on the page itself. Other rejections come from validateName's own
		// dialog and only mark the page incomplete.
		if (filename.equals("")) {
			setPageComplete(false);
			setErrorMessage("Name is required.");
			return;
		} else if (!validateName(filename)) {
			setPageComplete(false);
			return;
		}
		setPageComplete(true);
		setErrorMessage(null);
	}

	/*
	 * pop up the message dialog
	 */
	public static void messageBox(String text, String message) {
		// Modal warning on the active window's shell; it blocks until OK is pressed.
		MessageBox msg = new MessageBox(PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getShell(), SWT.OK
				| SWT.ICON_WARNING);
		msg.setText(text);
		msg.setMessage(message);
		msg.open();
	}

	/**
	 * Validate the message/segment name by the rules : 
	 * 1. Name starts with a letter or the underscore character
	 * 2. Contains only letters, digits and underscores
	 * 3. Never starts with "xml".
	 */
	public boolean validateName(String name) {
		// The checks run in order and stop at the first failure, each with its own warning: "_a1"
		// passes, "1ab" fails the start check, "a-b" fails the character check, and "Xml2" fails
		// the final prefix check, which ignores case.
		Pattern pattern = Pattern.compile("([_]|([a-z]|[A-Z])).*");
		Matcher matcher = pattern.matcher(name);
		if (matcher.matches()) {
			Pattern pattern2 = Pattern.compile("([a-zA-Z0-9]|[_])+");
			Matcher matcher2 = pattern2.matcher(name);
			if (matcher2.matches()) {
				Pattern pattern1 = Pattern.compile("[xX][mM][lL].*");
				Matcher matcher1 = pattern1.matcher(name);
				if (matcher1.matches()) {
					messageBox(new Message(1349).getMessage(), new Message(1281)
							.getMessage());
					return false;
				}
				return true;
			} else {
				messageBox(new Message(1349).getMessage(), new Message(1282)
						.getMessage());
				return false;
			}
		}
		messageBox(new Message(1349).getMessage(), new Message(1283)
				.getMessage());
		return false;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

}
