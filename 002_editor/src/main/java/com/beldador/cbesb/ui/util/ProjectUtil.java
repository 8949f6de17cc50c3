/*
 * Workspace helpers for the editors: refreshing a project after files were written next to the
 * workspace, and listing a project with the projects it references.
 */
package com.beldador.cbesb.ui.util;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

public class ProjectUtil {

	public static void refreshProject(String projectName) {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		try {
			if (project.isAccessible())
				project.refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The project's workspace path first, then those of the projects it references: "P"
	 * referencing "R" gives ["/P", "/R"]. A closed or missing project gives ["/P"].
	 */
	public static List<String> getRelatedProject(String projectName) {
		List<String> list = new ArrayList<String>();
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		list.add(project.getFullPath().toString());
		if (project.isAccessible()) {
			try {
				for (IProject ref : project.getReferencedProjects())
					list.add(ref.getFullPath().toString());
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
}
