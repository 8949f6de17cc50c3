/*
 * Owns the file tree on the left of the variant editor and registers it with the editor as soon as
 * it is built. Selecting an item refreshes the context menu through the action group, which must
 * be set with setMain_actiongroup before the first selection. Double-clicking an item opens that
 * file. Unsaved edits can be saved or dropped after a prompt, and the editor loads the item
 * through executeOpenMDL, which makes the item's integer data the current file index.
 */
package com.beldador.cbesb.ui.variant.editor.editors;

import com.beldador.cbesb.common.i18n.I18N;
import com.beldador.cbesb.ui.baseformat.editor.common.FormatConstants;
import com.beldador.cbesb.ui.util.MsgUtil;
import com.beldador.cbesb.ui.variant.editor.actions.AbstractAnalyze;
import com.beldador.cbesb.ui.variant.editor.actions.TreeNodeActionGroup;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class LeftPanel {
	protected TreeNodeActionGroup main_actiongroup = null;

	protected Tree variantTree = null;

	protected VariantEditor editor = null;

	public LeftPanel(Composite parent, VariantEditor editor, String title)
	{
		this.variantTree = new Tree(parent,SWT.MULTI|SWT.BORDER);
		this.editor = editor;
		this.editor.setLeftTree(variantTree);
		addListener();
	}

	public Tree getLeftTree()
	{
		return variantTree;
	}

	public void setMain_actiongroup(TreeNodeActionGroup main_actiongroup) {
		this.main_actiongroup = main_actiongroup;
	}

	public void parseInputFile(AbstractAnalyze analyze,String currentFileName)
	{
		analyze.parseInputFile(variantTree,currentFileName);
	}
	
	protected void addListener() {
		variantTree.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// main_actiongroup is dereferenced here, so a selection made before
				// setMain_actiongroup throws a NullPointerException.
				main_actiongroup.fillContextMenu(new MenuManager());
			}
		});
		// GTK asks for the menu before it reports the new selection, so the menu is rebuilt here too
		variantTree.addListener(SWT.MenuDetect, new Listener() {
			public void handleEvent(Event e) {
				main_actiongroup.fillContextMenu(new MenuManager());
			}
		});
		
		
		variantTree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// a double-click with nothing selected, e.g. on the tree's empty area, opens nothing
				if (variantTree.getSelectionCount() == 0) {
					return;
				}
				editor.setClipboard(null);
				// Uses only the first selected item; its data must be an Integer, or the cast
				// below throws.
				TreeItem item = variantTree.getSelection()[0];
				int node = ((Integer) item.getData()).intValue();
				String text = item.getText();
				if (editor.isChange()) {
					// YES saves the current file, then opens the clicked one; NO drops the edits
					// and opens it. CANCEL has no case, and a save that failed leaves the editor
					// dirty, so nothing is opened and the file index stays on the open file.
					int open = MsgUtil.confirmDialog(I18N.getString(1813), SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
					switch (open) {
					case SWT.YES:
						editor.doSaveAction();
						if (editor.isChange())
							break;
						// the save rebuilt the file items; the clicked file's new item has its name and
						// tells whether it is now a variant file (the saved file itself becomes one)
						for (Object file : node == FormatConstants.TYPE_VARIANT_MES || node == FormatConstants.TYPE_BASE_MES ? editor.getAnalyze().mes_mdl : editor.getAnalyze().seg_mdl)
							if (((TreeItem) file).getText().equals(text))
								item = (TreeItem) file;
						node = ((Integer) item.getData()).intValue();
						editor.setBasefilename(text);
						// Node values 13 and 14 set the variant MDL flag; every other value clears
						// it.
						if (node == FormatConstants.TYPE_VARIANT_MES || node == FormatConstants.TYPE_VARIANT_SEG) {
							editor.setVarMDLFile(true);
						} else {
							editor.setVarMDLFile(false);
						}
						item.setExpanded(true);
						editor.executeOpenMDL(item);
						// Clears the modified flag so that the newly opened file starts with no
						// pending edits.
						editor.editorModified(false);
						break;
					case SWT.NO:
						editor.setBasefilename(item.getText());
						if (node == FormatConstants.TYPE_VARIANT_MES || node == FormatConstants.TYPE_VARIANT_SEG) {
							editor.setVarMDLFile(true);
						} else {
							editor.setVarMDLFile(false);
						}
						item.setExpanded(true);
						editor.executeOpenMDL(item);
						editor.editorModified(false);
						break;
					}
				} else {
					editor.setBasefilename(item.getText());
					if (node == FormatConstants.TYPE_VARIANT_MES || node == FormatConstants.TYPE_VARIANT_SEG) {
						editor.setVarMDLFile(true);
					} else {
						editor.setVarMDLFile(false);
					}
					item.setExpanded(true);
					editor.executeOpenMDL(item);
				}
			}
		});
	}


}
