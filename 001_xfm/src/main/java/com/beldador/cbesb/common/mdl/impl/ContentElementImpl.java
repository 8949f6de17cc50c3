package com.beldador.cbesb.common.mdl.impl;

import com.beldador.cbesb.common.i18n.Messages;
import com.beldador.cbesb.common.mdl.IContentElement;
import com.beldador.cbesb.common.mdl.IElementDefinition;
import com.beldador.cbesb.common.mdl.IFormatChildAttributes;
import com.beldador.cbesb.common.mdl.IFormatDefinition;
import com.beldador.cbesb.common.mdl.IMDLDocument;
import com.beldador.cbesb.common.mdl.IVariableChildAttributes;
import com.beldador.cbesb.common.mdl.IVariableFormatDefinition;
import com.beldador.cbesb.common.mdl.PropertyNameConstants;

import java.util.HashMap;
import java.util.Objects;

import javax.xml.namespace.QName;

/**
 * An element in a content model (mdl:element inside mdl:content): a local definition, a
 * reference to a global element (ref, elementDef), or both.
 */
public class ContentElementImpl implements IContentElement, Cloneable {

	/**
	 * The document whose visible elements resolve ref and elementDef.
	 */
	public IMDLDocument mdlDocument;

	private int minOccurs = 1;
	private int maxOccurs = 1;
	private QName ref;
	private QName elementDef;
	private String elementDefName;
	private IElementDefinition elementDefinition;
	private IFormatChildAttributes formatChildAttributes;

	public int getMinOccurs() {
		return minOccurs;
	}

	public void setMinOccurs(int min) {
		this.minOccurs = min;
	}

	public int getMaxOccurs() {
		return maxOccurs;
	}

	public void setMaxOccurs(int max) {
		this.maxOccurs = max;
	}

	public QName getRef() {
		return ref;
	}

	public void setRef(QName ref) {
		this.ref = ref;
	}

	public QName getElementDef() {
		return elementDef;
	}

	public void setElementDef(QName elementDef) {
		this.elementDef = elementDef;
	}

	public String getElementDefName() {
		return elementDefName;
	}

	public void setElementDefName(String name) {
		this.elementDefName = name;
	}

	public IElementDefinition getElementDefinition() {
		return elementDefinition;
	}

	public void setElementDefinition(IElementDefinition def) {
		this.elementDefinition = def;
	}

	public IElementDefinition getResolvedElementDef() {
		if (elementDef == null && elementDefinition != null && elementDefinition.getName() != null
				&& elementDefinition.getName().length() > 0)
			return elementDefinition;
		IElementDefinition def = findVisible(ref);
		if (def == null) {
			def = findVisible(elementDef);
			// an HL7 field: its data type element under the field's own name (PID.5)
			if (def instanceof ElementDefinitionImpl && elementDefName != null
					&& elementDefName.length() > 0)
				return ((ElementDefinitionImpl) def).named(elementDefName);
		}
		return (def != null) ? def : elementDefinition;
	}

	private IElementDefinition findVisible(QName name) {
		if (name == null || mdlDocument == null || name.getLocalPart().length() == 0)
			return null;
		for (IElementDefinition def : mdlDocument.getAllVisibleElementDefinitions()) {
			if (name.getLocalPart().equals(def.getName())
					&& (name.getNamespaceURI().length() == 0 || def.getNamespaceURI() == null
							|| name.getNamespaceURI().equals(def.getNamespaceURI())))
				return def;
		}
		return null;
	}

	public IFormatChildAttributes getFormatChildAttributes() {
		return formatChildAttributes;
	}

	public void setFormatChildAttributes(IFormatChildAttributes attributes) {
		this.formatChildAttributes = attributes;
	}

	/**
	 * A copy of the local definition (without its children) and the child attributes; the document
	 * is shared.
	 */
	public IContentElement clone() {
		ContentElementImpl copy;
		try {
			copy = (ContentElementImpl) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
		if (elementDefinition != null)
			copy.elementDefinition = elementDefinition.clone();
		if (formatChildAttributes instanceof VariableChildAttributesImpl)
			copy.formatChildAttributes = ((VariableChildAttributesImpl) formatChildAttributes).clone();
		else if (formatChildAttributes instanceof FixedChildAttributesImpl)
			copy.formatChildAttributes = ((FixedChildAttributesImpl) formatChildAttributes).clone();
		return copy;
	}

	/**
	 * True when references, names, occurrences, child attributes and the local definitions
	 * (without their children) are equal.
	 */
	public boolean equalsSimple(IContentElement other) {
		if (other == null || minOccurs != other.getMinOccurs() || maxOccurs != other.getMaxOccurs()
				|| !Objects.equals(ref, other.getRef())
				|| !Objects.equals(elementDef, other.getElementDef())
				|| !Objects.equals(elementDefName, other.getElementDefName())
				|| !Objects.equals(formatChildAttributes, other.getFormatChildAttributes()))
			return false;
		IElementDefinition otherDef = other.getElementDefinition();
		if (elementDefinition == null || otherDef == null)
			return elementDefinition == otherDef;
		return elementDefinition instanceof ElementDefinitionImpl
				&& otherDef instanceof ElementDefinitionImpl
				&& ((ElementDefinitionImpl) elementDefinition).equalsSimple((ElementDefinitionImpl) otherDef)
				&& Objects.equals(elementDefinition.getFormatDefinition(), otherDef.getFormatDefinition());
	}

	/**
	 * True when the values the base editor's content element panel writes are equal: occurrences,
	 * child attributes and the local definition (ElementDefinitionImpl.equals). The references
	 * (ref, elementDef, elementDefName) and the document are not compared.
	 */
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof ContentElementImpl))
			return false;
		ContentElementImpl other = (ContentElementImpl) o;
		return minOccurs == other.minOccurs && maxOccurs == other.maxOccurs
				&& Objects.equals(formatChildAttributes, other.formatChildAttributes)
				&& Objects.equals(elementDefinition, other.elementDefinition);
	}

	public int hashCode() {
		return Objects.hash(Integer.valueOf(minOccurs), Integer.valueOf(maxOccurs), elementDefinition);
	}

	public boolean search(String text) {
		return (elementDefinition != null && elementDefinition.search(text))
				|| ElementDefinitionImpl.contains(elementDefName, text)
				|| (ref != null && ElementDefinitionImpl.contains(ref.getLocalPart(), text))
				|| (elementDef != null && ElementDefinitionImpl.contains(elementDef.getLocalPart(), text));
	}

	/**
	 * Reports a missing name/reference, an emptied name (a local definition's empty name, a ref
	 * with an empty local part, an empty elementDefName), and a tag whose length differs from the
	 * fixed tag length of a parent identifying its children by tag.
	 */
	public void validate(IFormatDefinition parentFormat, HashMap<String, String> errorMap) {
		boolean named = elementDefinition != null && elementDefinition.getName() != null
				&& elementDefinition.getName().trim().length() > 0;
		if (!named && ref == null && elementDef == null) {
			String key = elementDefinition != null ? PropertyNameConstants.NAME
					: PropertyNameConstants.REFERENCE;
			errorMap.put(key, Messages.get(1412, key));
		}
		if ((ref != null && ref.getLocalPart().length() == 0) || "".equals(elementDefName))
			errorMap.put(PropertyNameConstants.NAME, Messages.get(1412, PropertyNameConstants.NAME));
		if (parentFormat instanceof IVariableFormatDefinition
				&& formatChildAttributes instanceof IVariableChildAttributes) {
			IVariableFormatDefinition format = (IVariableFormatDefinition) parentFormat;
			String tag = ((IVariableChildAttributes) formatChildAttributes).getTag();
			if (format.getIDMethod() == 1 && format.getTagDelimiter().length() == 0
					&& format.getTagLength() != -1 && tag.length() > 0
					&& tag.length() != format.getTagLength())
				errorMap.put(PropertyNameConstants.CHILDATTR_VARIABLE + PropertyNameConstants.TAG,
						Messages.get(1362, format.getTagLength()));
		}
	}
}
