package com.beldador.cbesb.common.mdl.impl;

import com.beldador.cbesb.common.mdl.IMDLDocReference;
import com.beldador.cbesb.common.mdl.IMDLDocument;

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

	public boolean search(String text) {
		return ElementDefinitionImpl.contains(defLocation, text)
				|| ElementDefinitionImpl.contains(namespace, text);
	}
}
