package com.beldador.cbesb.common.mdl;

/**
 * An include (type 0) or import (type 1) of another MDL document.
 */
public interface IMDLDocReference {

	public IMDLDocReference clone();

	public byte getType();

	public void setType(byte type);

	public String getDefLocation();

	public void setDefLocation(String defLocation);

	public String getNamespace();

	public void setNamespace(String namespace);

	public IMDLDocument getMDLDocument();

	public void setMDLDocument(IMDLDocument doc);

	public boolean search(String text);
}
