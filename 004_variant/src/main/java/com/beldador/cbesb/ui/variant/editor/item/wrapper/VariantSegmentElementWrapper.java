/*
 * Specialises the global element wrapper for a segment definition, keeping its label, icon, copy
 * and child handling. Edits go through a SegComposite into a scratch definition, and the real
 * model is written only when the values differ. On save, the document's references are replaced by
 * exactly two fixed ones, the delimiters and data type documents. Variable formats are then given
 * field-separator delimiter settings.
 */
package com.beldador.cbesb.ui.variant.editor.item.wrapper;

import com.beldador.cbesb.common.mdl.IElementDefinition;
import com.beldador.cbesb.common.mdl.IMDLDocReference;
import com.beldador.cbesb.common.mdl.IMDLDocument;
import com.beldador.cbesb.common.mdl.IVariableFormatDefinition;
import com.beldador.cbesb.common.mdl.impl.ElementDefinitionImpl;
import com.beldador.cbesb.common.mdl.impl.MDLDocReferenceImpl;
import com.beldador.cbesb.ui.variant.editor.editors.AbstractVariantComposite;
import com.beldador.cbesb.ui.variant.editor.editors.SegComposite;

import java.util.HashMap;

import javax.xml.namespace.QName;

import org.eclipse.swt.widgets.Composite;

public class VariantSegmentElementWrapper extends VariantGloableElementWrapper
{
    public VariantSegmentElementWrapper(VariantDefinitionWrapper parentItem, int style, IElementDefinition element)
    {
        super(parentItem, style, element);
    }

    public VariantSegmentElementWrapper(VariantDefinitionWrapper parentItem, int style, int index, IElementDefinition element)
    {
        super(parentItem, style, index, element);
    }

    @Override
    public String getName()
    {
        return "SegmentElement";
    }

    @Override
    public void modelToControl()
    {
        ((SegComposite) getComposite()).modelToControl(elementDefinition);
    }

    @Override
    public boolean controlToModel(HashMap<String, String> errorMap)
    {
        boolean bChanged = false;
        // The scratch segment is attached to the same MDL document as the real one before the
        // composite fills it.
        ElementDefinitionImpl tempSeg = new ElementDefinitionImpl();
        tempSeg.setMDLDocument(elementDefinition.getMDLDocument());

        ((SegComposite) getComposite()).controlToModel(tempSeg, errorMap);
        // The cast requires the model to be an ElementDefinitionImpl. The real definition is
        // written only when the values differ.
        if (!((ElementDefinitionImpl) elementDefinition).equalsSimple(tempSeg))
        {
            bChanged = true;
            ((SegComposite) getComposite()).controlToModel(elementDefinition, errorMap);
        }

        return bChanged;
    }

    @Override
    public AbstractVariantComposite createComposite(Composite parent, int style)
    {
        return new SegComposite(parent, style, this);
    }

    @Override
    public HashMap<String, String> doValidateModel()
    {
        // Always returns an empty map, so validation reports nothing.
        return new HashMap<String, String>();
    }

    /**
     * Rebuilds the document references to the delimiter and data type documents and the
     * delimiter settings of the segment format.
     */
    public void doSave()
    {
        IMDLDocument mdlDoc = editor.getMDLDocument();

        IMDLDocReference[] refs = mdlDoc.getAllMDLDocReferences();
        // All existing references are removed first so that only the two below remain after the
        // save.
        for (int i = 0; i < refs.length; i++)
        {
            mdlDoc.removeMDLDocReference(refs[i]);
        }

        IMDLDocReference includeDoc0 = new MDLDocReferenceImpl();
        includeDoc0.setType(MDLDocReferenceImpl.INCLUDE);
        includeDoc0.setDefLocation("../delimiters.mdl");
        mdlDoc.addMDLDocReference(includeDoc0);

        // Unlike the message save, these references are fixed and do not depend on the tree's
        // contents.
        IMDLDocReference includeDoc1 = new MDLDocReferenceImpl();
        includeDoc1.setType(MDLDocReferenceImpl.INCLUDE);
        includeDoc1.setDefLocation("../datatypes.mdl");
        mdlDoc.addMDLDocReference(includeDoc1);

        if (getFormatDefinition() instanceof IVariableFormatDefinition)
        {
            IVariableFormatDefinition formatDef = (IVariableFormatDefinition) getFormatDefinition();

            formatDef.setDelimiter("");
            // Segment fields are delimited by the FieldSeparator reference, whereas the message
            // save uses SegmentTerminator.
            QName delimiterRef = new QName(mdlDoc.getTargetNamespace(), "FieldSeparator"); //$NON-NLS-1$
            formatDef.setDelimiterRef(delimiterRef);
            // For "hl7" the repetition and escape references are added as well. Other types leave
            // those settings unchanged.
            if (varType.equals("hl7"))
            {
                QName repeatDelimiter = new QName(mdlDoc.getTargetNamespace(), "RepetitionSeparator"); //$NON-NLS-1$
                formatDef.setRepeatDelimiterRef(repeatDelimiter);
                QName escapeChar = new QName(mdlDoc.getTargetNamespace(), "EscapeCharacter"); //$NON-NLS-1$
                formatDef.setEscapeCharRef(escapeChar);
            }
        }
    }
}
