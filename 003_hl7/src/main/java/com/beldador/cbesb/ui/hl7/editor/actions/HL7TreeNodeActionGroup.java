/*
 * Builds the HL7 tree's context menu from the node type stored as data on the selected item.
 * Folder nodes get create actions, and item nodes get delete and copy actions. The chosen type is
 * recorded in mdl_type, and a new menu is attached to the tree on every call.
 */
package com.beldador.cbesb.ui.hl7.editor.actions;

import com.beldador.cbesb.ui.baseformat.editor.common.FormatConstants;
import com.beldador.cbesb.ui.variant.editor.actions.TreeNodeActionGroup;
import com.beldador.cbesb.ui.variant.editor.editors.LeftPanel;
import com.beldador.cbesb.ui.variant.editor.editors.VariantEditor;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Menu;

public class HL7TreeNodeActionGroup extends TreeNodeActionGroup {

	public HL7TreeNodeActionGroup(LeftPanel left, VariantEditor e) {
		super(left, e);
	}

	public void fillContextMenu(IMenuManager mgr) {

		int node;

		try {
			// With no selection or non-Integer data, this throws and falls back to 0. That matches
			// no case, so the menu comes out empty.
			node = (Integer) tree.getSelection()[0].getData();
		} catch (Exception e) {
			node = 0;
		}
		// The cast assumes the manager passed in is a MenuManager, which supplies
		// createContextMenu.
		MenuManager menuManager = (MenuManager) mgr;

		switch( node )
		{
		case FormatConstants.TYPE_VARIANT_SEG:	// Delete or copy segment
			menuManager.add(new DeleteModifiedSegmentAction(editor, tree.getSelection()[0]) );
			menuManager.add(new CopySegmentAction(editor, tree.getSelection()[0], FormatConstants.TYPE_VARIANT_SEG) );
			mdl_type = node;

			break;
			
		case FormatConstants.TYPE_VARIANT_MES:	// Delete or copy message
			menuManager.add(new DeleteModifiedMessageAction( editor, tree.getSelection()[0]) );
			menuManager.add(new CopyMessageAction(editor, tree.getSelection()[0], FormatConstants.TYPE_VARIANT_MES) );
			mdl_type = node;

			break;
			
		// Types 15 and 16 are the values HL7Analyze sets on the segments and messages folders.
		case FormatConstants.SEG_FOLDER:	// Create New Segment
			menuManager.add(new CreateHL7SegmentAction(editor) );
			mdl_type = node;

			break;
		
		case FormatConstants.MES_FOLDER:	// Create New Message
			menuManager.add(new CreateHL7MessageAction(editor) );
			mdl_type = node;

			break;
			
		case FormatConstants.TYPE_BASE_SEG:	// Copy Segment
			menuManager.add(new CopySegmentAction(editor, tree.getSelection()[0], FormatConstants.TYPE_BASE_SEG) );
			mdl_type = node;

			break;
			
		case FormatConstants.TYPE_BASE_MES:	// Copy Message
			menuManager.add(new CopyMessageAction(editor, tree.getSelection()[0], FormatConstants.TYPE_BASE_MES) );
			mdl_type = node;

			break;
		}

		// A new menu is created and set on the tree each time, reflecting the current selection.
		Menu menu = menuManager.createContextMenu(tree);
		tree.setMenu(menu);
	}

	
}
