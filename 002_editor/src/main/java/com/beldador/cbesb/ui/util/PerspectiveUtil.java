/*
 * Ties the variant editors to their perspectives. An editor registers with the perspective it
 * belongs to while it is open; when it takes the focus, the active page switches to that
 * perspective, provided the page's active editor is registered with it.
 */
package com.beldador.cbesb.ui.util;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class PerspectiveUtil {

	private static final String X12_PERSPECTIVE = "com.beldador.cbesb.ui.ide.x12variantperspective";

	private static final String HL7_PERSPECTIVE = "com.beldador.cbesb.ui.ide.hl7variantperspective";

	/**
	 * Open editor -> id of its perspective; an editor belongs to one perspective only.
	 */
	private static final Map<IEditorPart, String> editors = new HashMap<IEditorPart, String>();

	public static void addEditor(IEditorPart editor, String perspectiveId) {
		editors.put(editor, perspectiveId);
	}

	/**
	 * Drops the editor whatever perspective it was registered with, since every variant editor's
	 * dispose passes the X12 id.
	 */
	public static void removeEditor(IEditorPart editor, String perspectiveId) {
		editors.remove(editor);
	}

	public static void activeX12EditorPerspective() {
		activePerspective(X12_PERSPECTIVE);
	}

	public static void activeHL7EditorPerspective() {
		activePerspective(HL7_PERSPECTIVE);
	}

	/**
	 * Runs after the focus change in progress, so the page is not switched while it activates a
	 * part.
	 */
	private static void activePerspective(final String perspectiveId) {
		final IWorkbench workbench = PlatformUI.getWorkbench();
		final IPerspectiveDescriptor perspective = workbench.getPerspectiveRegistry().findPerspectiveWithId(perspectiveId);
		workbench.getDisplay().asyncExec(new Runnable() {
			public void run() {
				IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
				IWorkbenchPage page = window == null ? null : window.getActivePage();
				if (page == null || !perspectiveId.equals(editors.get(page.getActiveEditor())))
					return;
				if (page.getPerspective() == null || !perspectiveId.equals(page.getPerspective().getId()))
					page.setPerspective(perspective);
			}
		});
	}
}
