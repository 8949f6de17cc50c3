/*
 * Wraps a top-level element definition as a node in the variant editor tree. The node is labelled
 * from the definition's name, is edited through an ElementComposite, and passes child insertion
 * and removal on to the definition. doCopyWrapper moves or clones the definition under a new
 * parent. Under a VariantDefinitionWrapper it becomes another global element; under any other
 * content-holding wrapper it is wrapped as a content element. In both cases the model node is
 * inserted at the same index as the new tree item. Editing, validation and save are empty here and
 * are filled in by subclasses such as the message and segment wrappers.
 */
package com.beldador.cbesb.ui.variant.editor.item.wrapper;

import com.beldador.cbesb.common.mdl.IContentElement;
import com.beldador.cbesb.common.mdl.IContentNode;
import com.beldador.cbesb.common.mdl.IElementDefinition;
import com.beldador.cbesb.common.mdl.IFixedFormatDefinition;
import com.beldador.cbesb.common.mdl.IFormatDefinition;
import com.beldador.cbesb.common.mdl.impl.ContentElementImpl;
import com.beldador.cbesb.common.mdl.impl.FixedChildAttributesImpl;
import com.beldador.cbesb.common.mdl.impl.VariableChildAttributesImpl;
import com.beldador.cbesb.ui.baseformat.editor.Activator;
import com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.AbstractItemWrapper;
import com.beldador.cbesb.ui.util.resource.ESBResourceManager;
import com.beldador.cbesb.ui.variant.editor.editors.AbstractVariantComposite;
import com.beldador.cbesb.ui.variant.editor.editors.ElementComposite;

import java.util.HashMap;

import org.eclipse.swt.widgets.Composite;

public class VariantGloableElementWrapper extends AbstractVariantHasContentWrapper
{
    /**
     * The model node shown by this tree item; every child operation of this wrapper reads or
     * changes it.
     */
    protected IElementDefinition      elementDefinition;
    /**
     * Assigned only through setParentWrapper, whose cast limits it to a VariantDefinitionWrapper.
     */
    protected VariantDefinitionWrapper parentWrapper;

    public VariantGloableElementWrapper(VariantDefinitionWrapper parentItem, int style, IElementDefinition element)
    {
        super(parentItem, style);
        // The definition is stored before initTreeItem runs because the label is read from it;
        // subclasses overriding initTreeItem rely on the same order.
        this.elementDefinition = element;
        initTreeItem();
    }

    /**
     * Same as the other constructor, but the index is passed to the superclass to place the tree
     * item at that position.
     */
    public VariantGloableElementWrapper(VariantDefinitionWrapper parentItem, int style, int index,
            IElementDefinition element)
    {
        super(parentItem, style, index);
        this.elementDefinition = element;
        initTreeItem();
    }

    public IElementDefinition getElementDefinition()
    {
        return elementDefinition;
    }

    public void setElementDefinition(IElementDefinition element)
    {
        this.elementDefinition = element;
    }

    public String getName()
    {
        return "GloableElement";
    }

    public void initTreeItem()
    {
        setTreeItemText();
        treeItem.setImage(ESBResourceManager.getPluginImage(Activator.getDefault(), "icons/element.ico"));
    }

    public void modelToControl()
    {
    }

    public boolean controlToModel(HashMap<String, String> errorMap)
    {
        // Always reports no change; this class holds no editable values of its own.
        boolean bChanged = false;
        return bChanged;
    }

    public void setTreeItemText()
    {
        // Falls back to the label "Element" when there is no definition or it has no name.
        if (elementDefinition != null && elementDefinition.getName() != null)
        {
            treeItem.setText(elementDefinition.getName());
        }
        else
        {
            treeItem.setText("Element");
        }
    }

    public AbstractVariantComposite createComposite(Composite parent, int style)
    {
        return new ElementComposite(parent, style, this);
    }

    public HashMap<String, String> doValidateModel()
    {
        HashMap<String, String> errorMap = new HashMap<String, String>();
        return errorMap;
    }

    public boolean enableCopy()
    {
        return false;
    }

    public boolean enablePaste()
    {
        return true;
    }

    public boolean enablePasteBeforeOrAfter()
    {
        return false;
    }

    public boolean enableFieldChild()
    {
        return true;
    }

    public boolean enableFieldSibling()
    {
        return false;
    }

    public boolean enableGroupChild()
    {
        return false;
    }

    public boolean enableGroupSibling()
    {
        return false;
    }

    public boolean enableSegmentChild()
    {
        return false;
    }

    public boolean enableSegmentSibling()
    {
        return false;
    }

    public boolean enableDelete()
    {
        return false;
    }

    /**
     * Always appends at the end through appendChild, unlike insertChildModelAtIndex, which uses
     * the Ext methods.
     */
    void appendChildModel(IContentNode child)
    {
        elementDefinition.appendChild(child);
    }

    /**
     * With bCopy false the same definition object is re-homed (a move). With bCopy true a renamed
     * clone is used. Returns null and inserts nothing when the parent is of any other type.
     */
    public AbstractItemWrapper doCopyWrapper(AbstractItemWrapper parentItem, int style, int index, boolean bCopy)
    {
        IElementDefinition newElement = elementDefinition;

        if (bCopy)
        {
            // The clone is renamed through getUniqueName against the target parent before it is
            // wrapped.
            newElement = elementDefinition.clone();
            String originalName = newElement.getName();
            newElement.setName(getUniqueName(parentItem, originalName));
        }
        if (parentItem instanceof VariantDefinitionWrapper)
        {

            VariantGloableElementWrapper wrapper = new VariantGloableElementWrapper((VariantDefinitionWrapper) parentItem, style, index,
                    newElement);

            // Inserting the model at the same index as the tree item keeps tree order and model
            // order in step.
            wrapper.parentWrapper.insertChildModelAtIndex(wrapper.elementDefinition, index);

            return wrapper;
        }
        else if (parentItem instanceof AbstractVariantHasContentWrapper)
        {
            // A global definition cannot sit directly in a content parent, so it is wrapped in a
            // content element first.
            IContentElement contentElement = changeToContentElement((AbstractVariantHasContentWrapper) parentItem,
                    newElement);

            VariantContentElementWrapper wrapper = new VariantContentElementWrapper((AbstractVariantHasContentWrapper) parentItem, style,
                    index, contentElement);

            wrapper.getParentWrapper().insertChildModelAtIndex(contentElement, index);
            return wrapper;
        }

        return null;

    }

    @Override
    public void insertChildModelAtIndex(IContentNode child, int index)
    {
        // A negative index means append. For example, -1 goes to appendChildExt, while 0 inserts
        // in front of the first child.
        if (index >= 0)
        {
            elementDefinition.insertChildAtIndexExt(child, index);
        }
        else
        {
            elementDefinition.appendChildExt(child);
        }
    }

    /**
     * Builds a content element pointing at the definition. Fixed-format parents get fixed child
     * attributes, and every other format gets variable ones.
     */
    private IContentElement changeToContentElement(AbstractVariantHasContentWrapper parentItem, IElementDefinition elementDef)
    {
        IContentElement contentElement = new ContentElementImpl();
        contentElement.setElementDefinition(elementDef);

        IFormatDefinition formatDefinition = parentItem.getFormatDefinition();
        if (formatDefinition instanceof IFixedFormatDefinition)
        {
            contentElement.setFormatChildAttributes(new FixedChildAttributesImpl());
        }
        else
        {
            contentElement.setFormatChildAttributes(new VariableChildAttributesImpl());
        }
        return contentElement;
    }

    public IFormatDefinition getFormatDefinition()
    {
        return elementDefinition.getFormatDefinition();
    }

    public VariantDefinitionWrapper getParentWrapper()
    {
        return parentWrapper;
    }

    public void removeChildModel(AbstractItemWrapper o)
    {
        // Removal is by position: the child wrapper's index in this tree item is used as the model
        // index, so both lists must stay in the same order.
        int index = indexOf(o);
        elementDefinition.removeChildAtIndex(index);

    }

    @Override
    public void doSave()
    {
    }

    public void setParentWrapper(AbstractItemWrapper parentWrapper)
    {
        // Throws ClassCastException for any parent that is not a VariantDefinitionWrapper.
        this.parentWrapper = (VariantDefinitionWrapper) parentWrapper;
    }

}
