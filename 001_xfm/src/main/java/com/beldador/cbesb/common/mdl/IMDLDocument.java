package com.beldador.cbesb.common.mdl;

import java.io.OutputStream;
import java.util.Map;

/**
 * An MDL document (mdl:definition). The getAll* lists hold the document's own definitions; the
 * datatype and property lists and the visible lists add those of included and imported
 * documents.
 */
public interface IMDLDocument {

	public String getTargetNamespace();

	public void setTargetNamespace(String namespace);

	/**
	 * 0 qualified, 1 unqualified.
	 */
	public byte getElementFormDefault();

	public void setElementFormDefault(byte value);

	/**
	 * A copy of the prefix to namespace map declared on the root.
	 */
	public Map<String, String> getNamespaceMap();

	public IMessageDefinition[] getAllMessageDefinitions();

	public IElementDefinition[] getAllElementDefinitions();

	public IDatatypeDefinition[] getAllDatatypeDefinitions();

	public IProperty[] getAllProperties();

	public IElementDefinition[] getAllVisibleElementDefinitions();

	public IMessageDefinition[] getAllVisibleMessageDefinitions();

	public IMDLDocReference[] getAllMDLDocReferences();

	public void addElementDefinition(IElementDefinition def);

	public void addMessageDefinition(IMessageDefinition def);

	public void removeElementDefinition(String namespaceURI, String name);

	public void removeMessageDefinition(String namespaceURI, String name);

	public void addMDLDocReference(IMDLDocReference ref);

	public void removeMDLDocReference(IMDLDocReference ref);

	/**
	 * The editor keeps the references in the order of its include/import items: a moved one is
	 * held at its old and its new index until the old item goes.
	 */
	public void addMDLDocReference(int index, IMDLDocReference ref);

	public void removeMDLDocReference(int index);

	/**
	 * Puts a message or an element definition at index among those of its kind, out of its old place.
	 */
	public void addDefinition(int index, IElementDefinition def);

	public boolean search(String text);

	/**
	 * Writes the document as MDL XML and flushes; the stream is left open.
	 */
	public void serialize(OutputStream out);
}
