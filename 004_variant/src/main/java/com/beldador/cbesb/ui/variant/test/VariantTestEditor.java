/*
 * Parses a sample data file against a variant message format and shows the result as a two-column
 * tree: names from the format definition in the first column and parsed text in the second.
 * TestMDLFile and the paging buttons pass an input stream to test, which parses it into a DOM
 * document. displayResult then rebuilds the tree by walking the message definitions and matching
 * DOM nodes through displayChild and displaySubChild. Referenced and leaf elements are built
 * lazily: each item carries its definition and node list under the "Element" and "Data" keys plus
 * a blank placeholder child, and treeExpanded or expandAll replaces the placeholder on first use.
 * formatType and esbFileName must be set before testing, since parsing and tree building both load
 * the definition from them.
 */
package com.beldador.cbesb.ui.variant.test;

import com.beldador.cbesb.common.i18n.Message;
import com.beldador.cbesb.common.mdl.IContentElement;
import com.beldador.cbesb.common.mdl.IContentGroup;
import com.beldador.cbesb.common.mdl.IContentNode;
import com.beldador.cbesb.common.mdl.IElementDefinition;
import com.beldador.cbesb.common.mdl.IMDLDocument;
import com.beldador.cbesb.common.mdl.IMessageDefinition;
import com.beldador.cbesb.common.mdl.util.FormatDefUtil;
import com.beldador.cbesb.runtime.parser.ParsingValidation;
import com.beldador.cbesb.runtime.parser.util.ParserUtil;
import com.beldador.cbesb.ui.baseformat.editor.Activator;
import com.beldador.cbesb.ui.util.MsgUtil;
import com.beldador.cbesb.ui.util.editor.BaseTestEditor;
import com.beldador.cbesb.ui.util.editor.TestEditorPageControlComposite;
import com.beldador.cbesb.ui.util.resource.ESBResourceManager;
import com.beldador.cbesb.ui.variant.editor.editors.VariantEditor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TreeAdapter;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VariantTestEditor extends BaseTestEditor {
	/**
	 * Result tree: column 0 holds definition or node names and column 1 holds parsed text content.
	 */
	public Tree treeResult;
	private TestEditorPageControlComposite composite = null;
	public Shell shell;
	/**
	 * Created in initializeTitle from the editor descriptor; this editor made it, so dispose
	 * releases it.
	 */
	private Image fTitleImage;
	public ChoseAction actionChose;

	private String testFile = "";
	/**
	 * Last mouse position over the tree, updated on every move, so the context menu actions can
	 * find the item under the cursor.
	 */
	protected Point point;
	private VariantEditor messageFormatEditor;
	private Label currentDataFile;
	/**
	 * Together with formatType this selects the definition file that test and openMDData load;
	 * clearTree does nothing while it is null or empty.
	 */
	private String esbFileName = null;
	private String formatType = null;

	// icons
	private Image msgIcon = ESBResourceManager.getPluginImage(Activator
			.getDefault(), "icons/message.ico");
	private Image eleIcon = ESBResourceManager.getPluginImage(Activator
			.getDefault(), "icons/element.ico");
	private Image groupIcon = ESBResourceManager.getPluginImage(Activator
			.getDefault(), "icons/group.ico");
	/**
	 * Marks items whose children are not yet built and will be created when the item is expanded.
	 */
	private Image refIcon = ESBResourceManager.getPluginImage(Activator
			.getDefault(), "icons/refelement.ico");

	@Override
	public void setPartName(String name) {
		super.setPartName(name);

	}

	public String getEsbFileName() {
		return esbFileName;
	}

	public void setEsbFileName(String esbFileName) {
		this.esbFileName = esbFileName;
	}

	public String getFormatType() {
		return formatType;
	}

	public void setFormatType(String formatType) {
		this.formatType = formatType;
	}

	@Override
	public void dispose() {
		// Only the image this editor created is released here, and nulling the field stops a
		// second dispose from touching it.
		if (fTitleImage != null) {
			fTitleImage.dispose();
			fTitleImage = null;
		}
		super.dispose();
	}

	@Override
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		// Site and input are set before doSetInput because initializeTitle reads getSite().getId()
		// to find this editor's descriptor.
		setSite(site);
		setInput(input);
		try {
			doSetInput(input);
		} catch (CoreException e) {
			// Core exceptions are printed rather than rethrown, so the part still opens without a
			// title image.
			e.printStackTrace();
		}
	}

	@Override
	public void setFocus() {
	}

	protected void doSetInput(IEditorInput input) throws CoreException {

		initializeTitle(input);
	}

	private void initializeTitle(IEditorInput input) {
		fTitleImage = null;
		String title = ""; //$NON-NLS-1$
		if (input != null) {
			IEditorRegistry editorRegistry = PlatformUI.getWorkbench()
					.getEditorRegistry();
			// Looks up this editor's own registry descriptor by its site id to borrow its icon; a
			// missing descriptor or image descriptor leaves the title image null.
			IEditorDescriptor editorDesc = editorRegistry.findEditor(getSite()
					.getId());
			ImageDescriptor imageDesc = editorDesc != null ? editorDesc
					.getImageDescriptor() : null;
			fTitleImage = imageDesc != null ? imageDesc.createImage() : null;
			// An input named orders.var gives the title "Test:orders.var"; with null input the
			// title stays empty and no image is created.
			title = "Test:" + input.getName(); //$NON-NLS-1$
		}
		// Update title image
		setTitleImage(fTitleImage);
		// Update title
		setPartName(title);
	}

	/**
	 * Create contents of the editor part.
	 */
	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new FillLayout());
		final SashForm sashForm = new SashForm(parent, SWT.NONE);
		Group groupResult = new Group(sashForm, SWT.NONE);
		
		groupResult.setLayout(new FormLayout());
		groupResult.setText("Result");

		currentDataFile = new Label(groupResult, SWT.NONE);
		currentDataFile.setText("Data File");
		currentDataFile.setVisible(true);
		FormData formData = new FormData();
		// Label is pinned 5 px from the top and both sides and spans from 5 to 20 px, above the
		// page controls.
		formData.bottom = new FormAttachment(0, 20);
		formData.top = new FormAttachment(0, 5);
		formData.right = new FormAttachment(100, -5);
		formData.left = new FormAttachment(0, 5);
		currentDataFile.setLayoutData(formData);

		composite = new TestEditorPageControlComposite() {
			protected void buttonGoToListener() {
				// textGoTo holds a 1-based page number and testData is 0-based, so page n parses
				// testData.get(n - 1); numbers outside 1..size are ignored, and non-numeric text
				// makes parseInt throw.
				int currentPage = Integer.parseInt(textGoTo.getText());
				if (currentPage <= testData.size() && currentPage > 0) {
					Document result = null;

					try {
						// Every page change encodes the record as UTF-8 and parses it again; if
						// encoding or parsing fails, result stays null and displayResult leaves
						// the tree empty.
						result = test(new ByteArrayInputStream(testData
								.get(currentPage - 1).getBytes("utf-8")));
					} catch (Exception ex) {
						ex.printStackTrace();
						System.err.println("getBytes() error: " + ex);
					}

					// set test result
					displayResult(result);
					labelCurrentPage.setText("Page " + currentPage + " of "
							+ testData.size());
				}
			}

			protected void buttonNextListener() {
				int currentPage = Integer.parseInt(textGoTo.getText());
				// From page 3 of 5, Next parses testData.get(3), the fourth record, and then shows
				// page 4; on the last page nothing happens.
				if (currentPage < testData.size()) {
					Document result = null;
					try {
						result = test(new ByteArrayInputStream(testData.get(
								currentPage).getBytes("utf-8")));

					} catch (Exception ex) {
						ex.printStackTrace();
						System.err.println("getBytes() error: " + ex);
					}
					// set test result
					displayResult(result);

					textGoTo.setText(String.valueOf(currentPage + 1));

					labelCurrentPage.setText("Page " + (currentPage + 1)
							+ " of " + testData.size());
				}
			}

			protected void buttonPrevListener() {
				int currentPage = Integer.parseInt(textGoTo.getText());
				// From page 3, Prev parses testData.get(1), the second record, and then shows page
				// 2; page 1 is the lower bound.
				if (currentPage > 1) {
					Document result = null;
					try {
						result = test(new ByteArrayInputStream(testData.get(
								currentPage - 2).getBytes("utf-8")));

					} catch (Exception ex) {
						ex.printStackTrace();
						System.err.println("getBytes() error: " + ex);
					}
					// set test result
					displayResult(result);

					textGoTo.setText(String.valueOf(currentPage - 1));

					labelCurrentPage.setText("Page " + (currentPage - 1)
							+ " of " + testData.size());
				}

			}

		};
		composite.createPageControlComposite(groupResult, currentDataFile);
		// All paging controls start disabled.
		composite.getButtonGoTo().setEnabled(false);
		composite.getButtonNext().setEnabled(false);
		composite.getButtonPrev().setEnabled(false);
		composite.getTextGoTo().setEnabled(false);
		composite.getLabelCurrentPage().setEnabled(false);

		treeResult = new Tree(groupResult, SWT.BORDER);
		treeResult.addTreeListener(new TreeAdapter() {

			@Override
			public void treeExpanded(TreeEvent e) {
				// lazily build the children of a collapsed reference item
				TreeItem item = (TreeItem) e.item;
				// Only items that still carry the "Element" marker are unbuilt; ordinary items
				// just expand.
				if (item == null || item.getData("Element") == null) {
					return;
				}

				// Removes the blank placeholder child, which exists only so the item shows an
				// expand arrow before its real children exist.
				for (int i = 0; i < item.getItemCount(); i++) {
					item.getItem(i).dispose();
				}

				IElementDefinition elementDefinition = (IElementDefinition) item
						.getData("Element");
				ArrayList<Node> nodeList = (ArrayList<Node>) item
						.getData("Data");

				// Several stored nodes become indexed children through the element overload of
				// displaySubChild. Otherwise the definition's children are built against the first
				// node's children, or with null data when no node was stored.
				if (nodeList.size() > 1) {
					displaySubChild(item, elementDefinition, nodeList);

				} else {

					for (int node = 0; node < elementDefinition.getChildren().length; node++) {
						if (nodeList == null || nodeList.size() == 0) {
							displayChild(elementDefinition.getChildren()[node],
									item, null);
						} else
							displayChild(elementDefinition.getChildren()[node],
									item, nodeList.get(0).getChildNodes());
					}
				}

				// Clearing both markers makes this a one-time build, so later expansions leave the
				// built children alone.
				item.setData("Element", null);
				item.setData("Data", null);
				item.setExpanded(true);

				// Columns are repacked because the new rows may hold wider text.
				TreeColumn[] columns = treeResult.getColumns();
				for (int i = 0; i < columns.length; i++) {
					columns[i].pack();
				}
			}
		});

		// add mouse listener for tree menu
		Menu menuTree = new Menu(treeResult);
		treeResult.setMenu(menuTree);

		treeResult.addMouseMoveListener(new MouseMoveListener() {
			public void mouseMove(MouseEvent e) {
				point = new Point(e.x, e.y);
			}
		});

		MenuItem menuItemExpand = new MenuItem(menuTree, SWT.NONE);
		menuItemExpand.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// getItem(point) returns null when the cursor is over no item, and expandAll then
				// returns at once.
				expandAll(treeResult, treeResult.getItem(point), true);
			}
		});

		menuItemExpand.setText(new Message(1422).getMessage());

		MenuItem menuItemCollapse = new MenuItem(menuTree, SWT.NONE);
		menuItemCollapse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				expandAll(treeResult, treeResult.getItem(point), false);
			}
		});
		menuItemCollapse.setText(new Message(1423).getMessage());

		FormData formData_1 = new FormData();
		formData_1.bottom = new FormAttachment(100, -5);
		formData_1.left = new FormAttachment(0, 5);
		formData_1.right = new FormAttachment(100, -5);
		// Tree fills the group below the page-control composite, with 5 px margins on the other
		// sides.
		formData_1.top = new FormAttachment(composite.getNewCom(), 0, SWT.BOTTOM);
		treeResult.setLayoutData(formData_1);

		TreeColumn columnOne = new TreeColumn(treeResult, SWT.LEFT);
		columnOne.setText("MDL");

		TreeColumn columnTwo = new TreeColumn(treeResult, SWT.LEFT);
		columnTwo.setText("Data");

		treeResult.setHeaderVisible(true);

		// The sash has a single child, so it takes the whole weight.
		sashForm.setWeights(new int[] { 1 });
		shell = getEditorSite().getShell();
		actionChose = new ChoseAction(this, "Chose Data");

		// Only clears the tree when esbFileName is already set; otherwise clearTree returns
		// without change.
		this.clearTree();

		addClassPath();

	}

	@Override
	protected void setInputWithNotify(IEditorInput input) {
	}

	/**
	 * expand all tree
	 */
	public void expandTree(Tree tree) {

		// Expands top-level items and recurses only into items that already have children; this
		// loop does not build lazy items itself.
		for (int i = 0; i < tree.getItemCount(); i++) {
			tree.getItem(i).setExpanded(true);
			if (tree.getItem(i).getItemCount() > 0)
				expandTreeItem(tree.getItem(i));
		}
	}

	/**
	 * expand one item of tree
	 * 
	 * @param treeItem
	 */
	public void expandTreeItem(TreeItem treeItem) {
		treeItem.setExpanded(true);
		for (int i = 0; i < treeItem.getItemCount(); i++) {
			if (treeItem.getItem(i).getItemCount() > 0)
				expandTreeItem(treeItem.getItem(i));

		}
	}

	/**
	 * Clear except the tree headers
	 */
	void clearTree() {
		// Without a definition file name there is nothing to rebuild, so the tree is left as it
		// is.
		if (esbFileName == null || esbFileName.equals("")) {
			return;
		} else {
			// Clear tree items
			cleanTree(treeResult);
			// Need re-pack columns so not to obscure headers on first column
			TreeColumn[] columns = treeResult.getColumns();
			for (int c = 0; c < columns.length; c++) {
				columns[c].pack();
			}
		}
	}

	private void cleanTree(Tree tree) {
		for (int i = tree.getItems().length - 1; i >= 0; i--) {
			tree.getItems()[i].dispose();
		}
	}

	/**
	 * Walks only top-level items that are already built; top-level items still marked lazy are
	 * skipped.
	 */
	public void expandAll(Tree tree, boolean expand) {
		TreeItem[] iterms = tree.getItems();
		for (int i = 0; i < iterms.length; i++) {
			if (iterms[i].getData("Element") == null)
				expandAll(tree, iterms[i], expand);
		}
	}

	public void expandAll(Tree tree, TreeItem treeItem, boolean expand) {
		if (treeItem == null) {
			return;
		}

		// A still-lazy item is built first, so expanding and collapsing both create its hidden
		// children before the recursion sets their state. As in treeExpanded, several stored
		// nodes are split into indexed entries.
		if (treeItem.getData("Element") != null) {
			TreeItem item = treeItem;
			if (item == null || item.getData("Element") == null) {
				return;
			}

			for (int i = 0; i < item.getItemCount(); i++) {
				item.getItem(i).dispose();
			}

			IElementDefinition elementDefinition = (IElementDefinition) item
					.getData("Element");
			ArrayList<Node> nodeList = (ArrayList<Node>) item
					.getData("Data");

			if (nodeList.size() > 1)
				displaySubChild(item, elementDefinition, nodeList);
			else
				for (int node = 0; node < elementDefinition.getChildren().length; node++) {
					if (nodeList == null || nodeList.size() == 0)
						displayChild(elementDefinition.getChildren()[node], item,
								null);
					else
						displayChild(elementDefinition.getChildren()[node], item,
								nodeList.get(0).getChildNodes());
				}

			item.setData("Element", null);
			item.setData("Data", null);
			item.setExpanded(true);
			TreeColumn[] columns = tree.getColumns();
			for (int i = 0; i < columns.length; i++) {
				columns[i].pack();
			}
		}

		// Sets this item's state, then recurses into every child, including children built just
		// above.
		treeItem.setExpanded(expand);
		TreeItem[] iterms = treeItem.getItems();
		for (int i = 0; i < iterms.length; i++) {
			expandAll(tree, iterms[i], expand);
		}
	}

	// Call this member to initial test the data file
	public void TestMDLFile(String data, String style) throws Exception {
		// Drops any stored records, then checks the line delimiter for formatType; if that check
		// fails, the tree is only cleared and nothing is parsed.
		testData.clear();
		Document result = null;
		InputStream filedata = processData(data, style);

		if (!isLineDelimiterDefault(formatType, filedata)) {
			displayResult(null);
			return;
		} else {
			// Parsing gets a new stream built from data and style rather than the stream passed to
			// the delimiter check.
			result = test(processData(data, style));
			displayResult(result);
		}
	}

	private void displayResult(Document result) {
		// Rebuilds from the document and expands only the top item; a null document leaves the
		// tree empty.
		clearTree();
		openMDData(esbFileName, treeResult, result);
		if (treeResult.getTopItem() != null)
			treeResult.getTopItem().setExpanded(true);

		TreeColumn[] columns = treeResult.getColumns();
		for (int i = 0; i < columns.length; i++) {
			columns[i].pack();
		}
	}

	public void openMDData(String fileName, Tree tree, Document result) {

		for (TreeItem item : tree.getItems()) {
			item.dispose();
		}

		// Loads the definition through the UI variant of FormatDefUtil, while test uses
		// getMdlDocFromFormatSpec.
		IMDLDocument mdlDoc = FormatDefUtil.getMdlDocFromFormatSpecUI(formatType, fileName);

		IMessageDefinition[] messageDefinition = mdlDoc
				.getAllMessageDefinitions();

		if (result != null) {
			// Each message definition adds one top-level item per DOM element carrying its name,
			// so a definition that is absent from the result adds nothing.
			for (int msg = 0; msg < messageDefinition.length; msg++) {
				DisplayMessage(messageDefinition[msg], tree, result
						.getElementsByTagName(messageDefinition[msg].getName()));
			}
		}
	}

	private void DisplayMessage(IElementDefinition elementDefinition,
			Tree tree, NodeList result) {
		// A message with child definitions is filled by displayChild against that element's child
		// nodes; a message without children shows its text content in column 1.
		for (int i = 0; i < result.getLength(); i++) {
			IElementDefinition message = elementDefinition;
			TreeItem messageItem = new TreeItem(tree, SWT.NONE);
			messageItem.setText(message.getName());
			messageItem.setImage(msgIcon);

			if (message.getChildCount() > 0) {
				for (int node = 0; node < message.getChildren().length; node++) {
					displayChild(message.getChildren()[node], messageItem,
							result.item(i).getChildNodes());
				}
			} else {
				if (result.item(i).getTextContent() != null)
					messageItem.setText(1, result.item(i).getTextContent());
			}
		}
	}

	private void displayChild(IContentNode contentNode, TreeItem messageItem,
			NodeList result) {
		// Chooses a layout by how many DOM nodes in result match the definition's name: none, one
		// or several. When result is null, nodeList stays empty, so the whole definition structure
		// is drawn with blank data.
		if (contentNode instanceof IContentElement) {

			IContentElement element = (IContentElement) contentNode;
			TreeItem elementItem = new TreeItem(messageItem, SWT.NONE);
			elementItem.setImage(eleIcon);

			IElementDefinition elementDefinition = element
					.getResolvedElementDef();
			ArrayList<Node> nodeList = new ArrayList<Node>();
			if (result != null) {
				nodeList = getElementsByTagName(result, elementDefinition
						.getName());
			}

			// No matching data: references and childless definitions get the lazy placeholder, and
			// other definitions recurse with null so their structure still appears.
			if (nodeList.size() == 0) {
				elementItem.setText(0, elementDefinition.getName());
				if (element.getRef() != null || elementDefinition.getChildCount() <= 0) {
					elementItem.setImage(refIcon);
					elementItem.setData("Element", elementDefinition);
					elementItem.setData("Data", nodeList);
					new TreeItem(elementItem, SWT.NONE);
				} else {
					for (int node = 0; node < elementDefinition.getChildren().length; node++) {
						displayChild(elementDefinition.getChildren()[node],
								elementItem, null);
					}
				}
			} else if (nodeList.size() == 1) {
				// One match: the label switches to the node's local name. A referenced definition
				// with children shows its text and stays lazy, a plain one recurses into the
				// node's children, and a leaf shows its text.
				elementItem.setText(0, nodeList.get(0).getLocalName());
				if (elementDefinition.getChildCount() > 0) {
					if (element.getRef() == null) {
						for (int node = 0; node < elementDefinition
								.getChildren().length; node++) {
							displayChild(elementDefinition.getChildren()[node],
									elementItem, nodeList.get(0)
											.getChildNodes());
						}
					} else {
						elementItem.setText(1, nodeList.get(0)
								.getTextContent());
						elementItem.setImage(refIcon);
						elementItem.setData("Element", elementDefinition);
						elementItem.setData("Data", nodeList);
						new TreeItem(elementItem, SWT.NONE);
					}
				} else {
					if (nodeList.get(0).getTextContent() != null)
						elementItem.setText(1, nodeList.get(0).getTextContent());

				}
			} else if (nodeList.size() > 1) {
				// Several matches: plain definitions expand now into indexed entries such as
				// name[0] and name[1]; referenced ones keep the whole list for lazy building.
				elementItem.setText(0, nodeList.get(0).getLocalName());
				if (element.getRef() == null)
					displaySubChild(elementItem, elementDefinition, nodeList);
				else {
					elementItem.setImage(refIcon);
					elementItem.setData("Element", elementDefinition);
					elementItem.setData("Data", nodeList);
					new TreeItem(elementItem, SWT.NONE);
				}
			}
		} else if (contentNode instanceof IContentGroup) {

			// Groups are never lazy; they follow the same none, one or several rule but always
			// build their children immediately.
			IContentGroup group = (IContentGroup) contentNode;
			TreeItem groupItem = new TreeItem(messageItem, SWT.NONE);
			groupItem.setImage(eleIcon);

			ArrayList<Node> nodeList = new ArrayList<Node>();
			if (result != null) {
				nodeList = getElementsByTagName(result, group.getName());
			}

			if (nodeList.size() == 0) {
				groupItem.setText(0, group.getName());
				if (group.getChildCount() > 0) {
					for (int node = 0; node < group.getChildren().length; node++) {
						displayChild(group.getChildren()[node], groupItem, null);
					}
				}
			} else if (nodeList.size() == 1) {
				groupItem.setText(0, nodeList.get(0).getLocalName());
				if (group.getChildCount() > 0) {
					for (int node = 0; node < group.getChildren().length; node++) {
						displayChild(group.getChildren()[node], groupItem,
								nodeList.get(0).getChildNodes());
					}
				} else {
					if (nodeList.get(0).getTextContent() != null)
						groupItem.setText(1, nodeList.get(0).getTextContent());

				}
			} else if (nodeList.size() > 1) {
				groupItem.setText(0, nodeList.get(0).getLocalName());
				displaySubChild(groupItem, group, nodeList);
			}
		}
	}

	/**
	 * Each node becomes a child labelled with its local name and index, so three nodes give
	 * name[0], name[1] and name[2]. Each child shows its text content in column 1 and has its own
	 * children built from that node.
	 */
	private void displaySubChild(TreeItem elementItem,
			IElementDefinition element, ArrayList<Node> nodeList) {
		for (int i = 0; i < nodeList.size(); i++) {
			TreeItem subElement = new TreeItem(elementItem, SWT.NONE);
			subElement.setImage(eleIcon);
			subElement.setText(0, nodeList.get(i).getLocalName() + "[" + i
					+ "]");
			if (nodeList.get(i).getTextContent() != null) {
				subElement.setText(1, nodeList.get(i).getTextContent());
			}
			if (element.getChildCount() > 0) {
				for (int node = 0; node < element.getChildren().length; node++) {
					displayChild(element.getChildren()[node], subElement,
							nodeList.get(i).getChildNodes());
				}
			} else {
				if (nodeList.get(i).getTextContent() != null)
					subElement.setText(1, nodeList.get(i).getTextContent());
			}
		}
	}

	/**
	 * Uses the same indexing as the element overload but with the group icon, and column 1 takes
	 * the node value rather than the text content.
	 */
	private void displaySubChild(TreeItem elementItem,
			IContentGroup group, ArrayList<Node> nodeList) {
		for (int i = 0; i < nodeList.size(); i++) {
			TreeItem subGroup = new TreeItem(elementItem, SWT.NONE);
			subGroup.setImage(groupIcon);
			subGroup.setText(0, nodeList.get(i).getLocalName() + "[" + i + "]");
			if (nodeList.get(i).getNodeValue() != null) {
				subGroup.setText(1, nodeList.get(i).getNodeValue());
			}
			if (group.getChildCount() > 0) {
				for (int node = 0; node < group.getChildren().length; node++) {
					displayChild(group.getChildren()[node], subGroup, nodeList
							.get(i).getChildNodes());
				}
			} 
		}
	}

	/**
	 * Returns null whenever parsing fails, and callers then render an empty tree.
	 */
	private Document test(InputStream data) {

		IMDLDocument mdlDoc = FormatDefUtil.getMdlDocFromFormatSpec(formatType, esbFileName);
		InputStream OriData = data;

		Document domDoc = null;
		try {
			//use 1st msg in the doc
			String msgName = mdlDoc.getAllMessageDefinitions()[0].getName();
			ParserUtil parser = null;
			//Do Min/Max occurrence check on the parsed doc
			if (needValidation){
				parser = new ParserUtil(getCurrentProject().getName(), ParsingValidation.MINMAX_OCCURS);
			}else {
				parser = new ParserUtil(getCurrentProject().getName(), ParsingValidation.NONE);
			}
			parser.setUI(true);
			domDoc  = parser.parse(OriData, formatType, esbFileName, msgName);
		} catch (Exception pe) {
			// The delimiter failure message is not shown as an error dialog; every other failure,
			// including one with a null message, is shown.
			if (pe.getMessage() == null || !pe.getMessage().equals("Not default line delimiter."))
				MsgUtil.showError(pe);
		}
		return domDoc;

	}

	@Override
	public void doSave(IProgressMonitor monitor) {

	}

	@Override
	public void doSaveAs() {

	}

	public String getTestFile() {
		return testFile;
	}

	public void setTestFile(String testFile) {
		this.testFile = testFile;
	}

	public VariantEditor getMessageFormatEditor() {
		return messageFormatEditor;
	}

	public void setMessageFormatEditor(VariantEditor messageFormatEditor) {
		this.messageFormatEditor = messageFormatEditor;
	}

	/**
	 * Replacing the composite does not move the tree, whose layout was attached in
	 * createPartControl to the original composite's getNewCom.
	 */
	public TestEditorPageControlComposite getComposite() {
		return composite;
	}

	public void setComposite(TestEditorPageControlComposite composite) {
		this.composite = composite;
	}

	

	public Label getCurrentDataFile() {
		return currentDataFile;
	}

	public void setCurrentDataFile(Label currentDataFile) {
		this.currentDataFile = currentDataFile;
	}

}
