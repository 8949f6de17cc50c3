/*
 * Edits a reference to an element definition: a read-only combo of every visible element, the
 * child format attributes checked against the parent's format definition, and the content node
 * fields. modelToControl rebuilds the combo from the editor's MDL document and stores each entry's
 * namespace as data keyed by its index. controlToModel pairs the selected index's namespace with
 * the shown name to rebuild the reference QName. The wrapper must be set before modelToControl,
 * since the document is reached through it.
 */
package com.beldador.cbesb.ui.baseformat.editor.composites;

import com.beldador.cbesb.common.i18n.I18N;
import com.beldador.cbesb.common.mdl.IContentElement;
import com.beldador.cbesb.common.mdl.IElementDefinition;
import com.beldador.cbesb.common.mdl.IFormatDefinition;
import com.beldador.cbesb.common.mdl.IMDLDocument;
import com.beldador.cbesb.common.mdl.PropertyNameConstants;
import com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.AbstractItemWrapper;

import java.util.HashMap;

import javax.xml.namespace.QName;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class ReferenceComposite extends AbstractComposite {

	private ContentNodeInfoComposite contentNodeInfo;
	private ChildAttrComposite childFormatAttributes;
	private Composite baseInfo;
	private Combo refCombo;

	public ReferenceComposite(AbstractComposite parent, int style) {
		super(parent, style);
		GridLayout gridLayout = new GridLayout();
		setLayout(gridLayout);

		baseInfo = createRefComposite();
		GridData gd_baseInfo = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		baseInfo.setLayoutData(gd_baseInfo);

		childFormatAttributes = new ChildAttrComposite(this, SWT.NONE);
		GridData gd_childFormatAttributes = new GridData(SWT.FILL, SWT.CENTER, true, false);
		childFormatAttributes.setLayoutData(gd_childFormatAttributes);
				
		
		contentNodeInfo = new ContentNodeInfoComposite(this, SWT.NONE) ;
		GridData gd_contentNodeInfo = new GridData(SWT.FILL, SWT.CENTER, true, false);
		contentNodeInfo.setLayoutData(gd_contentNodeInfo);
	}

	
	/**
	 * Builds the two-column label-and-combo row. It also assigns the refCombo field as a side
	 * effect, so it must run before the combo is used.
	 */
	private Composite createRefComposite(){
		Composite baseInfo = new Composite(this, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		baseInfo.setLayout(gridLayout);

		Label refLabel = new Label(baseInfo, SWT.NONE);
		GridData gd_nameLabel = new GridData(SWT.FILL, SWT.CENTER, false, false);
		refLabel.setLayoutData(gd_nameLabel);
		refLabel.setText(I18N.getString(1337));
			
		// Read-only keeps the text equal to one of the listed names, which controlToModel relies
		// on.
		refCombo = new Combo(baseInfo, SWT.BORDER | SWT.READ_ONLY) ;
		GridData gd_refCombo = new GridData(SWT.FILL, SWT.CENTER, true, false);
		refCombo.setLayoutData(gd_refCombo);

		
		return baseInfo ;
	}
	
	public void modelToControl(IFormatDefinition parentFormatDef, IContentElement contentElement) {
		// Clearing first keeps repeated loads from piling up duplicate entries.
		refCombo.removeAll();
		 
        IMDLDocument doc = wrapper.getEditor().getMDLDocument() ;
        IElementDefinition[] elementDefs = doc.getAllVisibleElementDefinitions() ;
        int index = 0;
        for(int i = 0; i < elementDefs.length; i++){        
        		refCombo.add(elementDefs[i].getName());
        		// namespace of each entry, keyed by its index in the combo
        		refCombo.setData(String.valueOf(i), elementDefs[i].getNamespaceURI()) ;
        		// An entry matches only when both local part and namespace agree, so same-named
        		// elements from different namespaces stay distinct; with several matches, the last
        		// one wins. Example: entries A in ns1 and B in ns2, with ref {ns2}B, give index 1.
        		// As a QName, a definition without namespace matches a ref in the empty one.
        		if(new QName(elementDefs[i].getNamespaceURI(), elementDefs[i].getName()).equals(contentElement.getRef())) {
	  
        			index = i ;
        		}        		
        		      		
        }
        // With no ref, or no match, the first entry is selected.
        refCombo.select(index);
        
	    childFormatAttributes.modelToControl(parentFormatDef, contentElement.getFormatChildAttributes());
	    contentNodeInfo.modelToControl(contentElement);
	}


	public void controlToModel(IFormatDefinition parentFormatDef, IContentElement contentElement, HashMap<String, String> errorMap) {
		// The namespace comes from the data stored under the selected index and the local part
		// from the combo text. For the example above, index 1 gives a QName with namespace ns2 and
		// local part B.
		contentElement.setRef(new QName((String)refCombo.getData(String.valueOf(refCombo.getSelectionIndex())), refCombo.getText()));

		contentElement.setFormatChildAttributes(childFormatAttributes.controlToModel(parentFormatDef, errorMap));
		contentNodeInfo.controlToModel(contentElement, errorMap) ;
	}
	
	
	/**
	 * Child attribute and content node names are matched by prefix; the reference name is matched
	 * case-insensitively.
	 */
	public Control getControl(String name) {
		if(name.startsWith(PropertyNameConstants.CHILDATTR)){
			return childFormatAttributes.getControl(name);	
		}else if (name.startsWith(PropertyNameConstants.CONTENTNODE)){
			return contentNodeInfo.getControl(name) ;
		}else if(name.equalsIgnoreCase(PropertyNameConstants.REFERENCE)){
		    return refCombo;	
		}else{
			return null;
		}
	}

	@Override
	public void setWrapper(AbstractItemWrapper wrapper) {
		super.setWrapper(wrapper);
		childFormatAttributes.setWrapper(wrapper) ;
		contentNodeInfo.setWrapper(wrapper) ;
	}
	
}
