/*
 * Specialises the global element wrapper for a message definition. Edits are read through a
 * MessageComposite into a scratch message, and the real model is written only if the scratch
 * differs. On save, the MDL document's references are rebuilt from scratch. They become the
 * delimiters document plus one segment document for each segment reference found in the tree,
 * searched recursively through content groups. For variable formats the save also sets the
 * segment, tag and escape delimiter references. Only group and segment children are allowed, and
 * the message cannot be copied.
 */
package com.beldador.cbesb.ui.variant.editor.item.wrapper;

import com.beldador.cbesb.common.mdl.IMDLDocReference;
import com.beldador.cbesb.common.mdl.IMDLDocument;
import com.beldador.cbesb.common.mdl.IMessageDefinition;
import com.beldador.cbesb.common.mdl.IVariableFormatDefinition;
import com.beldador.cbesb.common.mdl.impl.ElementDefinitionImpl;
import com.beldador.cbesb.common.mdl.impl.MDLDocReferenceImpl;
import com.beldador.cbesb.common.mdl.impl.MessageDefinitionImpl;
import com.beldador.cbesb.ui.baseformat.editor.Activator;
import com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.AbstractItemWrapper;
import com.beldador.cbesb.ui.util.resource.ESBResourceManager;
import com.beldador.cbesb.ui.variant.editor.editors.AbstractVariantComposite;
import com.beldador.cbesb.ui.variant.editor.editors.MessageComposite;

import java.util.HashMap;
import java.util.Vector;

import javax.xml.namespace.QName;

import org.eclipse.swt.widgets.Composite;

public class VariantMessageWrapper extends VariantGloableElementWrapper
{
    /**
     * The same object as the inherited elementDefinition, kept with its message type for the
     * composite.
     */
    private IMessageDefinition message = null;

    public VariantMessageWrapper(VariantDefinitionWrapper parentItem, int style, IMessageDefinition message)
    {
        // The superclass builds the tree item before message is assigned, so initTreeItem and
        // setTreeItemText here read elementDefinition rather than message.
        super(parentItem, style, message);
        this.message = message;
    }

    public VariantMessageWrapper(VariantDefinitionWrapper parentItem, int style, int index, IMessageDefinition message)
    {
        super(parentItem, style, index, message);
        this.message = message;
    }

    public IMessageDefinition getMessage()
    {
        return message;
    }

    public void setMessage(IMessageDefinition message)
    {
        this.message = message;
    }

    public void initTreeItem()
    {
        setTreeItemText();
        treeItem.setImage(ESBResourceManager.getPluginImage(Activator.getDefault(), "icons/message.ico"));

    }

    public String getName()
    {
        return "Message";
    }

    public void modelToControl()
    {
        ((MessageComposite) getComposite()).modelToControl(message);
    }

    public boolean controlToModel(HashMap<String, String> errorMap)
    {
        boolean bChanged = false;

        // Compare against a temporary copy so the model is only written when something changed
        MessageDefinitionImpl tempMessage = new MessageDefinitionImpl();
        // The scratch copy is attached to the real message's MDL document before the composite
        // fills it.
        tempMessage.setMDLDocument(message.getMDLDocument());

        ((MessageComposite) getComposite()).controlToModel(tempMessage, errorMap);
        // Only when the values differ is the composite run a second time, writing into the real
        // message. The same errorMap receives entries from both passes.
        if (!((ElementDefinitionImpl) message).equalsSimple(tempMessage))
        {
            bChanged = true;
            ((MessageComposite) getComposite()).controlToModel(message, errorMap);
        }

        return bChanged;
    }

    public void setTreeItemText()
    {
        if (elementDefinition != null && elementDefinition.getName() != null)
        {
            treeItem.setText(elementDefinition.getName());
        }
        else
        {
            // Unlike the parent class, the fallback label is "message".
            treeItem.setText("message");
        }
    }

    public AbstractVariantComposite createComposite(Composite parent, int style)
    {
        return new MessageComposite(parent, style, this);
    }

    public boolean enableFieldChild()
    {
        return false;
    }

    public boolean enableFieldSibling()
    {
        return false;
    }

    public boolean enableGroupChild()
    {
        return true;
    }

    public boolean enableGroupSibling()
    {
        return false;
    }

    public boolean enableSegmentChild()
    {
        return true;
    }

    public boolean enableSegmentSibling()
    {
        return false;
    }

    public AbstractItemWrapper doCopyWrapper(AbstractItemWrapper parentItem, int style, int index, boolean bCopy)
    {
        // Always null, so the message node cannot be copied or moved.
        return null;
    }

    /**
     * Rebuilds the document references (delimiters and referenced segments) and the
     * delimiter settings of the message format.
     */
    public void doSave()
    {
        // References are collected from the tree before the document's reference list is cleared
        // below.
        Vector<String> refList = getAllRef(this);

        IMDLDocument mdlDoc = editor.getMDLDocument();

        IMDLDocReference[] refs = mdlDoc.getAllMDLDocReferences();
        // Every existing reference is removed so that after a save the document holds only the
        // references built here.
        for (int i = 0; i < refs.length; i++)
        {
            mdlDoc.removeMDLDocReference(refs[i]);
        }

        IMDLDocReference includeDoc0 = new MDLDocReferenceImpl();
        includeDoc0.setType(MDLDocReferenceImpl.INCLUDE);
        includeDoc0.setDefLocation("../delimiters.mdl");
        mdlDoc.addMDLDocReference(includeDoc0);

        // One reference per collected name. For example, a ref with local part MSH yields
        // "../segments/MSH.mdl". A segment referenced twice yields two identical references.
        for (int i = 0; i < refList.size(); i++)
        {
            IMDLDocReference includeDoc = new MDLDocReferenceImpl();
            includeDoc.setType(MDLDocReferenceImpl.INCLUDE);
            includeDoc.setDefLocation("../segments/" + refList.get(i) + ".mdl");
            mdlDoc.addMDLDocReference(includeDoc);
        }

        // Only variable formats get delimiter settings; any other format is left untouched.
        if (getFormatDefinition() instanceof IVariableFormatDefinition)
        {
            IVariableFormatDefinition formatDef = (IVariableFormatDefinition) getFormatDefinition();

            // The reference names are qualified with the document's own target namespace, and the
            // literal delimiter is set to an empty string alongside the reference.
            QName delimiterRef = new QName(mdlDoc.getTargetNamespace(), "SegmentTerminator"); //$NON-NLS-1$
            formatDef.setDelimiterRef(delimiterRef);
            formatDef.setDelimiter("");

            // The escape character reference is added only when varType is "hl7". For other types
            // the format's escape setting is not changed.
            if (varType.equals("hl7"))
            {
                QName escapeChar = new QName(mdlDoc.getTargetNamespace(), "EscapeCharacter"); //$NON-NLS-1$
                formatDef.setEscapeCharRef(escapeChar);
            }

            formatDef.setIDMethod((byte) 1);

            QName tagDelimiter = new QName(mdlDoc.getTargetNamespace(), "FieldSeparator"); //$NON-NLS-1$
            formatDef.setTagDelimiterRef(tagDelimiter);

        }
    }

    /**
     * Depth-first walk in tree order that returns the ref local parts of reference wrappers. It
     * descends only into content groups and ignores every other child type, and a reference whose
     * ref is not set yet, which refers to no segment.
     */
    private Vector<String> getAllRef(AbstractItemWrapper pWrapper)
    {
        Vector<String> vec = new Vector<String>();

        for (int i = 0; i < pWrapper.size(); i++)
        {
            AbstractItemWrapper childWrapper = pWrapper.get(i);

            if (childWrapper instanceof VariantReferencesWrapper)
            {
                if (((VariantReferencesWrapper) childWrapper).getElement().getRef() != null)
                {
                    vec.add(((VariantReferencesWrapper) childWrapper).getElement().getRef().getLocalPart());
                }
            }
            else if (childWrapper instanceof VariantContentGroupWrapper)
            {
                vec.addAll(getAllRef(childWrapper));
            }
        }

        return vec;
    }
}
