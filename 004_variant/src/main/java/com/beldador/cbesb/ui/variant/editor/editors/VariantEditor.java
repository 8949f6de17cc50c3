/*
 * Runs an Eclipse editor for variant format definitions stored as MDL files, with concrete
 * subclasses supplying getAnalyze() for the message and segment file lists, their folders, version
 * and name. createPartControl builds an upper split with the variant and message/segment panels
 * and a lower split with the DownPanel format tree and an error view. executeOpenMDL records
 * whether the chosen item is a message or a segment and where it lives, then openFile or
 * openFileZip loads an IMDLDocument under a composed name and rebuilds the tree through a
 * VariantTreeWrapper. Saving pushes tree edits into that document, serializes it to tobesavedfile,
 * registers the file in taggedMDL.xml, refreshes the project and clears the dirty flag.
 * Context-menu and toolbar actions are enabled per selection from the selected item's
 * AbstractVariantItemWrapper.
 */
package com.beldador.cbesb.ui.variant.editor.editors;

import com.beldador.cbesb.common.i18n.Message;
import com.beldador.cbesb.common.mdl.IMDLDocument;
import com.beldador.cbesb.common.mdl.util.FormatDefUtil;
import com.beldador.cbesb.ui.baseformat.editor.actions.AddEleChildTreeItemAction;
import com.beldador.cbesb.ui.baseformat.editor.actions.AddEleSiblingTreeItemAction;
import com.beldador.cbesb.ui.baseformat.editor.actions.AddGroupTreeItemAction;
import com.beldador.cbesb.ui.baseformat.editor.actions.AddRefTreeItemAction;
import com.beldador.cbesb.ui.baseformat.editor.actions.CopyTreeItemAction;
import com.beldador.cbesb.ui.baseformat.editor.actions.DeleteTreeItemAction;
import com.beldador.cbesb.ui.baseformat.editor.actions.DownAction;
import com.beldador.cbesb.ui.baseformat.editor.actions.PasteTreeItemAction;
import com.beldador.cbesb.ui.baseformat.editor.actions.PasteTreeItemAfterAction;
import com.beldador.cbesb.ui.baseformat.editor.actions.PasteTreeItemBeforeAction;
import com.beldador.cbesb.ui.baseformat.editor.actions.UpAction;
import com.beldador.cbesb.ui.baseformat.editor.common.FormatConstants;
import com.beldador.cbesb.ui.baseformat.editor.composites.BaseFormatEditor;
import com.beldador.cbesb.ui.baseformat.editor.composites.AbstractComposite;
import com.beldador.cbesb.ui.baseformat.editor.composites.ErrorViewComposite;
import com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.AbstractItemWrapper;
import com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.ImportItemWrapper;
import com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.IncludeItemWrapper;
import com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.MessageItemWrapper;
import com.beldador.cbesb.ui.baseformat.editor.utils.ActiveEditorList;
import com.beldador.cbesb.ui.baseformat.editor.utils.FormatUtil;
import com.beldador.cbesb.ui.util.MsgUtil;
import com.beldador.cbesb.ui.util.PerspectiveUtil;
import com.beldador.cbesb.ui.util.ProjectUtil;
import com.beldador.cbesb.ui.util.tagged.mdl.TaggedMDLFileDocument;
import com.beldador.cbesb.ui.util.tagged.mdl.TaggedMDLFileParser;
import com.beldador.cbesb.ui.variant.editor.actions.AbstractAnalyze;
import com.beldador.cbesb.ui.variant.editor.actions.AbstractTestAction;
import com.beldador.cbesb.ui.variant.editor.actions.AddGroupSiblingTreeItemAction;
import com.beldador.cbesb.ui.variant.editor.actions.AddRefSiblingTreeItemAction;
import com.beldador.cbesb.ui.variant.editor.actions.FieldAction;
import com.beldador.cbesb.ui.variant.editor.actions.GroupAction;
import com.beldador.cbesb.ui.variant.editor.actions.ReferenceAction;
import com.beldador.cbesb.ui.variant.editor.actions.TestAction;
import com.beldador.cbesb.ui.variant.editor.item.wrapper.AbstractVariantItemWrapper;
import com.beldador.cbesb.ui.variant.editor.item.wrapper.VariantContentElementWrapper;
import com.beldador.cbesb.ui.variant.editor.item.wrapper.VariantContentGroupWrapper;
import com.beldador.cbesb.ui.variant.editor.item.wrapper.VariantReferencesWrapper;
import com.beldador.cbesb.ui.variant.editor.item.wrapper.VariantTreeWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.ISaveablePart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Every path and document name built here comes from getAnalyze(), so a subclass must return an
 * analyzer whose lists, paths, version and name are ready before any MDL item is opened or saved.
 */
public abstract class VariantEditor extends BaseFormatEditor implements ISaveablePart
{
	/**
	 * Set to "message" or "segment" by executeOpenMDL according to which analyzer list held the
	 * item, and appended as the last part of esbFileName.
	 */
	public String mes_seg = ""; //$NON-NLS-1$
	public Group groupDown;
	public SashForm sashForm_root;
	public static String VCXFILE = null;
	public boolean semaphore = false;

	public DownAction actionDown;
	public UpAction actionUp;
	public AbstractTestAction actionTest;

    /**
     * Target of doSaveAction; null until an item is opened or Save As picks a file, and while null
     * a save only reloads the lists and clears the dirty flag.
     */
    public String tobesavedfile = null;
    public String currentFileName;
	/**
	 * Full path of the opened MDL; executeOpenMDL sets it only when the file is readable, and
	 * openFileZip resets it to null.
	 */
	public String filePath = null;
	public String VarPrefix = null;
	protected String projectName = null;
	/**
	 * Text of the tree item last opened; the name builders take the part before its first '.', so
	 * the text must contain a dot or substring throws.
	 */
	public String currentopenMDLfilename = null;
	public String basefilename = null;
	

	protected Image fTitleImage;
    protected Group variant_main_panel;
    protected Group mes_seg_panel;

    public DownPanel downPanel;
	public ScrolledComposite scrolledComposite_bottom;
	public ScrolledComposite scrolledComposite;
	public ScrolledComposite scroll;
	public Tree formatTree;
	public Composite com_2;
	public StackLayout stackLayout_left;
	public StackLayout stackLayout_mid;
	public Composite composite_left;
	public Composite composite_Null;
    public Tree leftTree;

	public AddGroupTreeItemAction addGroupAction;            // right click/Insert Group/insert group as child
    public AddGroupSiblingTreeItemAction addGroupSiblingAction;     // right click/Insert Group/insert group beside
    public AddRefTreeItemAction addRefAction; // right click/Insert Reference/insert Segment as child
    public AddRefSiblingTreeItemAction addRefSiblingAction; // right click/Insert Reference/insert Segment beside
    public AddEleChildTreeItemAction addEleChildAction;     // right click/Insert Element/insert Element as child
    public AddEleSiblingTreeItemAction addEleSiblingAction;  // right click/Insert Element/insert Element beside

    public CopyTreeItemAction copyTreeItemAction;   // right click/copy
    public PasteTreeItemAction pasteTreeItemAction; // right click/paste
    public PasteTreeItemBeforeAction pasteBeforeTreeItemAction; // right click/paste/paste before
    public PasteTreeItemAfterAction pasteAfterTreeItemAction;  // right click/paste/paste after
    public DeleteTreeItemAction deleteTreeItemAction; // right click/delete
    
    public GroupAction groupAction;         // Insert Group Button/insert group as child
    public ReferenceAction referenceAction;           // Insert Reference Button/insert Segment as child
    public FieldAction fieldAction;           // Insert Field Button/insert Field as child
	/**
	 * Chooses how executeOpenMDL loads a file: true uses openFile with filePath, false uses
	 * openFileZip.
	 */
	public boolean varMDLFile = false;
	/**
	 * Static, so every editor instance reads and writes the same value through getCurrentMDLFile
	 * and setCurrentMDLFile.
	 */
	public static int currentMDLFile = 0;
	
	protected LeftPanel leftPanel = null;
	protected RightPanel rightPanel = null;
	protected String esbFileName = null;
    protected String formatType = null;
	protected SashForm sashDown = null;
	private ErrorViewComposite errorView;
	/**
	 * Replaced on every open and written out by saveMDL, so saving before anything is opened has
	 * no document to serialize.
	 */
	protected IMDLDocument mdlDoc = null;
	public Shell shell;
    
    public String getFormatType() {
		return formatType;
	}
    
	public void setFormatType(String formatType) {
		this.formatType = formatType;
	}
	
    public void setProjectName(String Name)
    {
    	projectName = Name;
    }
    
    public String getProjectName()
    {
    	return projectName;
    }

	public DownPanel getDownPanel()
	{
		return downPanel;
	}
	public void setDownPanel(DownPanel newdownPanel)
	{
		downPanel = newdownPanel;
	}
	
	public int getCurrentMDLFile()
	{
		return currentMDLFile;
	}
	public void setCurrentMDLFile(int newcurrentMDLFile)
	{
		currentMDLFile = newcurrentMDLFile;
	}
	
	public void setBasefilename(String newbasefilename)
	{
		basefilename = newbasefilename;
	}
	public String getBasefilename()
	{
		return basefilename;
	}
	
	public void setVarMDLFile(boolean newvarMDLFile)
	{
		varMDLFile = newvarMDLFile;
	}
	public boolean getVarMDLFile()
	{
		return varMDLFile;
	}
	
	public RightPanel getRightPanel()
	{
		return rightPanel;
	}
	
	public void setLeftpanel()
	{
		
	}
	
	public LeftPanel getLeftpanel()
	{
		return leftPanel;
	}
	
	public String getCurrentopenMDLfilename()
	{
		return currentopenMDLfilename;
	}

	public abstract AbstractAnalyze getAnalyze();
	
	public Group getMidGroup()
	{
		return mes_seg_panel;
	}
	public Layout getMidLayout()
	{
		return stackLayout_mid;		
	}

	public Tree getLeftTree()
	{
		return leftTree;		
	}
	public void setLeftTree(Tree newTree)
	{
		leftTree = newTree;		
	}
	public Group getLeftPanel()
	{
		return variant_main_panel;
	}
	/**
	 * Re-declared public so code outside the part hierarchy can rename the editor tab; it only
	 * delegates to the workbench part.
	 */
	public void setPartName(String partName) {
		super.setPartName(partName); 
	}
    /**
     * The title image was created by initializeTitle and belongs to this editor, so it is disposed
     * here; the editor is also dropped from the perspective's editor list before the workbench
     * part is torn down.
     */
    public void dispose() {
        if (fTitleImage != null) {
            fTitleImage.dispose();
            fTitleImage = null;
        }
        
        PerspectiveUtil.removeEditor(this, "com.beldador.cbesb.ui.ide.x12variantperspective"); //$NON-NLS-1$
        ActiveEditorList.GetMap().values().remove(this); // a reopened variant is recorded afresh
        
        super.dispose();
    }

	/**
	 * Sets the change flag that isDirty returns, then fires PROP_DIRTY so the workbench asks
	 * isDirty again and updates the tab marker and Save enablement.
	 */
	public void editorModified(boolean modified) {  
		setChange(modified);
		callChange();	
    }
	
	public void callChange()
    {
    	firePropertyChange(IEditorPart.PROP_DIRTY);
    }
	
	/**
	 * Registers tobesavedfile in the taggedMDL.xml of its formats folder, and only when the path
	 * contains src followed by formats and that XML file exists. For "/ws/P/src/formats/x12/a.mdl"
	 * the part before "formats" is "/ws/P/src/", so the list file is
	 * "/ws/P/src/formats/taggedMDL.xml". The part after it is "/x12/a.mdl", which becomes
	 * "x12/a.mdl" once the leading separator is cut and backslashes are turned into slashes.
	 */
	public void writeIntoTaggedList()
	{
		if (tobesavedfile.indexOf("src" + File.separator + "formats") == -1) return; //$NON-NLS-1$ //$NON-NLS-2$
		File taggedMDLFile = new File(tobesavedfile.split("formats")[0] + "formats" + File.separator + "taggedMDL.xml");  //$NON-NLS-1$//$NON-NLS-2$
		
		if (taggedMDLFile != null && taggedMDLFile.isFile())
		{
			new TaggedMDLFileParser();
			TaggedMDLFileDocument doc = TaggedMDLFileParser.load(taggedMDLFile);
			doc.getMDLList().addNewMdlFile(tobesavedfile.split("formats")[1].substring(1).replace("\\", "/")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	
			try
			{
				// A failure to write the list file is shown to the user and not rethrown, so the
				// MDL save that follows still runs.
				FileOutputStream out = new FileOutputStream(taggedMDLFile);
				try
				{
					doc.serialize(out);
				} finally
				{
					out.close();
				}
			} catch (IOException e1)
			{
				MsgUtil.showError(e1);
			}
		}
	}
	
	/**
	 * save Variant file
	 *
	 */
	public void doSaveAction() {
		// The tagged list is updated before the file is written, and the project refresh follows
		// the write so the workspace sees the new contents. filePath and VarPrefix then follow the
		// saved location. The analyzer lists are reloaded and the dirty flag cleared even when
		// there was no target file; a write that failed stops here and leaves the editor dirty.
		if(tobesavedfile != null)
		{			
			writeIntoTaggedList();
			
			if (!saveMDL(tobesavedfile))
				return;
			ProjectUtil.refreshProject(projectName);			
	    	filePath = tobesavedfile;
			setVarPrefix(filePath);
		}
		getAnalyze().reloadMesItem();
		getAnalyze().reloadSegItem();
        editorModified(false);
	}


    /**
     * write formatSpec document to file
     * @param fileName
     * @return false when the file could not be written; the error has been shown
     */
    public boolean saveMDL(String fileName) {
        try {
			treeWrapper.saveDoc();    	        	        	
        	FileOutputStream fileOutputStream = new FileOutputStream(fileName);
        	try {
        		mdlDoc.serialize(fileOutputStream);
        	} finally {
        		fileOutputStream.close();
        	}
		}
		catch (IOException e) {
			MsgUtil.showError("Save Format File Error:", e); //$NON-NLS-1$
			return false;
		}
		return true;
    }
    
    /**
     * Reloads the analyzer lists and rebuilds esbFileName the same way openFile does. With project
     * "P", version "4010", name "X12", item "850.mdl" and a message, the result is
     * "P::4010/X12/850/message".
     */
    public void reload()
    {
    	getAnalyze().reloadMesItem();
		getAnalyze().reloadSegItem();
		String fileName = ""; //$NON-NLS-1$
		fileName = fileName + projectName;
		fileName = fileName + "::" + getAnalyze().getVersion() + "/" + getAnalyze().getName() + "/" + currentopenMDLfilename.substring(0, currentopenMDLfilename.indexOf("."));  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$					
		fileName = fileName + "/" + mes_seg; //$NON-NLS-1$
		esbFileName = fileName;
    }
    
	/**
	 * Save the X12 file when 'Save' action is triggered
	 */	
	public void doSave(IProgressMonitor monitor) {  
        // save the last edited item first.		
		if( getLastItem() != null && !saveItem(getLastItem()) )
		{
			// If the DownPanel cannot store the item being edited, the whole save stops and the
			// editor stays dirty.
			return;
		}	
		doSaveAction();
		// Runs after the write so esbFileName matches the reloaded lists.
		reload();
	}
	
	/**
	 * Save the X12 file to a customized location when 'SaveAs' action is triggered
	 */	
	public void doSaveAs() { 	
		// Opens a modal save dialog over the active workbench window. Unlike doSave, it neither
		// stores the last edited item first nor rebuilds esbFileName afterwards.
		FileDialog dlg = new FileDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.APPLICATION_MODAL | SWT.SAVE);		
		dlg.setFilterNames(new String[] {" (*.mdl)", " (*.xml)", "All Files (*.*)"});  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		dlg.setFilterExtensions(new String[]{"*.mdl", "*.xml"});   //$NON-NLS-1$ //$NON-NLS-2$
		String selectedFile = dlg.open();
		// dialog cancelled: keep the current target and dirty state
		if (selectedFile == null)
			return;
		// Later plain saves also go to the newly chosen location, because tobesavedfile keeps it.
		tobesavedfile = selectedFile;
		doSaveAction();
	}
	
	/**
	 * Only file inputs are accepted, since fetchFilePath and getCurrentProject read the file
	 * behind the input. A CoreException from title setup is printed and rethrown as a
	 * PartInitException, so the editor fails to open.
	 */
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {	
		if (!(input instanceof IFileEditorInput)) {
			throw new PartInitException(
					"Invalid Input: Must be IFileEditorInput"); //$NON-NLS-1$
		}
	
		setSite(site);
		setInput(input);
		try
		{
			initializeTitle(input); 
            fetchFilePath(input);
		}
		catch (CoreException e)
		{
			e.printStackTrace();
			throw new PartInitException(e.toString());
		}
	}
	
	/**
	 * Retrieve the editor 's title based on the given editor input. 
	 * 
	 * @param input
	 * @throws CoreException
	 */
	protected void initializeTitle(IEditorInput input) throws CoreException {
		// The icon comes from the registry descriptor for this site's editor id; a missing
		// descriptor or image leaves the tab without an icon, and an image that is created is
		// disposed in dispose().
		fTitleImage = null;
		String title = ""; //$NON-NLS-1$
		if (input != null) {
			IEditorRegistry editorRegistry= PlatformUI.getWorkbench().getEditorRegistry();
			IEditorDescriptor editorDesc= editorRegistry.findEditor(getSite().getId());
			ImageDescriptor imageDesc= editorDesc != null ? editorDesc.getImageDescriptor() : null;
			fTitleImage = imageDesc != null ? imageDesc.createImage() : null;
        	title= input.getName();
		}
		setTitleImage(fTitleImage);
		setPartName(title);
	}
	
	/**
	 * Re-reads the tab name and tooltip from the current editor input.
	 */
	void updateTitle() {
        IEditorInput input= getEditorInput();
        setPartName(input.getName());
        setTitleToolTip(input.getToolTipText());
	}	
	
	/**
	 * An item is opened only if it is in the analyzer's message list or its segment list. An item
	 * in neither, such as a folder, leaves currentopenMDLfilename, the file index (currentMDLFile)
	 * and the tree as they were.
	 * tobesavedfile is set even when the file cannot be read, so the next save writes to that
	 * path. In every case the undo and redo history for this editor is then cleared.
	 */
	public void executeOpenMDL(final TreeItem item) {
		boolean canOpen = false;

		if(getAnalyze().mes_mdl.contains(item))
		{			
			mes_seg = "message"; //$NON-NLS-1$
			
			File file = new File(getAnalyze().mes_path + File.separator + item.getText());		
			if(file.canRead())
				filePath = getAnalyze().mes_path + File.separator + item.getText();			
			tobesavedfile = getAnalyze().mes_path + File.separator + item.getText();
			canOpen = true;
		}
		else if(getAnalyze().seg_mdl.contains(item))
		{
			mes_seg = "segment"; //$NON-NLS-1$
			
			File file = new File(getAnalyze().seg_path + File.separator + item.getText());
			if(file.canRead())
				filePath = getAnalyze().seg_path + File.separator + item.getText();
			tobesavedfile = getAnalyze().seg_path + File.separator + item.getText();
			canOpen = true;
		}
		if (canOpen){
			currentopenMDLfilename = item.getText();
			currentMDLFile = ((Integer) item.getData()).intValue();
            if(varMDLFile) {
                openFile(filePath);
                setVarPrefix(filePath);              
            } else {
                openFileZip();
                filePath = null;                
            }

    		// Changing a StackLayout's topControl shows nothing until the parent is laid out
    		// again, so the format tree is brought to the front and the panel re-laid.
    		stackLayout_mid.topControl = formatTree;	
    		mes_seg_panel.layout();
		}
		// after open a new file, remove all of the undo and redoactions, free space
        getOperationHistory().dispose(getUndoContext(), true, true, false);
	}
	
	/**
	 * Builds the name "project[::related]::version//base/mes_seg". The related part is the text
	 * after the first '/' of the second entry in the related-project list, added only when that
	 * list has more than one entry. The old root item is disposed first so the rebuilt tree has a
	 * single root.
	 */
	protected void openFileZip() {
		
        if (formatTree != null && formatTree.getItemCount() > 0) {
            formatTree.getItems()[0].dispose();
        }
		String file_name = ""; //$NON-NLS-1$
		List list = ProjectUtil.getRelatedProject(projectName);
		file_name = file_name + projectName;
		if(list.size()>1)
		{
			file_name = file_name + "::" + list.get(1).toString().substring(list.get(1).toString().indexOf("/")+1 , list.get(1).toString().length()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		file_name = file_name + "::" + getAnalyze().getVersion() + "//" + currentopenMDLfilename.substring(0, currentopenMDLfilename.indexOf(".")); //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
		file_name = file_name + "/" + mes_seg; //$NON-NLS-1$
		esbFileName = file_name;
        mdlDoc = FormatDefUtil.getMdlDocFromFormatSpecUI(formatType, file_name);
		String sFileName = file_name;
		// Keeps the next-to-last path part as the tree's short name: "P::4010//850/message"
		// becomes "P::4010//850" and then "850". A backslash is tried only when the shortened
		// string has no '/'.
		sFileName = sFileName.substring(0, sFileName.lastIndexOf("/")); //$NON-NLS-1$
		int lastIndex = sFileName.lastIndexOf("/");  //$NON-NLS-1$
		if (lastIndex == -1) {
			lastIndex = sFileName.lastIndexOf("\\");  //$NON-NLS-1$
		}		
		if (lastIndex != -1) {
			sFileName = sFileName.substring(lastIndex + 1, sFileName.length());
		}
		treeWrapper = new VariantTreeWrapper(formatTree, mdlDoc, sFileName, this);
        treeWrapper.makeTree();
        // makeTree must produce at least one root item; it becomes the last edited item, is
        // selected, and the DownPanel shows its properties.
        setLastItem(formatTree.getItem(0));
        formatTree.setSelection(formatTree.getItem(0));
        downPanel.switchSelect(formatTree.getItem(0));
	}
    
    
    /**
     * Create the consituents for the main screen.
     * The upper sash holds the variant panel and the message/segment panel,
     * the lower sash holds the DownPanel with the tree node properties and the error view.
     */
	public void createPartControl(Composite parent) {
		// The root sash fills the parent except 5 pixels at the bottom and extends 2 pixels past
		// the right edge.
		parent.setLayout(new FormLayout());
		
		sashForm_root = new SashForm(parent, SWT.VERTICAL);	
		  			
		FormData formData = new FormData();	
		formData.top = new FormAttachment(0, 0);
		formData.bottom = new FormAttachment(100, -5);
		formData.left = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, 2);
		sashForm_root.setLayoutData(formData);
	
        SashForm sashForm = new SashForm(sashForm_root, SWT.NONE);
        FormData formData_1 = new FormData();
        formData_1.top = new FormAttachment(0, 0);
        formData_1.bottom = new FormAttachment(100, -5);
        formData_1.left = new FormAttachment(0, 0);
        formData_1.right = new FormAttachment(100, 2);
        sashForm.setLayoutData(formData_1);
		
        variant_main_panel = new Group(sashForm, SWT.NONE);		
        variant_main_panel.setLayout(new FillLayout());

        mes_seg_panel = new Group(sashForm, SWT.NONE);
        stackLayout_mid = new StackLayout();
		mes_seg_panel.setLayout(stackLayout_mid);
		
		sashDown = new SashForm(sashForm_root, SWT.NONE);
		
		// The panels must exist before createActions, because the tree actions and the context
		// menu bind to downPanel.formatTree.
		leftPanel = new LeftPanel(variant_main_panel,this,""); //$NON-NLS-1$
        rightPanel = new RightPanel(mes_seg_panel, this, stackLayout_mid, ""); //$NON-NLS-1$
		groupDown = new Group(sashDown, SWT.NONE);
		downPanel = new DownPanel(groupDown,this,""); //$NON-NLS-1$
		errorView = new ErrorViewComposite(sashDown, SWT.NONE, this);
		
        createActions();		
        
        createContextMenu(downPanel.formatTree);
	}
	
    /**
     * The function is used to retrieve the file name and path name which is currently under editing.
     */
	public void fetchFilePath(IEditorInput input) {
		if(input instanceof FileEditorInput){
            FileEditorInput fileEditorInput = (FileEditorInput) input;
            currentFileName = fileEditorInput.getPath().toOSString();
            IPath rootLoc=ResourcesPlugin.getWorkspace().getRoot().getLocation();
                IPath path = new Path(currentFileName);
                if(rootLoc.isPrefixOf(path))
                {
                    path=path.setDevice(null).removeFirstSegments(rootLoc.segmentCount());
                }
                projectName = path.toString().substring(0, path.toString().indexOf("/"));

            int lastindex = -1;

            lastindex = currentFileName.lastIndexOf("/");
            if (lastindex == -1)
                lastindex = currentFileName.lastIndexOf("\\");
            
            String filename = currentFileName.substring(lastindex + 1, currentFileName.length());
            
            // Record all the active editor here.
            HashMap map = ActiveEditorList.GetMap();
            // The first editor opened for a given bare file name stays in the map; later editors
            // with the same name are not recorded.
            if(!map.containsKey(filename)) {
                map.put(filename, this);
            }
        }	
	}
	
    /**
     * Judge whether current editor is dirty.
     */		
	public boolean isDirty() {
		// Set by editorModified, which fires the property change that makes the workbench call
		// this method.
		return change;	
	}

	public boolean isSaveAsAllowed() {
		return true;
	}
	
	/**
	 * for workbench 
	 */
	protected void doSetInput(IEditorInput input)
		throws CoreException {
		// Only the tab title and icon are refreshed; the project name and file path set in init
		// stay as they were.
		initializeTitle(input);
	}

	protected List<String> refList = new ArrayList<String>();
	protected final int isGlobal = 7;
    /**
     * Rebuilt on every open; saveMDL copies its edits back into mdlDoc.
     */
    protected VariantTreeWrapper treeWrapper;

	/**
	 * Returns the menu type stored in the tree item; a type 6 item whose parent
	 * has type 1 is reported as global (isGlobal).
	 * @param treeItem
	 * @return	the item type, or isGlobal
	 */
	protected int switchMeun(TreeItem treeItem) {
		// The item's data must be an Integer. A type 6 item must have a parent item, and its data
		// is compared with equals, so an Integer 1 on the parent turns the result into isGlobal.
		int type =(Integer)treeItem.getData();
		if(type == FormatConstants.TYPE_ELEMENT)
		{	
			if(treeItem.getParentItem().getData().equals(FormatConstants.TYPE_DEFINITION)) return isGlobal;
			return type;
		}
		return type;
	}
	
    protected void openFile(String fileName) {
        // An empty name returns before the old tree is disposed, so the current tree stays on
        // screen.
        if(fileName.equals("")) //$NON-NLS-1$
        	return;

        if (formatTree != null && formatTree.getItemCount() > 0) {
            formatTree.getItems()[0].dispose();
        }

		String file_name = ""; //$NON-NLS-1$
		file_name = file_name + projectName;	
		// Unlike openFileZip, the name uses the analyzer's name in place of a related project and
		// single slashes, for example "P::4010/X12/850/message".
		file_name = file_name + "::" + getAnalyze().getVersion() + "/" + getAnalyze().getName() + "/" + currentopenMDLfilename.substring(0, currentopenMDLfilename.indexOf("."));  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$					
		file_name = file_name + "/" + mes_seg;                    //$NON-NLS-1$
		esbFileName = file_name;	
        mdlDoc = FormatDefUtil.getMdlDocFromFormatSpecUI(formatType, file_name);
		String sFileName = file_name;
		// Cuts the last part and keeps the one before it: "P::4010/X12/850/message" gives "850",
		// which the tree wrapper receives as the short file name.
		sFileName = sFileName.substring(0, sFileName.lastIndexOf("/")); //$NON-NLS-1$
		int lastIndex = sFileName.lastIndexOf("/"); //$NON-NLS-1$
		if (lastIndex == -1) {
			lastIndex = sFileName.lastIndexOf("\\");  //$NON-NLS-1$
		}
		if (lastIndex != -1) {
			sFileName = sFileName.substring(lastIndex + 1, sFileName.length());
		}
		treeWrapper = new VariantTreeWrapper(formatTree, mdlDoc, sFileName, this);
        treeWrapper.makeTree();
        setLastItem(formatTree.getItem(0));
        formatTree.setSelection(formatTree.getItem(0));
        downPanel.switchSelect(formatTree.getItem(0));
    }

    public String getCurrentFileName() {
        return currentFileName;
    }
    public void setCurrentFileName(String currentFileName) {
        this.currentFileName = currentFileName;
    }
	
	public List getRefList() {
		return refList;
	}

	public void setRefList(List refList) {
		this.refList = refList;
	}
	
	public IProject getCurrentProject() {
		// Casts the input to FileEditorInput, so this works only for inputs of that class.
		FileEditorInput fei = (FileEditorInput)getEditorInput();
		return fei.getFile().getProject();
	}

	/**
	 * Returns filePath, the full path of the opened MDL, not a bare name.
	 */
	public String getCurrMDLName()
	{	
		return filePath;	
	}

	public void setCurrMDLName(String newfilePath)
	{
		filePath = newfilePath;	
	}
	public String getVarPrefix()
	{
		return VarPrefix;		
	}
	
	public void setVarPrefix(String newVarPrefix)
	{
		VarPrefix = newVarPrefix;
	}

	public Group getGroupDown() {
		return groupDown;
	}

	public void setGroupDown(Group groupDown) {
		this.groupDown = groupDown;
	}

	public String getEsbFileName() {
		return esbFileName;
	}

	public void setEsbFileName(String esbFileName) {
		this.esbFileName = esbFileName;
	}

	public AbstractComposite getCurrentTreeItemView() {
		Control shown = downPanel.stackLayout_main.topControl;
		return shown instanceof AbstractComposite ? (AbstractComposite) shown : null;
	}

	public ErrorViewComposite getErrorView() {
		return errorView;
	}

	public String getFormatNameSpace() {
		return null;
	}

	public IMDLDocument getMDLDocument() {
		return mdlDoc;
	}

	public Composite getPropCompositeMain() {
		return downPanel.getComposite_main();
	}

    protected void createActions() {
		// The base editor's actions are created first. The DownPanel tree must already exist,
		// since every tree action is bound to it. All child insert actions share one message label
		// and all sibling ones another; the submenu each sits in tells them apart.
		super.createActions();

        addGroupAction = new AddGroupTreeItemAction(this, getDownPanel().formatTree, null,
                new Message(1820).getMessage(), null);
        addGroupSiblingAction = new AddGroupSiblingTreeItemAction(this, getDownPanel().formatTree, null,
                new Message(1821).getMessage(), null);
        addRefAction = new AddRefTreeItemAction(this, getDownPanel().formatTree, null, 
            new Message(1820).getMessage(), null);
        addRefSiblingAction = new AddRefSiblingTreeItemAction(this, getDownPanel().formatTree, null,
            new Message(1821).getMessage(), null);
        addEleChildAction = new AddEleChildTreeItemAction(this, getDownPanel().formatTree, null, 
            new Message(1820).getMessage(), null);        
        addEleSiblingAction = new AddEleSiblingTreeItemAction(this, getDownPanel().formatTree, null, 
            new Message(1821).getMessage(), null);  

        copyTreeItemAction = new CopyTreeItemAction(this, getDownPanel().formatTree, null, null);
        pasteTreeItemAction = new PasteTreeItemAction(this, getDownPanel().formatTree, null, null);
        pasteBeforeTreeItemAction = new PasteTreeItemBeforeAction(this, getDownPanel().formatTree, null, 
            new Message(1817).getMessage(), null);
        pasteAfterTreeItemAction = new PasteTreeItemAfterAction(this, getDownPanel().formatTree, null, 
            new Message(1818).getMessage(), null);
        deleteTreeItemAction = new DeleteTreeItemAction(this, getDownPanel().formatTree, null, null);

        groupAction = new GroupAction(this, null);
        referenceAction = new ReferenceAction(this, null);
        fieldAction = new FieldAction(this, null);

        actionUp = new UpAction(this,
				getDownPanel().formatTree, null, "Move Up", null); //$NON-NLS-1$
        actionDown = new DownAction(this,
				getDownPanel().formatTree, null, "Move Down", null); //$NON-NLS-1$

        // Move and test are also returned by getTreeAction for their workbench ids.
        actionTest = new TestAction(this, "Test"); //$NON-NLS-1$
    }

    public void createContextMenu(Tree tree) {
        // Because the menu manager removes all items each time it is shown, fillContextMenu
        // rebuilds the menu for the current selection on every right click.
        MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager m) {
                fillContextMenu(m);
            }
        });        
        Menu menu = menuMgr.createContextMenu(tree);
        tree.setMenu(menu);
    }
    
    /**
     * With nothing selected the menu stays empty; otherwise the first selected item's data must be
     * an AbstractVariantItemWrapper. actionChoice sets each entry's enabled state, and a
     * whole submenu is hidden when the wrapper allows neither the child nor the sibling form.
     */
    private void fillContextMenu(IMenuManager menuMgr) {
        if (getDownPanel().formatTree.getSelectionCount() == 0)
            return;
        undoAction.setText(new Message(3457).getMessage());
        redoAction.setText(new Message(3463).getMessage());
        menuMgr.add(undoAction);
        menuMgr.add(redoAction);
        
        menuMgr.add(new Separator());
        
        menuMgr.add(copyTreeItemAction);
        menuMgr.add(pasteTreeItemAction);
        menuMgr.add(pasteBeforeTreeItemAction);
        menuMgr.add(pasteAfterTreeItemAction);
        
        menuMgr.add(new Separator());
        
        MenuManager subMenuManager = new MenuManager(new Message(1819).getMessage());
        subMenuManager.add(addRefAction);
        subMenuManager.add(addRefSiblingAction);
        menuMgr.add(subMenuManager);
        
        MenuManager subMenuManager1 = new MenuManager(new Message(1822).getMessage());
        subMenuManager1.add(addGroupAction);
        subMenuManager1.add(addGroupSiblingAction);
        menuMgr.add(subMenuManager1);
            
        menuMgr.add(new Separator());
        
        MenuManager subMenuManager2 = new MenuManager(new Message(1823).getMessage());
        subMenuManager2.add(addEleChildAction);
        subMenuManager2.add(addEleSiblingAction); 
        menuMgr.add(subMenuManager2);
        menuMgr.add(deleteTreeItemAction);
        
        Tree tree = getDownPanel().formatTree;
        AbstractVariantItemWrapper wrapper = (AbstractVariantItemWrapper)tree.getSelection()[0].getData();
        actionChoice();
        subMenuManager.setVisible((wrapper.enableSegmentChild() || wrapper.enableSegmentSibling()));
        subMenuManager1.setVisible((wrapper.enableGroupChild() || wrapper.enableGroupSibling()));
        subMenuManager2.setVisible((wrapper.enableFieldChild() || wrapper.enableFieldSibling()));
    }
    
    /**
     * The paste actions need a clipboard entry as well as the wrapper's permission. The toolbar
     * insert actions are enabled when either the child or the sibling form is allowed. Move up,
     * move down and test are always enabled.
     */
    public void actionChoice() {
        AbstractVariantItemWrapper wrapper = (AbstractVariantItemWrapper)getDownPanel().formatTree.getSelection()[0].getData();
        copyTreeItemAction.setEnabled(wrapper.enableCopy());
        pasteTreeItemAction.setEnabled(getClipboard() != null && wrapper.enablePaste());
        pasteBeforeTreeItemAction.setEnabled(getClipboard() != null && wrapper.enablePasteBeforeOrAfter());
        pasteAfterTreeItemAction.setEnabled(getClipboard() != null && wrapper.enablePasteBeforeOrAfter());
        addRefAction.setEnabled(wrapper.enableSegmentChild());
        addRefSiblingAction.setEnabled(wrapper.enableSegmentSibling());
        addGroupAction.setEnabled(wrapper.enableGroupChild());
        addGroupSiblingAction.setEnabled(wrapper.enableGroupSibling());
        addEleChildAction.setEnabled(wrapper.enableFieldChild());
        addEleSiblingAction.setEnabled(wrapper.enableFieldSibling());
        deleteTreeItemAction.setEnabled(wrapper.enableDelete());
        getTreeAction(FormatUtil.INSERT_FIELD).setEnabled(wrapper.enableFieldChild() || wrapper.enableFieldSibling());
        getTreeAction(FormatUtil.INSERT_REFERENCE).setEnabled(wrapper.enableSegmentChild() || wrapper.enableSegmentSibling());
        getTreeAction(FormatUtil.INSERT_GROUP).setEnabled(wrapper.enableGroupChild() || wrapper.enableGroupSibling());
        getTreeAction(FormatUtil.MOVE_UP).setEnabled(true);
	    getTreeAction(FormatUtil.MOVE_DOWN).setEnabled(true);
	    getTreeAction(FormatUtil.EDITOR_TEST).setEnabled(true);
    }

    /**
     * Field, reference and group inserts come from the DownPanel's own actions, not from the
     * fieldAction, referenceAction and groupAction fields. Any id not listed here falls through to
     * the base editor.
     */
    public IAction getTreeAction(String workbenchActionId) {
        if (FormatUtil.INSERT_FIELD.equals(workbenchActionId)) {
            return getDownPanel().getFieldAction();
        }
        else if (FormatUtil.INSERT_REFERENCE.equals(workbenchActionId)) {
            return getDownPanel().getReferenceAction();
        }
        else if (FormatUtil.INSERT_GROUP.equals(workbenchActionId)) {
            return getDownPanel().getGroupAction();
        }
        else if (FormatUtil.MOVE_UP.equals(workbenchActionId))
			return actionUp;
        else if (FormatUtil.MOVE_DOWN.equals(workbenchActionId))
			return actionDown;
		else if (FormatUtil.EDITOR_TEST.equals(workbenchActionId))
			return actionTest;
		else if (FormatUtil.INSERT_REF_CHILD.equals(workbenchActionId))
		    return addRefAction;
        else if (FormatUtil.INSERT_REF_SIBLING.equals(workbenchActionId))
            return addRefSiblingAction;
        else if (FormatUtil.INSERT_GROUP_CHILD.equals(workbenchActionId))
            return addGroupAction; 
        else if (FormatUtil.INSERT_GROUP_SIBLING.equals(workbenchActionId))
            return addGroupSiblingAction;
        else if (FormatUtil.INSERT_ELEMENT_CHILD.equals(workbenchActionId))
            return addEleChildAction;
        else if (FormatUtil.INSERT_ELEMENT_SIBLING.equals(workbenchActionId))
            return addEleSiblingAction;
	    return super.getTreeAction(workbenchActionId);
    }

	/**
	 * Picks the restore routine from the wrapper's class; any other wrapper type gets null and
	 * nothing is restored.
	 */
	public TreeItem recoverItem(TreeItem curSelItem, AbstractItemWrapper oldWrapper, int index) 
	{
		if (oldWrapper instanceof VariantReferencesWrapper) {
            return recoverReference(curSelItem, oldWrapper, index);
        } else if (oldWrapper instanceof VariantContentGroupWrapper) {
            return recoverGroup(curSelItem, oldWrapper, index);
        } else if (oldWrapper instanceof VariantContentElementWrapper) {
            return recoverElement(curSelItem, oldWrapper, index);
        }		
		return null;
	}

	public TreeItem recoverImport(ImportItemWrapper oldWrapper) 
	{
		return null;
	}
	public TreeItem recoverImport(ImportItemWrapper oldWrapper, int index) 
	{
		return null;
	}
	public TreeItem recoverInclude(IncludeItemWrapper oldWrapper, int index)
	{			
		return null;
	}
	public TreeItem recoverInclude(IncludeItemWrapper oldWrapper)
	{		
		return null;
	}
	public TreeItem recoverMessage(TreeItem curSelItem, MessageItemWrapper oldWrapper, int index) {
		return null;
	}
	public TreeItem createMessage(TreeItem parentItem) {
		return null;
	}
	   public TreeItem createGroup(TreeItem curSelItem) {
	        // The create and recover methods from here on all delegate to the DownPanel, which
	        // changes the format tree; createElement passes -1 as the index.
	        return downPanel.createGroup(curSelItem);
	    }
	    public TreeItem recoverGroup(TreeItem curSelItem, AbstractItemWrapper oldWrapper) {
	        return downPanel.recoverGroup(curSelItem, oldWrapper);
	    }
	    public TreeItem recoverGroup(TreeItem curSelItem, AbstractItemWrapper oldWrapper, int index) {
	        return downPanel.recoverGroup(curSelItem, oldWrapper, index);
	    }
	    public TreeItem createReference(TreeItem curSelItem) {
	        return downPanel.createSegmentReference(curSelItem);
	    }
	    public TreeItem recoverReference(TreeItem curSelItem, AbstractItemWrapper oldWrapper, int index) {
	        return downPanel.recoverSegmentReference(curSelItem, (VariantReferencesWrapper) oldWrapper, index);
	    }
	    public TreeItem recoverReference(TreeItem curSelItem, AbstractItemWrapper oldWrapper) {
	        return downPanel.recoverSegmentReference(curSelItem, (VariantReferencesWrapper) oldWrapper);
	    }
	    public TreeItem createElement(TreeItem curSelItem) {
	        return downPanel.createChildElement(curSelItem, -1);
	    }
	    public TreeItem recoverElement(TreeItem curSelItem, AbstractItemWrapper oldWrapper) {
	        return downPanel.recoverChildElement(curSelItem, oldWrapper);
	    }
	    public TreeItem recoverElement(TreeItem curSelItem, AbstractItemWrapper oldWrapper, int index) {
	        return downPanel.recoverChildElement(curSelItem, oldWrapper, index);
	    }
	    public boolean saveItem(TreeItem curSelItem) {
	        // A false result makes doSave stop before anything is written.
	        return downPanel.saveItem(curSelItem);
	    }
	    public Tree getFormatTree() {
			return formatTree;
		}
		public void setFormatTree(Tree formatTree) {
			this.formatTree = formatTree;
		}
	public boolean selectItem(TreeItem curSelItem) 
	{
		return downPanel.selectItem(curSelItem);
	}
    /**
     * Judge whether the current paste action is supported.
     */
    public boolean enablePasteAsChild(TreeItem formatTreeItem) {
        // Uses the same wrapper rule as actionChoice but does not check the clipboard; the item's
        // data must be an AbstractVariantItemWrapper.
        AbstractVariantItemWrapper wrapper = (AbstractVariantItemWrapper) formatTreeItem.getData();

        return wrapper.enablePaste();
    }

    public boolean enablePasteAsSibling(TreeItem formatTreeItem) {
        // Applies the wrapper's before-or-after paste rule, again without a clipboard check.
        AbstractVariantItemWrapper wrapper = (AbstractVariantItemWrapper) formatTreeItem.getData();

        return wrapper.enablePasteBeforeOrAfter();
    }
}
