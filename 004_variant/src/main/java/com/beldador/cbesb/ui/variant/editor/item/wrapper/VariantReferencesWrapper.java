/*
 * Wraps a content element that refers to another element by qualified name. The tree label is the
 * ref's local part, and the icon is chosen from the min and max occurrence values. Editing goes
 * through a RefElementComposite, checked against a scratch copy before the real element is
 * written. The node can be copied, pasted before or after, deleted, and given group or segment
 * siblings, but it has no children. doCopyWrapper places the element, or a clone of it, under any
 * content-holding parent at a given index.
 */
package com.beldador.cbesb.ui.variant.editor.item.wrapper;

import com.beldador.cbesb.common.mdl.IContentElement;
import com.beldador.cbesb.common.mdl.impl.ContentElementImpl;
import com.beldador.cbesb.ui.baseformat.editor.Activator;
import com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.AbstractItemWrapper;
import com.beldador.cbesb.ui.util.resource.ESBResourceManager;
import com.beldador.cbesb.ui.variant.editor.editors.AbstractVariantComposite;
import com.beldador.cbesb.ui.variant.editor.editors.RefElementComposite;

import java.util.HashMap;

import org.eclipse.swt.widgets.Composite;

public class VariantReferencesWrapper extends AbstractVariantItemWrapper
{
    /**
     * The model element shown by this node; getAllRef in the message wrapper reads its ref from
     * here.
     */
    private IContentElement                 element;
    private AbstractVariantHasContentWrapper parentWrapper;

    public VariantReferencesWrapper(AbstractVariantHasContentWrapper parentItem, int style, int index, IContentElement element)
    {
        super(parentItem, style, index);
        this.element = element;
        initTreeItem();
    }

    public VariantReferencesWrapper(AbstractVariantHasContentWrapper parentItem, int style, IContentElement element)
    {
        super(parentItem, style);
        this.element = element;
        initTreeItem();
    }

    public void initTreeItem()
    {
        setTreeItemText();

        // Icon choice: min 0 and max 1 gives refelement_3; min 0 with any other max gives
        // refelement_2. Otherwise, max 1 gives refelement and anything else gives refelement_1.
        // For example, min 1 and max 5 gives refelement_1.
        if (element.getMinOccurs() == 0)
        {
            if (element.getMaxOccurs() == 1)
            {
                treeItem.setImage(ESBResourceManager.getPluginImage(Activator.getDefault(), "icons/refelement_3.ico"));
            }
            else
            {
                treeItem.setImage(ESBResourceManager.getPluginImage(Activator.getDefault(), "icons/refelement_2.ico"));
            }

        }
        else
        {
            if (element.getMaxOccurs() == 1)
            {
                treeItem.setImage(ESBResourceManager.getPluginImage(Activator.getDefault(), "icons/refelement.ico"));
            }
            else
            {
                treeItem.setImage(ESBResourceManager.getPluginImage(Activator.getDefault(), "icons/refelement_1.ico"));
            }
        }
    }

    @Override
    public String getName()
    {
        return "Ref";
    }

    @Override
    public void modelToControl()
    {
        ((RefElementComposite) getComposite()).modelToControl(element);
    }

    public boolean controlToModel(HashMap<String, String> errorMap)
    {
        boolean bChanged = false;
        ContentElementImpl tempElement = new ContentElementImpl();
        // The scratch element receives the mdlDocument field directly, which requires the real
        // element to be a ContentElementImpl.
        tempElement.mdlDocument = ((ContentElementImpl) element).mdlDocument;
        ((RefElementComposite) getComposite()).controlToModel(tempElement, errorMap);
        // The real element is written by a second composite pass only when the scratch differs.
        if (!element.equalsSimple(tempElement))
        {
            bChanged = true;
            ((RefElementComposite) getComposite()).controlToModel(element, errorMap);
        }
        return bChanged;
    }

    public void setTreeItemText()
    {
        // Falls back to "Element" when there is no element, no ref, or no local part.
        if (element != null && element.getRef() != null && element.getRef().getLocalPart() != null)
        {
            treeItem.setText(element.getRef().getLocalPart());
        }
        else
        {
            treeItem.setText("Element");
        }
    }

    @Override
    public AbstractVariantComposite createComposite(Composite parent, int style)
    {
        return new RefElementComposite(parent, style, this);
    }

    @Override
    public boolean enableCopy()
    {
        return true;
    }

    @Override
    public boolean enablePaste()
    {
        return false;
    }

    @Override
    public boolean enablePasteBeforeOrAfter()
    {
        return true;
    }

    @Override
    public boolean enableFieldChild()
    {
        return false;
    }

    @Override
    public boolean enableFieldSibling()
    {
        return false;
    }

    @Override
    public boolean enableGroupChild()
    {
        return false;
    }

    @Override
    public boolean enableGroupSibling()
    {
        return true;
    }

    @Override
    public boolean enableSegmentChild()
    {
        return false;
    }

    @Override
    public boolean enableSegmentSibling()
    {
        return true;
    }

    @Override
    public boolean enableDelete()
    {
        return true;
    }

    public AbstractItemWrapper doCopyWrapper(AbstractItemWrapper parentItem, int style, int index, boolean bCopy)
    {
        // Returns null and inserts nothing when the target cannot hold content.
        if (!(parentItem instanceof AbstractVariantHasContentWrapper))
            return null;

        AbstractVariantHasContentWrapper hasContentWrapper = (AbstractVariantHasContentWrapper) parentItem;

        IContentElement newContentElement = element;

        // With bCopy false the same element object is re-homed. With bCopy true a clone is used,
        // and no rename is needed because the label comes from the ref.
        if (bCopy)
        {
            newContentElement = element.clone();
        }

        VariantReferencesWrapper wrapper = new VariantReferencesWrapper(hasContentWrapper, style, index, newContentElement);

        // The model is inserted at the same index as the new tree item so that the two orders stay
        // aligned.
        wrapper.parentWrapper.insertChildModelAtIndex(wrapper.element, index);

        return wrapper;
    }

    public AbstractVariantHasContentWrapper getParentWrapper()
    {
        return parentWrapper;
    }

    public IContentElement getElement()
    {
        return element;
    }

    public void setElement(IContentElement element)
    {
        this.element = element;
    }

    public void removeChildModel(AbstractItemWrapper o)
    {
        // None
    }

    @Override
    public void doSave()
    {
    }

    public void setParentWrapper(AbstractItemWrapper parentWrapper)
    {
        // Throws ClassCastException for a parent that cannot hold content.
        this.parentWrapper = (AbstractVariantHasContentWrapper) parentWrapper;

    }

    public HashMap<String, String> doValidateModel()
    {
        HashMap<String, String> errorMap = new HashMap<String, String>();
        // Always returns an empty map, so validation never reports errors for this node.
        return errorMap;
    }
}
