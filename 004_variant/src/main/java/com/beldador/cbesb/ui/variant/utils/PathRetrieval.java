/*
 * Builds the "::"- and "/"-separated path of a variant editor tree item. The path is made from the
 * project name, the analysis version and name, and the item text without its extension, and it
 * ends in "segment" or "message" depending on the node type. The result is also kept in the static
 * file_name, which every call overwrites.
 */
package com.beldador.cbesb.ui.variant.utils;

import com.beldador.cbesb.ui.baseformat.editor.common.FormatConstants;
import com.beldador.cbesb.ui.util.ProjectUtil;
import com.beldador.cbesb.ui.variant.editor.editors.VariantEditor;

import java.util.List;

import org.eclipse.swt.widgets.TreeItem;

public class PathRetrieval {
	private static String file_name = "";

	public static String receivePath(VariantEditor editor, TreeItem item,
			int nodetype) {
		// Example for type 14: project "P", version "V", name "N" and item "850.mdl" give
		// "P::V/N/850/message"; type 13 ends in "/segment" instead.
		if (nodetype == FormatConstants.TYPE_VARIANT_SEG || nodetype == FormatConstants.TYPE_VARIANT_MES) {
			file_name = "";
			file_name += editor.getProjectName();
			file_name += "::" + editor.getAnalyze().getVersion() + "/"
					+ editor.getAnalyze().getName() + "/"
					+ item.getText().substring(0, item.getText().lastIndexOf("."));
			if (nodetype == FormatConstants.TYPE_VARIANT_SEG) {
				file_name = file_name + "/" + "segment";
			} else {
				file_name = file_name + "/" + "message";
			}

		} else {
			file_name = "";
			List list = ProjectUtil.getRelatedProject(editor.getProjectName());
			file_name += editor.getProjectName();
			// For other types, the text after the first "/" of the second related project becomes
			// an extra "::" part, and the version is followed by "//". Type 17 ends in segment,
			// and every other type ends in message.
			if (list.size() > 1) {
				file_name += "::"
						+ list.get(1).toString().substring(
								list.get(1).toString().indexOf("/") + 1,
								list.get(1).toString().length());
			}
			file_name = file_name + "::" + editor.getAnalyze().getVersion()
					+ "//"
					+ item.getText().substring(0, item.getText().lastIndexOf("."));
			if (nodetype == FormatConstants.TYPE_BASE_SEG) {
				file_name = file_name + "/" + "segment";
			} else {
				file_name = file_name + "/" + "message";
			}
		}
		return file_name;
	}
}
