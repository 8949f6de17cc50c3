package com.beldador.cbesb.common.mdl.impl;

import com.beldador.cbesb.common.mdl.IMDLDocReference;
import com.beldador.cbesb.common.mdl.IMDLDocument;

import java.util.Objects;

/**
 * An include (type 0, mdl:include) or import (type 1, mdl:import) with the document it loaded.
 */
public class MDLDocReferenceImpl implements IMDLDocReference, Cloneable {

	public static final byte INCLUDE = 0;
	public static final byte IMPORT = 1;

	private byte type = INCLUDE;
	private String defLocation;
	private String namespace;
	private IMDLDocument mdlDocument;

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public String getDefLocation() {
		return defLocation;
	}

	public void setDefLocation(String defLocation) {
		this.defLocation = defLocation;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public IMDLDocument getMDLDocument() {
		return mdlDocument;
	}

	public void setMDLDocument(IMDLDocument doc) {
		this.mdlDocument = doc;
	}

	/**
	 * A copy that shares the loaded document.
	 */
	public IMDLDocReference clone() {
		try {
			return (IMDLDocReference) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * True when the values the include and import panels write are equal: the type, the location
	 * (null and "" alike) and, for an import, the namespace. The loaded document is not compared.
	 */
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof MDLDocReferenceImpl))
			return false;
		MDLDocReferenceImpl other = (MDLDocReferenceImpl) o;
		return type == other.type
				&& Objects.equals(ElementDefinitionImpl.emptyToNull(defLocation),
						ElementDefinitionImpl.emptyToNull(other.defLocation))
				&& (type == INCLUDE || Objects.equals(ElementDefinitionImpl.emptyToNull(namespace),
						ElementDefinitionImpl.emptyToNull(other.namespace)));
	}

	public int hashCode() {
		return Objects.hash(Byte.valueOf(type), ElementDefinitionImpl.emptyToNull(defLocation));
	}

	public boolean search(String text) {
		return ElementDefinitionImpl.contains(defLocation, text)
				|| ElementDefinitionImpl.contains(namespace, text);
	}
}
