/*
 * The editor of *.mdl files. The definition tree (DefinitionItemWrapper with the include/import
 * group, messages, global elements and their content) is on the left; the selected item's
 * BaseTreeItemView sits above the ErrorViewComposite on the right. The tree's context menu offers
 * the 002 actions, enabled from the selected wrapper and the clipboard; the wrappers and the
 * operations do the work. Save writes the document to its file (or the one Save As picked),
 * updates taggedMDL.xml and refreshes the project.
 */
package com.beldador.cbesb.ui.baseformat.editor;

import com.beldador.cbesb.common.i18n.Message;
import com.beldador.cbesb.common.mdl.IContentElement;
import com.beldador.cbesb.common.mdl.IContentGroup;
import com.beldador.cbesb.common.mdl.IContentNode;
import com.beldador.cbesb.common.mdl.IElementDefinition;
import com.beldador.cbesb.common.mdl.IMDLDocReference;
import com.beldador.cbesb.common.mdl.IMDLDocument;
import com.beldador.cbesb.common.mdl.IMessageDefinition;
import com.beldador.cbesb.common.mdl.impl.MDLDocReferenceImpl;
import com.beldador.cbesb.common.mdl.util.FormatDefUtil;
import com.beldador.cbesb.ui.baseformat.editor.actions.AddEleChildTreeItemAction;
import com.beldador.cbesb.ui.baseformat.editor.actions.AddEleSiblingTreeItemAction;
import com.beldador.cbesb.ui.baseformat.editor.actions.AddGroupTreeItemAction;
import com.beldador.cbesb.ui.baseformat.editor.actions.AddRefTreeItemAction;
import com.beldador.cbesb.ui.baseformat.editor.actions.CopyTreeItemAction;
import com.beldador.cbesb.ui.baseformat.editor.actions.CutTreeItemAction;
import com.beldador.cbesb.ui.baseformat.editor.actions.DeleteTreeItemAction;
import com.beldador.cbesb.ui.baseformat.editor.actions.DownAction;
import com.beldador.cbesb.ui.baseformat.editor.actions.PasteTreeItemAction;
import com.beldador.cbesb.ui.baseformat.editor.actions.PasteTreeItemAfterAction;
import com.beldador.cbesb.ui.baseformat.editor.actions.PasteTreeItemBeforeAction;
import com.beldador.cbesb.ui.baseformat.editor.actions.UpAction;
import com.beldador.cbesb.ui.baseformat.editor.composites.BaseFormatEditor;
import com.beldador.cbesb.ui.baseformat.editor.composites.BaseTreeItemView;
import com.beldador.cbesb.ui.baseformat.editor.composites.ErrorViewComposite;
import com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.AbstractHasContentNodeWrapper;
import com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.AbstractItemWrapper;
import com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.AbstractMdlItemWrapper;
import com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.ContentElementItemWrapper;
import com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.ContentGroupItemWrapper;
import com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.DefinitionItemWrapper;
import com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.GlobalElementItemWrapper;
import com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.ImportItemWrapper;
import com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.IncludeAndImportGroupItemWrapper;
import com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.IncludeItemWrapper;
import com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.MessageItemWrapper;
import com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.ReferencesItemWrapper;
import com.beldador.cbesb.ui.baseformat.editor.utils.FormatUtil;
import com.beldador.cbesb.ui.util.MsgUtil;
import com.beldador.cbesb.ui.util.ProjectUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Edits one IMDLDocument that init loads from the input file. init must run before
 * createPartControl, which mirrors the document into wrappers and builds the menu. Each wrapper
 * edits the part of the document it holds. The base class state (lastItem, clipboard, the change
 * flag, undo and redo) is shared with the actions. Selecting an item first writes the previous
 * item's controls back into the document through saveItem and then fills a fresh view from the
 * model. The base class's undo and paste re-insert wrappers through recoverItem and the recover
 * and create methods. These add the item, expand its parent and mark the editor dirty, and only
 * the two-argument forms also select the result. Saving serializes the whole document.
 */
public class MDLEditor extends BaseFormatEditor {

	/**
	 * The document every wrapper edits. It is loaded in init and written out whole by doSave.
	 */
	private IMDLDocument mdlDoc;
	/**
	 * Full path of the file Save writes; Save As replaces it.
	 */
	private String filePath;
	/**
	 * The project that is refreshed after each save. Save As changes it only when the chosen file
	 * lies in the workspace.
	 */
	private String projectName;

	private Tree formatTree;
	private DefinitionItemWrapper root;
	private ScrolledComposite scroll;
	/**
	 * Holds one BaseTreeItemView per wrapper name (see AbstractMdlItemWrapper.getComposite); the
	 * stack shows the selected item's view, or the empty composite for an item without one.
	 */
	private Composite propMain;
	private StackLayout propStack = new StackLayout();
	/**
	 * Shown in the stack for an item whose wrapper has no view.
	 */
	private Composite emptyView;
	private ErrorViewComposite errorView;

	/**
	 * Created by createActions, and the context menu refreshes their enablement through
	 * updateActions each time it opens.
	 */
	public AddEleChildTreeItemAction addEleChildAction;
	public AddEleSiblingTreeItemAction addEleSiblingAction;
	public AddGroupTreeItemAction addGroupAction;
	public AddRefTreeItemAction addRefAction;
	public CopyTreeItemAction copyAction;
	public CutTreeItemAction cutAction;
	public PasteTreeItemAction pasteAction;
	public PasteTreeItemBeforeAction pasteBeforeAction;
	public PasteTreeItemAfterAction pasteAfterAction;
	public DeleteTreeItemAction deleteAction;
	public UpAction upAction;
	public DownAction downAction;

	/**
	 * The action bars are shared by all editors of the type: the one that becomes active puts its
	 * own Undo and Redo in them.
	 */
	private IPartListener2 activation = new IPartListener2() {
		public void partActivated(IWorkbenchPartReference ref) {
			// The listener hears about every part on the page, so it acts only when this editor is
			// the one activated.
			if (ref.getPart(false) == MDLEditor.this) {
				getEditorSite().getActionBars().setGlobalActionHandler(ActionFactory.UNDO.getId(), undoAction);
				getEditorSite().getActionBars().setGlobalActionHandler(ActionFactory.REDO.getId(), redoAction);
				getEditorSite().getActionBars().updateActionBars();
			}
		}
	};

	/**
	 * Rejects any input that is not a workspace file, then reads the document from the file's
	 * location on disk. A null document ends the open with PartInitException, so the other methods
	 * can rely on mdlDoc being set.
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		if (!(input instanceof IFileEditorInput))
			throw new PartInitException("Invalid Input: Must be IFileEditorInput");
		setSite(site);
		setInput(input);
		IFile file = ((IFileEditorInput) input).getFile();
		filePath = file.getLocation().toOSString();
		projectName = file.getProject().getName();
		mdlDoc = FormatDefUtil.getMdlDocFromPath(filePath);
		if (mdlDoc == null)
			throw new PartInitException("Cannot read " + filePath);
		setPartName(input.getName());
	}

	public void createPartControl(Composite parent) {
		SashForm sashForm = new SashForm(parent, SWT.HORIZONTAL);
		formatTree = new Tree(sashForm, SWT.BORDER | SWT.MULTI);
		SashForm sashRight = new SashForm(sashForm, SWT.VERTICAL);
		scroll = new ScrolledComposite(sashRight, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		scroll.setExpandHorizontal(true);
		scroll.setExpandVertical(true);
		propMain = new Composite(scroll, SWT.NONE);
		propMain.setLayout(propStack);
		emptyView = new Composite(propMain, SWT.NONE);
		scroll.setContent(propMain);
		errorView = new ErrorViewComposite(sashRight, SWT.NONE, this);
		// The tree takes a third of the width. On the right, the view takes three quarters of the
		// height and the error list takes the rest.
		sashRight.setWeights(new int[] { 3, 1 });
		sashForm.setWeights(new int[] { 1, 2 });

		root = new DefinitionItemWrapper(this, formatTree, SWT.NONE, mdlDoc, getEditorInput().getName());
		IMDLDocReference[] references = mdlDoc.getAllMDLDocReferences();
		// The include/import group exists only when there are references. Created at index 0, it
		// is the definition's first child, and updateActions relies on that when it limits upward
		// moves.
		if (references.length > 0) {
			IncludeAndImportGroupItemWrapper group = new IncludeAndImportGroupItemWrapper(root, SWT.NONE, 0);
			for (IMDLDocReference reference : references) {
				if (reference.getType() == MDLDocReferenceImpl.IMPORT)
					new ImportItemWrapper(group, SWT.NONE, reference);
				else
					new IncludeItemWrapper(group, SWT.NONE, reference);
			}
		}
		// Messages come first under the definition, followed by global elements, each with its
		// content built recursively.
		for (IMessageDefinition message : mdlDoc.getAllMessageDefinitions())
			makeContent(new MessageItemWrapper(root, SWT.NONE, message), message.getChildren());
		for (IElementDefinition element : mdlDoc.getAllElementDefinitions())
			makeContent(new GlobalElementItemWrapper(root, SWT.NONE, element), element.getChildren());
		root.getTreeItem().setExpanded(true);

		createActions();
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// Each null entry becomes a separator, which splits the menu into undo/redo, clipboard,
		// add, and delete/move sections.
		IAction[] menu = { undoAction, redoAction, null, copyAction, cutAction, pasteAction, pasteBeforeAction,
				pasteAfterAction, null, addEleChildAction, addEleSiblingAction, addGroupAction, addRefAction, null,
				deleteAction, upAction, downAction };
		for (IAction action : menu) {
			if (action == null)
				menuMgr.add(new Separator());
			else
				menuMgr.add(action);
		}
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager m) {
				// Enablement depends on the current selection and clipboard, so it is worked out
				// anew each time the menu opens.
				updateActions();
			}
		});
		formatTree.setMenu(menuMgr.createContextMenu(formatTree));
		formatTree.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// With several items selected, only the first one is shown in the view.
				if (formatTree.getSelectionCount() > 0)
					selectItem(formatTree.getSelection()[0]);
			}
		});
		// This listener is removed again in dispose.
		getSite().getPage().addPartListener(activation);

		formatTree.setSelection(root.getTreeItem());
		// Setting the tree selection from code fires no selection event, so the root view is shown
		// explicitly.
		selectItem(root.getTreeItem());
	}

	/**
	 * A content element with a local definition is an element (its content follows); one without
	 * is a reference to a global element.
	 */
	private void makeContent(AbstractHasContentNodeWrapper parent, IContentNode[] nodes) {
		// Groups and locally defined elements recurse into their children. References are leaves.
		for (IContentNode node : nodes) {
			if (node instanceof IContentGroup) {
				IContentGroup group = (IContentGroup) node;
				makeContent(new ContentGroupItemWrapper(parent, SWT.NONE, group), group.getChildren());
			} else {
				IContentElement element = (IContentElement) node;
				if (element.getElementDefinition() == null)
					new ReferencesItemWrapper(parent, SWT.NONE, -1, element);
				else
					makeContent(new ContentElementItemWrapper(parent, SWT.NONE, element),
							element.getElementDefinition().getChildren());
			}
		}
	}

	protected void createActions() {
		super.createActions();
		addEleChildAction = new AddEleChildTreeItemAction(this, formatTree, null, null);
		addEleSiblingAction = new AddEleSiblingTreeItemAction(this, formatTree, null, null);
		addGroupAction = new AddGroupTreeItemAction(this, formatTree, null, null);
		addRefAction = new AddRefTreeItemAction(this, formatTree, null, null);
		copyAction = new CopyTreeItemAction(this, formatTree, null, null);
		cutAction = new CutTreeItemAction(this, formatTree, null, null);
		pasteAction = new PasteTreeItemAction(this, formatTree, null, null);
		pasteBeforeAction = new PasteTreeItemBeforeAction(this, formatTree, null, new Message(1817).getMessage(), null);
		pasteAfterAction = new PasteTreeItemAfterAction(this, formatTree, null, new Message(1818).getMessage(), null);
		deleteAction = new DeleteTreeItemAction(this, formatTree, null, null);
		upAction = new UpAction(this, formatTree, null, "Move Up", null);
		downAction = new DownAction(this, formatTree, null, "Move Down", null);
	}

	/**
	 * Enables the actions for the first selected item. Copy, cut, delete and the moves apply to
	 * items below the definition other than the include/import group; an item moves up only past
	 * a sibling that is not that group.
	 */
	public void updateActions() {
		TreeItem[] items = formatTree.getSelection();
		// node is true only when something is selected and every selected item lies below the
		// definition without being the include/import group. For example, a selection that
		// includes the root disables copy, cut, delete and the moves.
		boolean node = items.length > 0;
		for (TreeItem item : items)
			node &= item.getParentItem() != null && !(item.getData() instanceof IncludeAndImportGroupItemWrapper);
		// With nothing selected, the add and paste actions are judged against the definition
		// itself.
		TreeItem first = (items.length > 0) ? items[0] : root.getTreeItem();
		AbstractMdlItemWrapper wrapper = (AbstractMdlItemWrapper) first.getData();
		copyAction.setEnabled(node);
		cutAction.setEnabled(node);
		deleteAction.setEnabled(node);
		pasteAction.setEnabled(enablePasteAsChild(first) || enablePasteAsSibling(first));
		pasteBeforeAction.setEnabled(enablePasteAsSibling(first));
		pasteAfterAction.setEnabled(enablePasteAsSibling(first));
		addEleChildAction.setEnabled(wrapper.enableChildElement());
		// The definition has no siblings, so an element sibling can never be added to it.
		addEleSiblingAction.setEnabled(first != root.getTreeItem() && wrapper.enableSiblingElement());
		addGroupAction.setEnabled(wrapper.enableGroup());
		addRefAction.setEnabled(wrapper.enableReference());
		TreeItem parent = first.getParentItem();
		int index = (parent == null) ? 0 : parent.indexOf(first);
		// When node is false, the && stops before parent is used, and parent is null only for the
		// root, which makes node false. When the group sits at index 0, an item at index 1 cannot
		// move up past it, while an item at index 2 can.
		upAction.setEnabled(node && index > (parent.getItem(0).getData() instanceof IncludeAndImportGroupItemWrapper ? 1 : 0));
		downAction.setEnabled(node && index < parent.getItemCount() - 1);
	}

	public boolean enablePasteAsChild(TreeItem item) {
		return canPasteUnder(item);
	}

	public boolean enablePasteAsSibling(TreeItem item) {
		// The definition has no parent, so nothing can be pasted beside it.
		return item.getParentItem() != null && canPasteUnder(item.getParentItem());
	}

	/**
	 * Whether every clipboard item may go under the target, which must not be one of them or
	 * inside one: a message only under the definition, an include or import only in the
	 * include/import group, a group or reference where the target allows one, any other element
	 * where the target takes child elements.
	 */
	private boolean canPasteUnder(TreeItem target) {
		// The result is false when the clipboard is null or empty.
		if (clipboard == null || clipboard.length == 0)
			return false;
		AbstractMdlItemWrapper targetWrapper = (AbstractMdlItemWrapper) target.getData();
		for (TreeItem item : clipboard) {
			// A clipboard item disposed since it was copied, for example by a delete, blocks the
			// whole paste.
			if (item.isDisposed())
				return false;
			// Walks from the target up to the definition, so an item cannot be pasted into itself
			// or into any of its descendants.
			for (TreeItem up = target; up != null; up = up.getParentItem())
				if (up == item)
					return false;
			Object wrapper = item.getData();
			// ImportItemWrapper counts as an IncludeItemWrapper, since recoverImport passes it as
			// one, so imports follow the include rule. Global and content elements fall through to
			// the last case.
			boolean fits = wrapper instanceof MessageItemWrapper ? targetWrapper.enableChildMessage()
					: wrapper instanceof IncludeItemWrapper ? targetWrapper instanceof IncludeAndImportGroupItemWrapper
					: wrapper instanceof ContentGroupItemWrapper ? targetWrapper.enableGroup()
					: wrapper instanceof ReferencesItemWrapper ? targetWrapper.enableReference()
					: targetWrapper.enableChildElement();
			if (!fits)
				return false;
		}
		return true;
	}

	/**
	 * A copy is never a cut, whatever an earlier cut left in the flag.
	 */
	public void copyItem(TreeItem[] items) {
		super.copyItem(items);
		// Runs after the base copy, so a later paste keeps the copied originals instead of
		// treating them as moved.
		setCut(false);
	}

	/**
	 * Saves the item on show and shows the selected one: its values, its errors and its view.
	 */
	public boolean selectItem(TreeItem item) {
		// The previous item's edited values still sit in the view, so they must be written back
		// before the view is disposed below.
		if (lastItem != null && !lastItem.isDisposed())
			saveItem(lastItem);
		// drop the highlight of referrers from a refused delete or move
		FormatUtil.setTreeDefColor(formatTree);
		// a view keeps the text of fields whose value is unset, so each item gets a fresh one
		if (getCurrentTreeItemView() != null)
			getCurrentTreeItemView().dispose();
		getCompositeContainer().clear();
		AbstractMdlItemWrapper wrapper = (AbstractMdlItemWrapper) item.getData();
		BaseTreeItemView view = wrapper.getComposite();
		if (view != null) {
			// The new view starts empty, so the model values are loaded into it before its errors
			// are shown.
			wrapper.modelToControl();
			wrapper.showValidateError();
		} else
			errorView.setErrorList(null);
		propStack.topControl = (view != null) ? view : emptyView;
		propMain.layout();
		// The minimum size is recomputed so that the scroll bars fit the view now on top.
		scroll.setMinSize(propMain.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		// Remembering the item lets the next selection or save write its controls back.
		lastItem = item;
		return true;
	}

	/**
	 * Only the item on show has its values in the controls, which are shared by items of a kind.
	 */
	public boolean saveItem(TreeItem item) {
		// Any other item, or one disposed in the meantime, is left untouched, and true is returned
		// either way.
		if (item == lastItem && !item.isDisposed())
			((AbstractItemWrapper) item.getData()).save();
		return true;
	}

	protected TreeItem recoverItem(TreeItem parentItem, AbstractItemWrapper wrapper, int index) {
		// The order decides which kind wins: message, reference, group, then include (imports
		// included). Anything else goes to recoverElement as a global or content element.
		if (wrapper instanceof MessageItemWrapper)
			return recoverMessage(parentItem, (MessageItemWrapper) wrapper, index);
		if (wrapper instanceof ReferencesItemWrapper)
			return recoverReference(parentItem, wrapper, index);
		if (wrapper instanceof ContentGroupItemWrapper)
			return recoverGroup(parentItem, wrapper, index);
		if (wrapper instanceof IncludeItemWrapper)
			return recoverInclude((IncludeItemWrapper) wrapper, index);
		return recoverElement(parentItem, wrapper, index);
	}

	private TreeItem added(AbstractItemWrapper wrapper) {
		// Every re-inserted item has a parent, at least the definition, and the editor becomes
		// dirty after each insert.
		wrapper.getTreeItem().getParentItem().setExpanded(true);
		editorModified(true);
		return wrapper.getTreeItem();
	}

	private TreeItem select(TreeItem item) {
		formatTree.setSelection(item);
		selectItem(item);
		return item;
	}

	public TreeItem recoverElement(TreeItem parent, AbstractItemWrapper wrapperSave, int index) {
		// Under the definition the wrapper becomes a global element. Elsewhere the parent must
		// hold content and wrapperSave must be a content element, or the cast fails. createElement
		// passes a null wrapper here.
		if (parent.getData() instanceof DefinitionItemWrapper)
			return added(root.recoverGobalElement(wrapperSave, index));
		return added(((AbstractHasContentNodeWrapper) parent.getData()).recoverChildElement(
				(ContentElementItemWrapper) wrapperSave, index));
	}

	public TreeItem recoverElement(TreeItem parent, AbstractItemWrapper wrapperSave) {
		return select(recoverElement(parent, wrapperSave, -1));
	}

	public TreeItem createElement(TreeItem parent) {
		return recoverElement(parent, null);
	}

	public TreeItem recoverGroup(TreeItem parent, AbstractItemWrapper wrapperSave, int index) {
		return added(((AbstractHasContentNodeWrapper) parent.getData()).recoverGroup(
				(ContentGroupItemWrapper) wrapperSave, index));
	}

	public TreeItem recoverGroup(TreeItem parent, AbstractItemWrapper wrapperSave) {
		return select(recoverGroup(parent, wrapperSave, -1));
	}

	public TreeItem createGroup(TreeItem selectTreeItem) {
		return recoverGroup(selectTreeItem, null);
	}

	public TreeItem recoverReference(TreeItem parent, AbstractItemWrapper wrapperSave, int index) {
		return added(((AbstractHasContentNodeWrapper) parent.getData()).recoverReferenceElement(
				(ReferencesItemWrapper) wrapperSave, index));
	}

	public TreeItem recoverReference(TreeItem parent, AbstractItemWrapper wrapperSave) {
		return select(recoverReference(parent, wrapperSave, -1));
	}

	public TreeItem createReference(TreeItem selectTreeItem) {
		return recoverReference(selectTreeItem, null);
	}

	public TreeItem recoverMessage(TreeItem parent, MessageItemWrapper wrapperSave, int index) {
		// parent is not used, because messages always go under the definition.
		return added(root.recoverMessage(wrapperSave, index));
	}

	public TreeItem createMessage(TreeItem selectTreeItem) {
		return select(recoverMessage(root.getTreeItem(), null, -1));
	}

	/**
	 * The same wrapper goes back at its index, as recoverMessage does; the group comes back first
	 * if deleting its last item removed it.
	 */
	public TreeItem recoverInclude(IncludeItemWrapper wrapper, int index) {
		// The group is null after deleting its last reference removed it, and a new one is placed
		// at index 0.
		IncludeAndImportGroupItemWrapper group = root.getIncludeAndImportGroupWrapper();
		if (group == null)
			group = new IncludeAndImportGroupItemWrapper(root, SWT.NONE, 0);
		return added(group.recoverInclude(wrapper, index));
	}

	public TreeItem recoverInclude(IncludeItemWrapper wrapper) {
		// With no index given, the include goes back at position 0 of the group.
		return recoverInclude(wrapper, 0);
	}

	public TreeItem recoverImport(ImportItemWrapper wrapper, int index) {
		return recoverInclude(wrapper, index);
	}

	public TreeItem recoverImport(ImportItemWrapper wrapper) {
		return recoverInclude(wrapper, 0);
	}

	public void doSave(IProgressMonitor monitor) {
		// Writes the shown item's controls into the document first, so the last edits are saved
		// too.
		if (lastItem != null && !lastItem.isDisposed())
			saveItem(lastItem);
		try (FileOutputStream out = new FileOutputStream(filePath)) {
			mdlDoc.serialize(out);
		} catch (IOException e) {
			// On a write error the dirty flag and taggedMDL.xml are left as they were.
			MsgUtil.showError("Save Format File Error:", e);
			return;
		}
		// taggedMDL.xml and the project refresh follow only a successful write, and the dirty flag
		// is cleared last.
		FormatUtil.modifyTagXml(filePath, mdlDoc);
		ProjectUtil.refreshProject(projectName);
		editorModified(false);
	}

	/**
	 * Saves to a chosen file, which the editor then edits.
	 */
	public void doSaveAs() {
		FileDialog dlg = new FileDialog(getSite().getShell(), SWT.SAVE);
		dlg.setFilterExtensions(new String[] { "*.mdl" });
		// The dialog opens on the current file's folder and name.
		dlg.setFilterPath(new File(filePath).getParent());
		dlg.setFileName(new File(filePath).getName());
		String selectedFile = dlg.open();
		// A cancelled dialog changes nothing and writes nothing.
		if (selectedFile == null)
			return;
		// getFileForLocation returns null for a path outside the workspace. The editor then keeps
		// its old input and project, but still writes to the chosen path from now on.
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(selectedFile));
		if (file != null) {
			setInputWithNotify(new FileEditorInput(file));
			projectName = file.getProject().getName();
		}
		filePath = selectedFile;
		setPartName(new File(filePath).getName());
		doSave(null);
	}

	public boolean isDirty() {
		// change is set through editorModified, which also notifies the workbench.
		return change;
	}

	public boolean isSaveAsAllowed() {
		return true;
	}

	public void editorModified(boolean status) {
		setChange(status);
		// The property event makes the workbench update the dirty marker and the Save actions.
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}

	public void setFocus() {
		formatTree.setFocus();
	}

	public void dispose() {
		if (undoContext != null) {
			getSite().getPage().removePartListener(activation);
			// Removes the activation listener and flushes this editor's undo and redo history from
			// the shared operation history.
			getOperationHistory().dispose(undoContext, true, true, true);
		}
		super.dispose();
	}

	public Tree getFormatTree() {
		return formatTree;
	}

	public Composite getPropCompositeMain() {
		return propMain;
	}

	public BaseTreeItemView getCurrentTreeItemView() {
		// Returns null while the empty composite is on top.
		return (propStack.topControl instanceof BaseTreeItemView) ? (BaseTreeItemView) propStack.topControl : null;
	}

	public ErrorViewComposite getErrorView() {
		return errorView;
	}

	public String getFormatNameSpace() {
		return mdlDoc.getTargetNamespace();
	}

	public IMDLDocument getMDLDocument() {
		return mdlDoc;
	}

	public String getCurrentFileName() {
		return filePath;
	}
}
