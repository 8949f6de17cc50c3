/*
 * Edits an include reference: a single location field and a Browse button that fills it from a
 * chosen MDL file. The browse handler accepts a file only if it is not the file being edited and
 * it shares that file's target namespace, so an include always stays within the current namespace.
 * modelToControl and controlToModel move the location between the field and an IMDLDocReference;
 * no namespace is written for this kind.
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

public class IncludeComposite extends AbstractComposite {
	protected Text locationText;
	protected Button browseButton;
	protected BaseFormatEditor editor;

	public IncludeComposite(AbstractComposite parent, int style,
			BaseFormatEditor formatEditor) {
		super(parent, style);
		GridLayout gridLayout = new GridLayout();
		setLayout(gridLayout);

		editor = formatEditor;

		Group includeGroup = new Group(this, SWT.NONE);
		GridLayout contentLGridLayout = new GridLayout();
		contentLGridLayout.numColumns = 3;
		includeGroup.setLayout(contentLGridLayout);
		includeGroup.setText(I18N.getString(1355));
		GridData gd_includeGroup = new GridData(SWT.FILL, SWT.CENTER, true,
				false);
		// Fixed height hint of 80 pixels; the width follows the horizontal fill.
		gd_includeGroup.heightHint = 80;
		includeGroup.setLayoutData(gd_includeGroup);

		Label locationLabel = new Label(includeGroup, SWT.NONE);
		locationLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
				false));
		locationLabel.setText(I18N.getString(1335));

		locationText = new Text(includeGroup, SWT.BORDER);
		GridData gd_locationText = new GridData(SWT.FILL, SWT.CENTER, true,
				false);
		locationText.setLayoutData(gd_locationText);
		locationText.addKeyListener(new TextKeyListener());

		browseButton = new Button(includeGroup, SWT.NONE);
		browseButton.setText(new Message(1336).getMessage());

		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				FileDialog dlg = new FileDialog(PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getShell(), SWT.OPEN
						| SWT.APPLICATION_MODAL);

				dlg.setFilterNames(new String[] { " (*.mdl)", "All Files (*.*)" });

				dlg.setFilterExtensions(new String[] { "*.mdl" });

				// Starts the dialog from the edited file's path.
				dlg.setFilterPath(editor.getCurrentFileName());

				String fileName = dlg.open();

				// Cancelling the dialog returns null and changes nothing.
				if (fileName == null) {
					return;
				}
				
				// Choosing the document itself is refused with a warning.
				if (editor.getCurrentFileName().equals(fileName)) {
					MsgUtil.warningMsg(I18N.getString(1406));
					return;
				}
				
				IMDLDocument mdlDoc = FormatDefUtil.getMdlDocFromPath(fileName);

				String currentNameSpace = editor.getMDLDocument().getTargetNamespace();
				String nameSpace = mdlDoc.getTargetNamespace() == null ? "" : mdlDoc.getTargetNamespace();
				// Unlike an import, an include must share the current target namespace, so a file
				// with a different one is refused. No target namespace counts as the empty one.
				if (!nameSpace.equals(currentNameSpace == null ? "" : currentNameSpace)) {
					MsgUtil.warningMsg(I18N.getString(1357));
					return;
				}

				// Only a file that passed both checks reaches the field.
				locationText.setText(fileName);

			}
		});

	}

	public void modelToControl(IMDLDocReference mdlDocReference) {
		// A null location shows as empty text, since SWT Text rejects null.
		locationText.setText((mdlDocReference.getDefLocation() == null) ? ""
				: mdlDocReference.getDefLocation());
	}

	public void controlToModel(IMDLDocReference mdlDocReference) {
		mdlDocReference.setDefLocation(locationText.getText());
		// Type 0 marks this reference as an include, against 1 written by the import composite.
		// The namespace is left as it was.
		mdlDocReference.setType(MDLDocReferenceImpl.INCLUDE);
	}

	/**
	 * Always returns true without touching errorMap.
	 */
	public boolean validate(IMDLDocReference mdlDocReference,
			HashMap<Control, Vector<String>> errorMap) {
		return true;
	}

}
