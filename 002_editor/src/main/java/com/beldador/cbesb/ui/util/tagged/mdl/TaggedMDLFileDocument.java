/*
 * The list of MDL files that define messages identified by tag, kept in the project's
 * src/formats/taggedMDL.xml:
 *   <taggedMDL>
 *     <mdl name="x12/4010/850.mdl"/>
 *   </taggedMDL>
 */
package com.beldador.cbesb.ui.util.tagged.mdl;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

public class TaggedMDLFileDocument {

	static final String ROOT = "taggedMDL";
	static final String MDL = "mdl";
	static final String NAME = "name";

	private final MDLList mdlList = new MDLList();

	public MDLList getMDLList() {
		return mdlList;
	}

	/**
	 * Writes the whole list and closes the stream, which the callers hand over.
	 */
	public void serialize(OutputStream out) {
		try {
			XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
			writer.writeStartDocument("UTF-8", "1.0");
			writer.writeCharacters("\n");
			writer.writeStartElement(ROOT);
			for (MDLFileBean mdl : mdlList.files) {
				writer.writeCharacters("\n\t");
				writer.writeEmptyElement(MDL);
				writer.writeAttribute(NAME, mdl.getName());
			}
			writer.writeCharacters("\n");
			writer.writeEndElement();
			writer.writeCharacters("\n");
			writer.writeEndDocument();
			writer.close();
			out.close();
		} catch (Exception e) {
			throw new IllegalStateException("Cannot write the tagged MDL list", e);
		}
	}

	/**
	 * The entries in file order, each name once.
	 */
	public static class MDLList {

		private final List<MDLFileBean> files = new ArrayList<MDLFileBean>();

		public void addNewMdlFile(String name) {
			for (MDLFileBean mdl : files) {
				if (mdl.getName().equals(name))
					return;
			}
			files.add(new MDLFileBean(name));
		}

		public MDLFileBean[] getAllMDLFile() {
			return files.toArray(new MDLFileBean[0]);
		}

		/**
		 * Removes the entry with this name, if any.
		 */
		public void removeSubproject(String name) {
			for (int i = files.size() - 1; i >= 0; i--) {
				if (files.get(i).getName().equals(name))
					files.remove(i);
			}
		}
	}
}
