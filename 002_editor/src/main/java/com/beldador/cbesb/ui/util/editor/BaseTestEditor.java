/*
 * Base of the format test editors. It holds the test records read from a data file and the
 * validation choice, and offers the helpers a concrete editor uses to parse the records and walk
 * the resulting DOM. The read style "EOF" makes the whole file one record; READ_LINE makes every
 * non-blank line one record. Nothing is ever saved, so the editor is never dirty.
 */
package com.beldador.cbesb.ui.util.editor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.part.EditorPart;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class BaseTestEditor extends EditorPart {

	public static final String READ_EOF = "EOF";

	public static final String READ_LINE = "LINE";

	/**
	 * The records of the data file, in file order; filled by processData.
	 */
	protected List<String> testData = new ArrayList<String>();

	protected boolean needValidation = false;

	public List<String> getTestData() {
		return testData;
	}

	public void setNeedValidation(boolean needValidation) {
		this.needValidation = needValidation;
	}

	/**
	 * The project of the file the editor was opened on.
	 */
	protected IProject getCurrentProject() {
		return ((IFileEditorInput) getEditorInput()).getFile().getProject();
	}

	/**
	 * Reads the data file at path data (UTF-8) into testData by read style, replacing the records
	 * held before, and returns the first record as a stream; a file without records gives an
	 * empty stream. Line ends inside a record are kept, so CR-terminated HL7 segments stay in one
	 * line record. The page text and label of an earlier run are emptied; the caller sets them
	 * again for a paged read style.
	 */
	protected InputStream processData(String data, String style) throws IOException {
		String text = new String(Files.readAllBytes(Paths.get(data)), StandardCharsets.UTF_8);
		testData.clear();
		if (getComposite() != null && getComposite().getNewCom() != null)
			getComposite().clearPage();
		if (READ_EOF.equals(style)) {
			testData.add(text);
		} else {
			for (String line : text.split("\r?\n")) {
				if (line.trim().length() > 0)
					testData.add(line);
			}
		}
		String first = testData.isEmpty() ? "" : testData.get(0);
		return new ByteArrayInputStream(first.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The runtime parser reads CR, LF and CR LF line ends alike for every format, so each data
	 * file has a line delimiter it accepts.
	 */
	protected boolean isLineDelimiterDefault(String formatType, InputStream in) {
		return true;
	}

	/**
	 * The paging row of the editor, or null when it has none.
	 */
	protected TestEditorPageControlComposite getComposite() {
		return null;
	}

	/**
	 * The parser and the definitions come from the required bundles, so there is nothing to add.
	 */
	protected void addClassPath() {
	}

	/**
	 * The elements among list whose local name (or node name) is name, in list order.
	 */
	protected ArrayList<Node> getElementsByTagName(NodeList list, String name) {
		ArrayList<Node> nodes = new ArrayList<Node>();
		for (int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);
			String nodeName = node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
			if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(nodeName))
				nodes.add(node);
		}
		return nodes;
	}

	public boolean isDirty() {
		return false;
	}

	public boolean isSaveAsAllowed() {
		return false;
	}
}
