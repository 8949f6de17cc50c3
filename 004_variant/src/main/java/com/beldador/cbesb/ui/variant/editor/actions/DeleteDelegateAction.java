/*
 * Deletes a variant definition file chosen in the workbench, together with the folder of files
 * derived from it. The framework passes in the selection and parts through the setter callbacks.
 * run asks for confirmation and reads the version and name attributes of the file's first
 * vcf:variant element to find that folder. It then deletes the file and the folder, removes the
 * version folder if it is now empty, closes any editor registered for the file name in the shared
 * ActiveEditorList map, and refreshes the project.
 */
package com.beldador.cbesb.ui.variant.editor.actions;

import com.beldador.cbesb.common.i18n.I18N;
import com.beldador.cbesb.ui.baseformat.editor.utils.ActiveEditorList;
import com.beldador.cbesb.ui.util.MsgUtil;
import com.beldador.cbesb.ui.util.ProjectUtil;

import java.io.File;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DeleteDelegateAction implements IObjectActionDelegate {

	/**
	 * Stored by selectionChanged; run assumes it is a StructuredSelection whose first element is
	 * an IFile.
	 */
	private ISelection selection;
	private IWorkbenchWindow window;
	private IWorkbenchPart targetPart;
	private IEditorPart editor;

	public DeleteDelegateAction() {
		super();
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.targetPart = targetPart;
	}

	public void init(IViewPart iviewpart) {
	}

	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		this.editor = targetEditor;
	}

	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection;
	}

	public void run(IAction action) {

		boolean success = false;
		String filename=null;
		String x12FileName = null;
		String versionName = null;
		String filepath=null;
		String dirpath=null;
		String varfolder=null;
		IProject[] projects=null;
		// Only the No answer returns early; any other result carries on to the deletion.
		int open = MsgUtil.confirmDialog(I18N.getString(1803), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
		switch (open) {
		case SWT.NO:
			return;
		}
		StructuredSelection sele = (StructuredSelection) selection;
		IFile f = (IFile) sele.getFirstElement();
		IPath rootLoc=ResourcesPlugin.getWorkspace().getRoot().getLocation();
		projects=ResourcesPlugin.getWorkspace().getRoot().getProjects();
		IPath path = new Path(f.toString());
		// When the file's path text starts with the workspace root location, the device and the
		// root's segments are dropped so the path becomes workspace-relative.
		if (rootLoc.isPrefixOf(path)) {			
		      path = path.setDevice(null).removeFirstSegments(rootLoc.segmentCount());
		      
		  }
		  // The project name is cut from the path text and kept in the static projectName field,
		  // which is read at the end of run.
		  projectName=path.toString().substring(path.toString().indexOf("/"), path.toString().length());
		  projectName=projectName.substring(1, projectName.indexOf("/", 1));	
		  
		int lastindex = -1;
		// The forward slash is tried first and the backslash only when none is found; the text
		// after it is the bare file name, for example "a/b/x.vcf" gives "x.vcf", which is also the
		// key into the editor map.
		lastindex = f.toString().lastIndexOf("/");
		if (lastindex == -1) {
			lastindex = f.toString().lastIndexOf("\\");
		}
		filename = f.toString().substring(lastindex + 1, f.toString().length());
		HashMap map = ActiveEditorList.GetMap();
		
		// Absolute file-system path made from the workspace root location plus the file's full
		// workspace path; dirpath is the text before its last separator, the folder holding the
		// file.
		filepath=rootLoc.toOSString() + f.getFullPath().toOSString();
		dirpath=filepath.substring(0, filepath.lastIndexOf(File.separator));

		try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance(); 
			// do not resolve external entities while reading the variant file
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(new File(filepath));
			doc.getDocumentElement().normalize();
			// Only the first vcf:variant element is read; if parsing fails or the element is
			// absent, the catch shows the error and returns before anything is deleted.
			NodeList variants = doc.getElementsByTagName("vcf:variant");
			int variantCount = variants.getLength();
			Element firstVariant = (Element) variants.item(0);
			x12FileName = firstVariant.getAttribute("name");
			String typeName=firstVariant.getAttribute("type");
			versionName=firstVariant.getAttribute("version");			
		}
		catch (Exception e) {
			MsgUtil.showError(e);
			return;
		}
		// For example, dirpath C:\ws\p with version v1 and name m1 gives C:\ws\p\v1\m1.
		varfolder=dirpath +File.separator+versionName+File.separator+x12FileName;
		
		try {
			// A descriptor that cannot be deleted stops the run with a warning, before its editor
			// is closed; the variant folder's result is not checked.
			success=new File(filepath).delete();
			if (!success) {
				MsgUtil.warningMsg("The '" + filepath + "' cannot be deleted");
				return;
			}
			success =deleteDir(new File(varfolder));
		}
		catch (Exception e) {
			MsgUtil.showError(e);
			return;
		}
		// The version folder is removed only when the deletions above left it with no entries, so
		// other variants of the same version keep it; a missing version folder lists null.
		File dir = new File(dirpath +File.separator+versionName);
		String[] children = dir.list();
		if (children != null && children.length == 0) {
			try {
				success = dir.delete();
			}
			catch (Exception e) {
				MsgUtil.showError(e);
				return;
			}
		}
		// An editor still open on the deleted file is closed without saving, and its entry is
		// dropped from the shared map.
		if (map.containsKey(filename)) {
			IEditorPart mypart = (IEditorPart) map.get(filename);				
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeEditor(mypart, false);
			map.remove(filename);				
		}
		if 	(projectName!=null) ProjectUtil.refreshProject(projectName);
	}
	
	/**
	 * Deletes children depth-first because File.delete removes only empty directories; the return
	 * value is the result of deleting dir itself, so for a plain file it is just File.delete's
	 * result.
	 */
	public boolean deleteDir(File dir) {
	    if (dir.isDirectory()) {
	        String[] children = dir.list();
	        for (int i=0; i<children.length; i++) {
	            File file = new File(dir, children[i]);
	            boolean success = deleteDir(file);
	        }
	    }
	    return dir.delete();
	} 
	
	/**
	 * Static, so every instance shares it and it keeps the previous run's value until it is
	 * overwritten.
	 */
	public static String projectName = null;
}
