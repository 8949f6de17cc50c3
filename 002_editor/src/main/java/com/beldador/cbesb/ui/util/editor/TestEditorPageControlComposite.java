/*
 * Paging row of a test editor: Prev, Next, a page number with Go to, and the "Page n of m"
 * label. It is placed below the data file label of a FormLayout parent. The buttons call the
 * three hooks, which the editor implements to show the record of the new page.
 */
package com.beldador.cbesb.ui.util.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public abstract class TestEditorPageControlComposite {

	protected Text textGoTo;
	protected Label labelCurrentPage;
	private Button buttonPrev;
	private Button buttonNext;
	private Button buttonGoTo;
	private Composite newCom;

	protected abstract void buttonPrevListener();

	protected abstract void buttonNextListener();

	protected abstract void buttonGoToListener();

	public void createPageControlComposite(Composite parent, Label dataFileLabel) {
		newCom = new Composite(parent, SWT.NONE);
		newCom.setLayout(new GridLayout(5, false));
		FormData formData = new FormData();
		formData.top = new FormAttachment(dataFileLabel, 5);
		formData.left = new FormAttachment(0, 5);
		formData.right = new FormAttachment(100, -5);
		newCom.setLayoutData(formData);

		SelectionAdapter listener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (e.widget == buttonPrev)
					buttonPrevListener();
				else if (e.widget == buttonNext)
					buttonNextListener();
				else
					buttonGoToListener();
			}
		};
		buttonPrev = new Button(newCom, SWT.PUSH);
		buttonPrev.setText("Prev");
		buttonPrev.addSelectionListener(listener);
		buttonNext = new Button(newCom, SWT.PUSH);
		buttonNext.setText("Next");
		buttonNext.addSelectionListener(listener);
		textGoTo = new Text(newCom, SWT.BORDER);
		GridData gridData = new GridData();
		gridData.widthHint = 40;
		textGoTo.setLayoutData(gridData);
		buttonGoTo = new Button(newCom, SWT.PUSH);
		buttonGoTo.setText("Go to");
		buttonGoTo.addSelectionListener(listener);
		labelCurrentPage = new Label(newCom, SWT.NONE);
		labelCurrentPage.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	}

	/**
	 * Empties the page text and label, for a run whose records are not paged yet.
	 */
	public void clearPage() {
		textGoTo.setText("");
		labelCurrentPage.setText("");
	}

	public Button getButtonPrev() {
		return buttonPrev;
	}

	public Button getButtonNext() {
		return buttonNext;
	}

	public Button getButtonGoTo() {
		return buttonGoTo;
	}

	public Text getTextGoTo() {
		return textGoTo;
	}

	public Label getLabelCurrentPage() {
		return labelCurrentPage;
	}

	public Composite getNewCom() {
		return newCom;
	}
}
