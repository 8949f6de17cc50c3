/*
 * Panel shown for a selected tree item. The wrapper builds a content form inside this composite
 * spanning both columns, and two buttons below it call the wrapper's apply and reset. The buttons
 * read the wrapper field when clicked, and setWrapper also hands a new wrapper to the content, so
 * the buttons and the content act on the same wrapper.
 */
package com.beldador.cbesb.ui.baseformat.editor.composites;

import com.beldador.cbesb.common.i18n.I18N;
import com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.AbstractItemWrapper;
import com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.AbstractMdlItemWrapper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * <B>Purpose:</B>BaseTreeItemView <br>
 * The view is composed of a content composite (created by the wrapper) and two command buttons:
 * apply and reset.<br>
 */

public class BaseTreeItemView extends AbstractComposite {

    private AbstractComposite content;

    /**
     * @param parent
     *            the parent
     * @param style
     *            the style
     */

    public BaseTreeItemView(Composite parent, int style,
            AbstractMdlItemWrapper itemWrapper) {
        // The wrapper field is set before createContent, so content built with the
        // composite-parent constructor can copy it.
        super(parent, style, itemWrapper);

        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        gridLayout.marginWidth = 0;
        setLayout(gridLayout);

        // The content's layout is then replaced with a zero-margin grid layout.
        content = itemWrapper.createContent(this, SWT.NONE);
        // The content spans both columns and grabs all spare space, so the buttons sit on one row
        // beneath it.
        content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        GridLayout compLayout = new GridLayout();
        compLayout.marginWidth = 0;
        content.setLayout(compLayout);

        final Button applyButton = new Button(this, SWT.NONE);
        applyButton.setText(I18N.getString(1300));
        applyButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
                false));

        applyButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                // The wrapper field is read at click time, so a later setWrapper takes effect
                // here.
                wrapper.apply();
            }
        });

        Button resetButton = new Button(this, SWT.NONE);

        resetButton.setLayoutData(new GridData());

        resetButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                wrapper.reset();
            }
        });

        resetButton.setText(I18N.getString(1301));

    }

    /**
     * @return
     */
    public AbstractComposite getContent() {
        return content;
    }
    

    public void setWrapper(AbstractItemWrapper wrapper) {
        // This keeps the content's wrapper in step. Without it, Enter in the content's fields
        // would still apply the old wrapper.
        super.setWrapper(wrapper);
        getContent().setWrapper(wrapper);
    }

}
