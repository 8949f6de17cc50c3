/*
 * Base for tree-editing actions that run an undoable operation through the editor's operation
 * history. Each subclass's run takes the target item from the tree selection into parent and
 * builds a new operation into op. It then calls this run, which executes op with the status line's
 * progress monitor and a Shell adapter. If execution throws, the error is shown through
 * MsgUtil.showError.
 */
package com.beldador.cbesb.ui.baseformat.editor.actions;

import com.beldador.cbesb.ui.baseformat.editor.composites.BaseFormatEditor;
import com.beldador.cbesb.ui.util.MsgUtil;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public abstract class AbstractTreeItemAction extends Action{

	public final Tree tree;
	public final TreeItem treeItem;
	/**
	 * Subclasses must assign this before calling run here, and they build a new one on every run.
	 */
	public AbstractOperation op;
	public final BaseFormatEditor editor;
	
	/**
	 * The item an action works on. It keeps its last value when the tree has no selection, so
	 * setParent can supply a target that run will then use.
	 */
	protected TreeItem parent;
	
	public AbstractTreeItemAction(BaseFormatEditor editor, Tree tree, TreeItem treeItem, String text, ImageDescriptor imageDescriptor){
		super(text, imageDescriptor);
		this.editor = editor;
		this.tree = tree;
		this.treeItem = treeItem;
		// Every action starts disabled and is never enabled by this constructor.
		setEnabled(false);
	}
	
	@Override
	public void run() {
	    IProgressMonitor monitor = editor.getEditorSite().getActionBars().getStatusLineManager().getProgressMonitor();
        
        // Lets the executing operation ask for the editor's Shell. Any other adapter type gets
        // null.
        IAdaptable info = new IAdaptable(){
            public Object getAdapter(Class adapter) {
            	if(Shell.class.equals(adapter)){
            		return editor.getSite().getShell();
            	}
            	return null;
            }
        };
        
		try {
			editor.getOperationHistory().execute(op, monitor, info);
		} catch (ExecutionException e) {
			MsgUtil.showError(e);
		}
	}
	
	 private ISelectionChangedListener listener = new ISelectionChangedListener() {
		   public void selectionChanged(SelectionChangedEvent e) {
		      setEnabled(!e.getSelection().isEmpty());
		   }
		  };
	
	public TreeItem getParent() {
		return parent;
	}

	public void setParent(TreeItem parent) {
		this.parent = parent;
	}
	
}
