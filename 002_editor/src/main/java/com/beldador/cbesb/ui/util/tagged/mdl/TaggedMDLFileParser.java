/*
 * Reads taggedMDL.xml into a TaggedMDLFileDocument. An empty file is an empty list; a file that
 * cannot be read or parsed is reported and also read as an empty list, so saving writes a valid
 * list again.
 */
package com.beldador.cbesb.ui.util.tagged.mdl;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TaggedMDLFileParser {

	public static TaggedMDLFileDocument load(File taggedMDLFile) {
		TaggedMDLFileDocument doc = new TaggedMDLFileDocument();
		if (taggedMDLFile.length() == 0)
			return doc;
		try {
			NodeList mdls = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(taggedMDLFile)
					.getElementsByTagName(TaggedMDLFileDocument.MDL);
			for (int i = 0; i < mdls.getLength(); i++) {
				doc.getMDLList().addNewMdlFile(((Element) mdls.item(i)).getAttribute(TaggedMDLFileDocument.NAME));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return doc;
	}
}
