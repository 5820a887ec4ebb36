package com.calvetro.seqeditor;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * This workbench advisor creates the window advisor, and specifies the
 * perspective id for the initial window.
 */
public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

	/**
	 * Must equal the id of a perspective declared in the plug-in's extensions, or the first window
	 * has no perspective to open.
	 */
	private static final String PERSPECTIVE_ID = "com.calvetro.seqeditor.perspective";
	
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(
			IWorkbenchWindowConfigurer configurer) {
		return new ApplicationWorkbenchWindowAdvisor(configurer);
	}

	public String getInitialWindowPerspectiveId() {
		return ApplicationWorkbenchAdvisor.PERSPECTIVE_ID;
	}
}
