/*
 * Edits an import reference to another MDL document: a namespace field, a location field and a
 * Browse button that fills both from a chosen file. The browse handler loads the picked file
 * through FormatDefUtil and compares it with the document open in the editor. It rejects the
 * editor's own file and any file whose target namespace equals the current one. modelToControl and
 * controlToModel copy namespace and location between the fields and an IMDLDocReference.
 */
package com.beldador.cbesb.ui.baseformat.editor.composites;

import com.beldador.cbesb.common.i18n.I18N;
import com.beldador.cbesb.common.i18n.Message;
import com.beldador.cbesb.common.mdl.IMDLDocReference;
import com.beldador.cbesb.common.mdl.IMDLDocument;
import com.beldador.cbesb.common.mdl.impl.MDLDocReferenceImpl;
import com.beldador.cbesb.common.mdl.util.FormatDefUtil;
import com.beldador.cbesb.ui.util.MsgUtil;

import java.util.HashMap;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class ImportComposite extends AbstractComposite {

	private Text nameSpaceText;
	protected Text locationText;
	protected Button browseButton;
	protected BaseFormatEditor editor;

	public ImportComposite(AbstractComposite parent, int style, BaseFormatEditor formatEditor) {
		super(parent, style);
		GridLayout gridLayout = new GridLayout();
		setLayout(gridLayout);

		editor = formatEditor;

		Group importGroup = new Group(this, SWT.NONE);
		importGroup.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));

		GridLayout contentLGridLayout = new GridLayout();
		contentLGridLayout.numColumns = 3;
		importGroup.setLayout(contentLGridLayout);

		importGroup.setText(new Message(1356).getMessage());

		Label namespaceLabel = new Label(importGroup, SWT.NONE);
		namespaceLabel.setText(new Message(1302).getMessage());
		GridData gd_namespaceLabel = new GridData(SWT.FILL, SWT.CENTER, false, false);
		namespaceLabel.setLayoutData(gd_namespaceLabel);

		nameSpaceText = new Text(importGroup, SWT.BORDER);
		GridData gd_nameSpaceText = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		nameSpaceText.setLayoutData(gd_nameSpaceText);
		nameSpaceText.addKeyListener(new TextKeyListener());
		
		Label locationLabel = new Label(importGroup, SWT.NONE);
		locationLabel.setText(new Message(1335).getMessage());

		locationText = new Text(importGroup, SWT.BORDER);
		// Width hint of 420 pixels with the default height, so the field keeps a fixed width
		// instead of filling the row.
		GridData gd_locationText = new GridData(420, SWT.DEFAULT);
		locationText.setLayoutData(gd_locationText);
		locationText.addKeyListener(new TextKeyListener());

		browseButton = new Button(importGroup, SWT.NONE);
		browseButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		browseButton.setText(new Message(1336).getMessage());

		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				// The dialog is modal to the active workbench window's shell.
				FileDialog dlg = new FileDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.OPEN | SWT.APPLICATION_MODAL);

				dlg.setFilterNames(new String[] { " (*.mdl)", "All Files (*.*)" });

				dlg.setFilterExtensions(new String[] { "*.mdl" });

				// Seeds the dialog's starting location from the path of the file being edited.
				dlg.setFilterPath(editor.getCurrentFileName());

				String fileName = dlg.open();

				// Null means the dialog was cancelled; the fields keep their old values.
				if (fileName == null) {
					return;
				}
				
				// A document cannot import itself; both fields are left unchanged after the
				// warning.
				if (editor.getCurrentFileName().equals(fileName)) {
					MsgUtil.warningMsg(I18N.getString(1408));
					return;
				}

				IMDLDocument mdlDoc = FormatDefUtil.getMdlDocFromPath(fileName);

				String currentNameSpace = editor.getMDLDocument().getTargetNamespace();
				String nameSpace = mdlDoc.getTargetNamespace() == null ? "" : mdlDoc.getTargetNamespace();
				// An import must bring in a different namespace, so a file sharing the current
				// target namespace is refused. This is the opposite of the include check. No
				// target namespace counts as the empty one.
				if (nameSpace.equals(currentNameSpace == null ? "" : currentNameSpace)) {
					MsgUtil.warningMsg(I18N.getString(1358));
					return;
				}

				// Both fields are written only after every check passes, so a refused choice
				// leaves the previous values.
				nameSpaceText.setText(nameSpace);

				locationText.setText(fileName);

			}
		});

	}

	public void modelToControl(IMDLDocReference mdlDocReference) {
		// Null model values show as empty text because SWT Text rejects null.
		nameSpaceText.setText((mdlDocReference.getNamespace() == null) ? "" : mdlDocReference.getNamespace());
		locationText.setText((mdlDocReference.getDefLocation() == null) ? "" : mdlDocReference.getDefLocation());
	}

	public void controlToModel(IMDLDocReference mdlDocReference) {
		mdlDocReference.setDefLocation(locationText.getText());
		mdlDocReference.setNamespace(nameSpaceText.getText());
		// The reference type is written as 1 here and as 0 by the include composite, which is how
		// the two kinds of reference are told apart in the model.
		mdlDocReference.setType(MDLDocReferenceImpl.IMPORT);
	}

	/**
	 * Always returns true and leaves errorMap untouched.
	 */
	public boolean validate(IMDLDocReference mdlDocReference, HashMap<Control, Vector<String>> errorMap) {
		return true;
	}

}
