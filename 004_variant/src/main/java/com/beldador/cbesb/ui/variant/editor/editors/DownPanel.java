/*
 * Connects the editor's format tree to a stacked property area below it. When a tree item is
 * selected, the previously shown item's wrapper is saved and the new item's composite is raised to
 * the top of composite_main. The editor's last item is the shared record of which item is shown.
 * Drag-and-drop and keyboard shortcuts work through the editor's clipboard, cut flag and actions.
 * The create and recover methods ask a parent wrapper that holds content to add a child, mark the
 * editor modified, and then select the new item.
 */
package com.beldador.cbesb.ui.variant.editor.editors;

import com.beldador.cbesb.common.i18n.I18N;
import com.beldador.cbesb.ui.baseformat.editor.common.FormatConstants;
import com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.AbstractItemWrapper;
import com.beldador.cbesb.ui.util.MsgUtil;
import com.beldador.cbesb.ui.util.resource.SWTResourceManager;
import com.beldador.cbesb.ui.variant.editor.actions.FieldAction;
import com.beldador.cbesb.ui.variant.editor.actions.GroupAction;
import com.beldador.cbesb.ui.variant.editor.actions.ReferenceAction;
import com.beldador.cbesb.ui.variant.editor.item.wrapper.AbstractVariantHasContentWrapper;
import com.beldador.cbesb.ui.variant.editor.item.wrapper.AbstractVariantItemWrapper;
import com.beldador.cbesb.ui.variant.editor.item.wrapper.VariantContentElementWrapper;
import com.beldador.cbesb.ui.variant.editor.item.wrapper.VariantContentGroupWrapper;
import com.beldador.cbesb.ui.variant.editor.item.wrapper.VariantReferencesWrapper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class DownPanel {
	/**
	 * Group whose StackLayout shows only the scrolled composite.
	 */
	protected Group parent;
	protected ScrolledComposite scrolledComposite;
	/**
	 * Holds one composite per item; stackLayout_main decides which one is visible.
	 */
	public Composite composite_main;
	public StackLayout stackLayout_main;
	/**
	 * Empty placeholder that stays on top until an item with a composite is selected.
	 */
	public Composite composite_Null;

	protected VariantEditor editor;
	protected Tree formatTree;

	protected StackLayout stackLayout;
	protected Point point;
	protected String dataType = "mdl:string";

	public FieldAction fieldAction;
	public ReferenceAction referenceAction;
	public GroupAction groupAction;
	public final int isGlobal = 7;

	public DownPanel(final Group parent, final VariantEditor editor, String title) {
		this.parent = parent;
		fieldAction = new FieldAction(editor, "Insert field");

		referenceAction = new ReferenceAction(editor, "Insert segment");


		groupAction = new GroupAction(editor, "Insert group");


		// The three insert actions start disabled until something else enables them.
		fieldAction.setEnabled(false);
		referenceAction.setEnabled(false);
		groupAction.setEnabled(false);

		stackLayout = new StackLayout();
		parent.setLayout(stackLayout);

		this.editor = editor;
		formatTree = this.editor.getFormatTree();

		scrolledComposite = new ScrolledComposite(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		composite_main = new Composite(scrolledComposite, SWT.NONE);

		composite_main.setLocation(0, 0);

		stackLayout_main = new StackLayout();
		composite_main.setLayout(stackLayout_main);

		composite_Null = new Composite(composite_main, SWT.NONE);
		composite_Null.setLayout(new StackLayout());
		stackLayout_main.topControl = composite_Null;
		stackLayout.topControl = scrolledComposite;
		// ScrolledComposite shows its content at the content's own size, so this fixed size sets
		// the area that can be scrolled.
		composite_main.setSize(450, 270);
		scrolledComposite.setContent(composite_main);
		addListener();
	}

	public StackLayout getStackLayout_main() {
		return stackLayout_main;
	}

	public Composite getComposite_main() {
		return composite_main;
	}

	public void addListener() {

		// Only the first selected item is shown, and any exception is reported through MsgUtil
		// rather than thrown into the SWT event loop.
		formatTree.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				TreeItem item = null;
				try {
					if (formatTree.getSelectionCount() > 0) {
						item = formatTree.getSelection()[0];
						selectItem(item);
					}
				} catch (Exception ev) {
					MsgUtil.showError(ev);
				}
			}
		});
		final int dropFeedback = DND.FEEDBACK_INSERT_AFTER | DND.FEEDBACK_SCROLL;

		Transfer[] types = new Transfer[] { TextTransfer.getInstance() };
		// Items can be dragged only as a move.
		int operations = DND.DROP_MOVE;

		DragSource source = new DragSource(formatTree, operations);
		source.setTransfer(types);
		source.addDragListener(new DragSourceListener() {
			public void dragStart(DragSourceEvent event) {

				// Cancels a drag that starts with nothing selected.
				if (formatTree.getSelectionCount() == 0) {
					event.doit = false;
				}
			}

			public void dragSetData(DragSourceEvent event) {
				// The text payload is the first column of the first selected item. The items
				// themselves travel through the editor's clipboard, which is set here and cleared
				// when the drag finishes.
				if (TextTransfer.getInstance().isSupportedType(event.dataType)) {
					event.data = formatTree.getSelection()[0].getText(0);
					if (formatTree.getSelection().length > 0) {
						editor.setClipboard(formatTree.getSelection());
					}
				}
			}

			public void dragFinished(DragSourceEvent event) {
				// Runs whether or not the drop succeeded, so a stale clipboard never outlives the
				// drag.
				editor.setClipboard(null);
			}
		});
		DropTarget dt = new DropTarget(formatTree, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK);
		dt.setTransfer(types);
		dt.addDropListener(new DropTargetAdapter() {
			public void dragEnter(DropTargetEvent e) {

				// A default operation is turned into a move, matching the move-only drag source.
				if (e.detail == DND.DROP_DEFAULT) {
					e.detail = DND.DROP_MOVE;
				}
				e.feedback = dropFeedback;
			}

			public void dragLeave(DropTargetEvent e) {
			}

			public void dragOperationChanged(DropTargetEvent e) {

				if (e.detail == DND.DROP_DEFAULT) {
					e.detail = DND.DROP_MOVE;
				}
				e.feedback = dropFeedback;
			}

			public void dragOver(DropTargetEvent e) {
				e.feedback = dropFeedback;
			}

			public void drop(DropTargetEvent e) {

				// A drop that lands on no item just clears the clipboard.
				if (e.item == null) {
					editor.setClipboard(null);
					return;
				}
				// With an empty clipboard there is nothing to paste, for example when the drag did
				// not come from this tree.
				if (editor.getClipboard() == null) {
					return;
				}
				TreeItem eventItem = (TreeItem) e.item;
				AbstractVariantItemWrapper wrapper = (AbstractVariantItemWrapper) eventItem.getData();
				// Pasting into the target item takes priority over pasting after it. The paste
				// runs with the editor's cut flag raised and lowers it afterwards, so a drag acts
				// like a cut and paste.
				if (TextTransfer.getInstance().isSupportedType(e.currentDataType)) {
					if (wrapper.enablePaste()) {
						editor.setCut(true);
						editor.pasteTreeItemAction.run(eventItem);
						editor.setCut(false);
					} else if (wrapper.enablePasteBeforeOrAfter()) {
						editor.setCut(true);
						editor.pasteAfterTreeItemAction.run(eventItem);
						editor.setCut(false);
					}
				}
				editor.setClipboard(null);
			}

			public void dropAccept(DropTargetEvent event) {
			}
		});
		dt.setTransfer(new Transfer[] { TextTransfer.getInstance() });
		final Tree tree = formatTree;
		tree.addMouseMoveListener(new MouseMoveListener() {
			public void mouseMove(final MouseEvent e) {
			}
		});

		tree.addKeyListener(new KeyListener() {
			public void keyPressed(final KeyEvent e) {
				// Delete asks for confirmation first. OK deletes and marks the editor modified;
				// Cancel and any other answer leave the tree unchanged.
				if (e.keyCode == SWT.DEL) {
					if (tree.getSelectionCount() == 0) {
						return;
					}
					int open = MsgUtil.confirmDialog(I18N.getString(1824), "");
					switch (open) {
					case SWT.OK:
						editor.deleteTreeItemAction.run();
						editor.editorModified(true);
						break;
					case SWT.CANCEL:
						return;
					default:
						break;
					}
				} else if ((e.stateMask == SWT.CONTROL) && ((e.keyCode == 'c') || (e.keyCode == 'C'))) {

					if (tree.getSelectionCount() > 0) {
						editor.setClipboard(tree.getSelection());
					}
				} else if (e.stateMask == SWT.CONTROL && (e.keyCode == 'v' || e.keyCode == 'V')) {
					if (tree.getSelectionCount() == 0) {
						return;
					}
					TreeItem selected = tree.getSelection()[0];

					if (editor.getClipboard() == null) {
						return;
					}
					AbstractVariantItemWrapper wrapper = (AbstractVariantItemWrapper) selected.getData();
					if (wrapper.enablePaste() || wrapper.enablePasteBeforeOrAfter()) {
						if (wrapper.enablePaste())
							editor.pasteTreeItemAction.run();

						else if (wrapper.enablePasteBeforeOrAfter())
							editor.pasteAfterTreeItemAction.run();
					} else
						return;

				} else if (e.stateMask == SWT.CONTROL && (e.keyCode == 'x' || e.keyCode == 'X')) {
					// Cut passes the whole selection to the editor.
					editor.cutItem(tree.getSelection());

				} else if (e.stateMask == SWT.CONTROL && (e.keyCode == 'g' || e.keyCode == 'G')) {
					// Ctrl+G, Ctrl+R and Ctrl+L run the editor's group, reference and field
					// actions, and Ctrl+Z and Ctrl+Y run undo and redo.
					editor.groupAction.run();

				} else if (e.stateMask == SWT.CONTROL && (e.keyCode == 'r' || e.keyCode == 'R')) {
					editor.referenceAction.run();

				} else if (e.stateMask == SWT.CONTROL && (e.keyCode == 'l' || e.keyCode == 'L')) {
					editor.fieldAction.run();

				} else if (e.stateMask == SWT.CONTROL && (e.keyCode == 'z' || e.keyCode == 'Z')) {
					editor.undoAction.run();

				} else if (e.stateMask == SWT.CONTROL
						&& (e.keyCode == 'y' || e.keyCode == 'Y')) {
					editor.redoAction.run();

				} else if (e.keyCode == SWT.CR) {
					if (tree.getSelectionCount() == 0) {
						return;
					} else if (tree.getSelection()[0].getParentItem() == null) {
						return;
					}

					// Enter shows the parent item's panel. selectItem sets the tree selection only
					// on the first selection, so the tree highlight stays where it is; the key is
					// not passed on, as the native tree would select the highlighted item again.
					e.doit = false;
					selectItem(tree.getSelection()[0].getParentItem());

				}

			}

			public void keyReleased(final KeyEvent e) {
			}
		});
	}

	/**
	 * Always expands the item. When its wrapper has a composite, model values are loaded into the
	 * controls, validation errors are shown, the composite is raised and the editor refreshes its
	 * actions. An item without a composite leaves the previous panel on top. layout() is needed so
	 * the stack change becomes visible.
	 */
	public void switchSelect(TreeItem item) {
		item.setExpanded(true);
		AbstractVariantItemWrapper wrapper = (AbstractVariantItemWrapper) item.getData();
		AbstractVariantComposite composite = wrapper.getComposite();
		if (composite != null) {
			wrapper.modelToControl();
			wrapper.showValidateError();
			stackLayout_main.topControl = composite;
			editor.actionChoice();
		}
		composite_main.setSize(composite_main.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		composite_main.layout();
	}

	/**
	 * On the very first selection there is nothing to save, so the item is selected, shown and
	 * recorded. Later, the last shown item is saved unless it has been disposed. A refused save
	 * puts the tree selection back on that item and returns false, so the new item is neither
	 * shown nor recorded.
	 */
	public boolean selectItem(TreeItem item) {
		TreeItem lastItem = editor.getLastItem();
		if (lastItem == null) {
			formatTree.setSelection(item);
			switchSelect(item);
			editor.setLastItem(item);
			return true;
		}
		if ((!lastItem.isDisposed()) && (!saveItem(lastItem))) {
			formatTree.setSelection(editor.getLastItem());
			return false;
		}

		switchSelect(item);
		editor.setLastItem(item);
		return true;
	}
	
	/**
	 * Writes the item's wrapper state through save and reports success.
	 */
	public boolean saveItem(TreeItem item) {
		AbstractVariantItemWrapper wrapper = (AbstractVariantItemWrapper) item.getData();
		wrapper.save();
		return true;
	}


	/**
	 * Only a parent whose wrapper holds content can take children; any other parent gives null and
	 * nothing changes. index is passed to the wrapper, and createElement uses -1. The tree
	 * selection is set explicitly because selectItem sets it only on the first selection.
	 */
	public TreeItem createChildElement(TreeItem parentItem, int index) {
		AbstractVariantItemWrapper parentWrapper = (AbstractVariantItemWrapper) parentItem.getData();
		if (parentWrapper instanceof AbstractVariantHasContentWrapper) {
			VariantContentElementWrapper wrapper = ((AbstractVariantHasContentWrapper) parentWrapper)
					.createChildElement(index);
			parentItem.setExpanded(true);
			editor.editorModified(true);
			formatTree.setSelection(wrapper.getTreeItem());
			selectItem(wrapper.getTreeItem());
			return wrapper.getTreeItem();
		}
		return null;
	}

	/**
	 * Passes -1 as the position.
	 */
	public TreeItem recoverChildElement(TreeItem parentItem, AbstractItemWrapper oldWrapper) {
		return recoverChildElement(parentItem, oldWrapper, -1);
	}

	/**
	 * Rebuilds a child from an existing wrapper at the given index. oldWrapper must be a
	 * VariantContentElementWrapper, or the cast throws ClassCastException.
	 */
	public TreeItem recoverChildElement(TreeItem parentItem, AbstractItemWrapper oldWrapper, int index) {
		AbstractVariantItemWrapper parentWrapper = (AbstractVariantItemWrapper) parentItem.getData();
		if (parentWrapper instanceof AbstractVariantHasContentWrapper) {
			VariantContentElementWrapper wrapper = ((AbstractVariantHasContentWrapper) parentWrapper)
					.recoverChildElement((VariantContentElementWrapper) oldWrapper, index);
			parentItem.setExpanded(true);
			editor.editorModified(true);
			formatTree.setSelection(wrapper.getTreeItem());
			selectItem(wrapper.getTreeItem());
			return wrapper.getTreeItem();
		}
		return null;
	}


	/**
	 * Groups created here always use position -1.
	 */
	public TreeItem createGroup(TreeItem parentItem) {
		AbstractVariantItemWrapper parentWrapper = (AbstractVariantItemWrapper) parentItem.getData();
		if (parentWrapper instanceof AbstractVariantHasContentWrapper) {
			VariantContentGroupWrapper wrapper = ((AbstractVariantHasContentWrapper) parentWrapper)
					.createGroup(-1);
			parentItem.setExpanded(true);
			editor.editorModified(true);
			formatTree.setSelection(wrapper.getTreeItem());
			selectItem(wrapper.getTreeItem());
			return wrapper.getTreeItem();
		}
		return null;
	}

	public TreeItem recoverGroup(TreeItem parentItem, AbstractItemWrapper oldWrapper) {
		return recoverGroup(parentItem, oldWrapper, -1);
	}

	/**
	 * Same as recoverChildElement, but oldWrapper must be a VariantContentGroupWrapper.
	 */
	public TreeItem recoverGroup(TreeItem parentItem, AbstractItemWrapper oldWrapper, int index) {
		AbstractVariantItemWrapper parentWrapper = (AbstractVariantItemWrapper) parentItem.getData();
		if (parentWrapper instanceof AbstractVariantHasContentWrapper) {
			VariantContentGroupWrapper wrapper = ((AbstractVariantHasContentWrapper) parentWrapper)
					.recoverGroup((VariantContentGroupWrapper) oldWrapper, index);
			parentItem.setExpanded(true);
			editor.editorModified(true);
			formatTree.setSelection(wrapper.getTreeItem());
			selectItem(wrapper.getTreeItem());
			return wrapper.getTreeItem();
		}
		return null;
	}


	/**
	 * A null item is ignored. Otherwise the single item becomes the clipboard, the cut flag is set
	 * and the editor is marked modified.
	 */
	protected void cutItem(TreeItem treeItem) {

		if (treeItem != null) {
			editor.setClipboard(new TreeItem[] { treeItem });
			editor.setCut(true);
			editor.editorModified(true);
		}
	}


	/**
	 * Takes the file name between the last separator and the last dot of the item's text. For
	 * example, "a/b/seg.xsd" gives "seg". With no forward slash it falls back to backslash, so
	 * "C:\\fmt\\seg.xsd" also gives "seg".
	 */
	public void markRed(Tree tree, TreeItem item){
	

		String ref=item.getText();

		String ref_string=null;

		int lastIndex=ref.lastIndexOf("/");

		if(lastIndex==-1){

			ref_string=ref.substring(ref.lastIndexOf("\\")+1,ref.lastIndexOf("."));

		}else{

			ref_string=ref.substring(ref.lastIndexOf("/")+1,ref.lastIndexOf("."));

		}

		TreeItem[] treeItems=tree.getItems();

		// Searches from every top-level item, so the whole tree is covered.
		for(int i=0;i<treeItems.length;i++){

			markRed(treeItems[i],ref_string);

		}

	}
	/**
	 * Depth-first walk that colours red every item whose text equals ref and whose data equals 9.
	 * A match does not stop the descent, so matching descendants are coloured too.
	 */
	public void markRed(TreeItem treeItem,String ref){

		if(treeItem.getText().equals(ref)&&treeItem.getData().equals(FormatConstants.TYPE_REFELEMENT)){

			treeItem.setForeground(SWTResourceManager.getColor(255, 0, 0));
		}

		TreeItem[] treeItems=treeItem.getItems();

		for(int i=0;i<treeItems.length;i++){

			markRed(treeItems[i],ref);

		}

		return;

	}


	/**
	 * Segment references are always added at position -1.
	 */
	public TreeItem createSegmentReference(TreeItem parentItem) {
		AbstractVariantItemWrapper parentWrapper = (AbstractVariantItemWrapper) parentItem.getData();
		if (parentWrapper instanceof AbstractVariantHasContentWrapper) {
			VariantReferencesWrapper wrapper = ((AbstractVariantHasContentWrapper) parentWrapper)
					.createReferenceElement(-1);
			parentItem.setExpanded(true);
			editor.editorModified(true);
			formatTree.setSelection(wrapper.getTreeItem());
			selectItem(wrapper.getTreeItem());
			return wrapper.getTreeItem();
		}
		return null;
	}

	/**
	 * Rebuilds a reference from oldWrapper at index, then expands the parent, marks the editor
	 * modified and selects the new item, like the other recover methods.
	 */
	public TreeItem recoverSegmentReference(TreeItem parentItem, VariantReferencesWrapper oldWrapper, int index) {
		AbstractVariantItemWrapper parentWrapper = (AbstractVariantItemWrapper) parentItem.getData();
		if (parentWrapper instanceof AbstractVariantHasContentWrapper) {
			VariantReferencesWrapper wrapper = ((AbstractVariantHasContentWrapper) parentWrapper)
					.recoverReferenceElement(oldWrapper, index);
			parentItem.setExpanded(true);
			editor.editorModified(true);
			formatTree.setSelection(wrapper.getTreeItem());
			selectItem(wrapper.getTreeItem());
			return wrapper.getTreeItem();
		}
		return null;
	}

	/**
	 * Passes -1 as the position.
	 */
	public TreeItem recoverSegmentReference(TreeItem parentItem, VariantReferencesWrapper oldWrapper) {
		return recoverSegmentReference(parentItem, oldWrapper, -1);
	}


	public Group getParent() {
		return parent;
	}

	public void setParent(Group parent) {
		this.parent = parent;
	}

	/**
	 * Saves the selected item first and stops if the save is refused, then adds a child at
	 * position -1.
	 */
	public void createElement() {
		Tree tree = formatTree;
		if (tree.getSelection()[0] != null) {
			if (!this.saveItem(tree.getSelection()[0])) {
				return;
			}
			this.createChildElement(tree.getSelection()[0], -1);
		}
	}

	/**
	 * Same save-then-create order as createElement, but it adds a group.
	 */
	public void createGroup() {
		Tree tree = formatTree;
		if (tree.getSelection()[0] != null) {
			if(!editor.getDownPanel().saveItem(tree.getSelection()[0]))
			return;
			this.createGroup(tree.getSelection()[0]);
		}
	}

	/**
	 * Same save-then-create order, but it adds a segment reference.
	 */
	public void createReference() {
		Tree tree = formatTree;
		if (tree.getSelection()[0] != null) {
			if(!this.saveItem(tree.getSelection()[0]))
			return;
			this.createSegmentReference(tree.getSelection()[0]);
		}
	}

	public Point getPoint() {
		return point;
	}

	public void setPoint(Point point) {
		this.point = point;
	}

	public FieldAction getFieldAction() {
		return fieldAction;
	}

	public void setFieldAction(FieldAction fieldAction) {
		this.fieldAction = fieldAction;
	}

	public GroupAction getGroupAction() {
		return groupAction;
	}

	public void setGroupAction(GroupAction groupAction) {
		this.groupAction = groupAction;
	}

	public ReferenceAction getReferenceAction() {
		return referenceAction;
	}

	public void setReferenceAction(ReferenceAction referenceAction) {
		this.referenceAction = referenceAction;
	}

	public Tree getFormatTree() {
		return formatTree;
	}

	/**
	 * Only swaps the stored reference. The listeners added in the constructor stay on the tree
	 * that was current then.
	 */
	public void setFormatTree(Tree midPanel) {
		this.formatTree = midPanel;
	}

}
