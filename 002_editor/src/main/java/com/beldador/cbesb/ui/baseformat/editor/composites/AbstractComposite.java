/*
 * Base SWT composite for editor panels that act on a single tree item wrapper. A panel created
 * with a composite parent copies that parent's wrapper at construction. The nested key listener
 * lets any Text field push its edits by calling the wrapper's apply when Enter is released.
 */
package com.beldador.cbesb.ui.baseformat.editor.composites;

import com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.AbstractItemWrapper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;

abstract public class AbstractComposite extends Composite {

    protected AbstractItemWrapper wrapper;
    /**
     * Key name of keeping tooltip content in Attrbute Set of control layoutData
     */
    public static String TOOLTIP_KEY = "tooltip";

    /**
     * @param parent
     *            the parent
     * @param style
     *            the style
     */
    public AbstractComposite(Composite parent, int style,
            AbstractItemWrapper wrapper) {
        super(parent, style);
        this.wrapper = wrapper;
    }

    /**
     * Construct a Composite from a parent Composite
     * @param parent
     *            parent composite
     * @param style
     *            style
     */
    public AbstractComposite(AbstractComposite parent, int style) {
        super(parent, style);
        // The wrapper is copied only once, so a later setWrapper on the parent does not reach this
        // child unless the caller passes it on, as BaseTreeItemView does for its content.
        this.wrapper = parent.wrapper;        

    }

    /**
     * listener that applies the wrapper when Enter is released in a Text
     * 
     */
    protected class TextKeyListener extends KeyAdapter {

        public void keyReleased(KeyEvent e) {

            // SWT.CR is the carriage-return code SWT reports for the main Enter key. The keypad Enter
            // key sends a different code and does not trigger apply.
            if (e.keyCode == SWT.CR) {
                apply();
            }
        }
    }

    /**
     * @return
     * @see com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.AbstractItemWrapper
     */
    public AbstractItemWrapper getWrapper() {
        return wrapper;
    }

    /**
     * @param wrapper
     * @see com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.AbstractItemWrapper
     */
    public void setWrapper(AbstractItemWrapper wrapper) {
        this.wrapper = wrapper;
    }

    private void apply() {
        // The wrapper must be set before the user presses Enter, or this call throws
        // NullPointerException.
        wrapper.apply();
    }

}
