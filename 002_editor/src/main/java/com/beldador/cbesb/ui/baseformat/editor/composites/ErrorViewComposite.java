/*
 * Lists validation messages in a single-column red table and lets the user jump to the control a
 * message refers to. setErrorList adds one row per error map entry and stores the entry's key as
 * the row's data. Selecting a row resolves that key through the editor's current tree item wrapper
 * and focuses the control it returns.
 */
package com.beldador.cbesb.ui.baseformat.editor.composites;

import com.beldador.cbesb.common.i18n.I18N;
import com.beldador.cbesb.ui.util.resource.SWTResourceManager;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ErrorViewComposite extends Composite {
	private Table table;
	private BaseFormatEditor editor = null;

	public ErrorViewComposite(Composite parent, int style,
			BaseFormatEditor formatEditor) {
		super(parent, style);
		setLayout(new GridLayout());

		editor = formatEditor;
		table = new Table(this, SWT.BORDER);
		table.setLayout(new GridLayout());
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		table.setForeground(SWTResourceManager.getColor(255, 0, 0));

		// selecting an error focuses the control it refers to
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TableItem[] selItems = table.getSelection();
				if (selItems.length > 0) {
					TableItem selItem = selItems[0];
					Object data = selItem.getData();
					// Rows holding a Control are focused directly. Rows holding a name, as
					// setErrorList creates, are looked up on every selection, so the control of
					// the item shown at that moment is used, and a null result does nothing.
					if (data != null && data instanceof Control) {
						Control control = (Control) data;
						control.setFocus();
					} else if (data != null && data instanceof String) {
						String name = (String) data;
						Control control = editor.getCurrentTreeItemView()
								.getWrapper().getControl(name);
						if (control != null)
							control.setFocus();
					}
				}
			}
		});

		TableColumn newColumnTableColumn = new TableColumn(table, SWT.NONE);
		newColumnTableColumn.setWidth(484);
		newColumnTableColumn.setText(I18N.getString(3494));
	}

	public void setErrorList(HashMap<String, String> errorMap) {
		// All rows are dropped first, so a null map just leaves the table empty.
		table.clearAll();
		table.removeAll();

		if (errorMap == null) {
			return;
		}
		// Rows follow the HashMap's iteration order, which need not match the order in which
		// errors were added.
		for (Iterator it = errorMap.keySet().iterator(); it.hasNext();) {
			String name = (String) it.next();
			TableItem item = new TableItem(table, SWT.NONE);
			item.setData(name);
			item.setText(errorMap.get(name));
		}
		table.layout();
	}
}
