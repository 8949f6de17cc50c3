/*
 * Helpers for copied MDL definitions. copyChangeDoc renames a document's first element definition
 * and carries the new name over to every definition and child reference that shared its old
 * prefix. isNum tests whether a string is made only of digits.
 */
package com.beldador.cbesb.ui.variant.utils;

import com.beldador.cbesb.common.mdl.IContentElement;
import com.beldador.cbesb.common.mdl.IContentNode;
import com.beldador.cbesb.common.mdl.IElementDefinition;
import com.beldador.cbesb.common.mdl.IMDLDocument;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;

public class FileChange {

	public FileChange() {

	}

	/**
	 * Copy the file and change the name when create it.
	 * 
	 * @param mdlDoc
	 * @param filename
	 * @param var_type
	 * @return
	 */
	public static IMDLDocument copyChangeDoc(IMDLDocument mdlDoc,
			String filename, String var_type) {
		IMDLDocument doc = null;
		// The returned document is the argument itself, renamed in place, so the caller's document
		// loses its old names.
		doc = mdlDoc;
		IElementDefinition[] ed = doc.getAllElementDefinitions();
		// The children and old name are read from the first definition before it is renamed; that
		// first definition's name is the prefix replaced everywhere else.
		IContentNode[] node = ed[0].getChildren();
		String old_name = ed[0].getName();
		ed[0].setName(filename);

		// change the names in elementDef
		for (int i = 1; i < ed.length; i++) {
			if (ed[i].getName().startsWith(old_name)) {
				ed[i]
						.setName(filename
								+ ed[i].getName().substring(old_name.length(),
										ed[i].getName().length()));
			}
		}

		// change the names in MessageDef
		for (int i = 0; i < node.length; i++) {
			IContentElement element = (IContentElement) node[i];
			// For x12 each child is either a reference or an inline definition, and only names
			// with the old prefix change; a new reference QName takes the document's target
			// namespace.
			if (var_type.equals("x12")) {
				if (null != element.getRef()) {
					String ref_loc_part = element.getRef().getLocalPart();
					if (ref_loc_part.startsWith(old_name)) {
						QName qname = new QName(mdlDoc.getTargetNamespace(),
								filename
										+ ref_loc_part.substring(old_name
												.length(), ref_loc_part
												.length()));
						element.setRef(qname);
					}
				} else {
					String res_ele_def = element.getResolvedElementDef()
							.getName();
					if (res_ele_def.startsWith(old_name)) {
						element
								.getResolvedElementDef()
								.setName(
										filename
												+ res_ele_def
														.substring(
																old_name
																		.length(),
																res_ele_def
																		.length()));
					}
				}
			} else {
				// Other types rename each child's element definition name that starts with the old
				// name, replacing that prefix with the new name.
				if (element.getElementDefName().startsWith(old_name)) {
					element.setElementDefName(filename
							+ element.getElementDefName().substring(
									old_name.length(),
									element.getElementDefName().length()));
				}
			}
		}
		return doc;
	}

	// Judge whether the string is number or not.
	public static boolean isNum(String str) {
		// matches() needs the whole string to be digits: "123" gives true, while "12a" and "" give
		// false.
		Pattern p = Pattern.compile("[0-9]+");
		Matcher m = p.matcher(str);
		return m.matches();
	}
}
