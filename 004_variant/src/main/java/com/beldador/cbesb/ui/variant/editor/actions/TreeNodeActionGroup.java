/*
 * Builds the right-click menu for the tree in the variant editor's left panel. fillContextMenu
 * reads an Integer node type from the first selected item's data and adds the create, delete or
 * copy actions that match that type. It records the type in mdl_type and installs a newly created
 * menu on the tree. Each action receives the editor and the selected item when the menu is built.
 */
package com.beldador.cbesb.ui.variant.editor.actions;

import com.beldador.cbesb.ui.baseformat.editor.common.FormatConstants;
import com.beldador.cbesb.ui.variant.editor.editors.LeftPanel;
import com.beldador.cbesb.ui.variant.editor.editors.VariantEditor;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.actions.ActionGroup;

public class TreeNodeActionGroup extends ActionGroup{
	 public TreeNodeActionGroup(LeftPanel pane,VariantEditor editor){
		 this.panel=pane;
		 this.editor=editor;
		 this.tree=pane.getLeftTree();
	 }
	public Tree tree;
	public int mdl_type=0;
	public LeftPanel panel;
	public VariantEditor editor;
	public void fillContextMenu(IMenuManager mgr){
		MenuManager menuManager=(MenuManager)mgr;
		int node;
		try
		{
		 // With no selection or non-Integer data, the exception is swallowed and node becomes 0,
		 // which matches no case, so no actions are added and mdl_type keeps its earlier value.
		 node=((Integer)tree.getSelection()[0].getData()).intValue();
		}
		catch(Exception e)
		{
			node=0;
		}
		
		// the selected tree item's data holds its node type
		switch(node){
		// Types 15 and 16 offer only creation, 13 and 14 offer delete plus copy, and 17 and 18
		// offer only copy; each copy action receives the node type itself as its number.
		case FormatConstants.SEG_FOLDER:
			menuManager.add(new CreateX12SegmentAction(editor));
			mdl_type=node;
			break;
		case FormatConstants.MES_FOLDER:
			menuManager.add(new CreateX12MessageAction(editor));
			mdl_type=node;
			break;
		case FormatConstants.TYPE_VARIANT_SEG:
			menuManager.add(new DeleteModifiedSegmentAction(editor,tree.getSelection()[0]));
			menuManager.add(new CopySegmentAction(editor,tree.getSelection()[0],FormatConstants.TYPE_VARIANT_SEG));
			mdl_type=node;
			break;
		case FormatConstants.TYPE_VARIANT_MES:
			menuManager.add(new DeleteModifiedMessageAction(editor,tree.getSelection()[0]));
			menuManager.add(new CopyMessageAction(editor,tree.getSelection()[0],FormatConstants.TYPE_VARIANT_MES));
			mdl_type=node;
			break;
		case FormatConstants.TYPE_BASE_SEG:
			menuManager.add(new CopySegmentAction(editor,tree.getSelection()[0],FormatConstants.TYPE_BASE_SEG));
			mdl_type=node;
			break;    
		case FormatConstants.TYPE_BASE_MES:
			menuManager.add(new CopyMessageAction(editor,tree.getSelection()[0],FormatConstants.TYPE_BASE_MES));
			mdl_type=node;
			break;       
		}
		// A new menu is created and set on every call, replacing the tree's previous menu.
		Menu menu=menuManager.createContextMenu(tree);
		tree.setMenu(menu);		
		
	}

}
