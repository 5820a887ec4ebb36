/*
 * Defines the application's perspective; its initial layout adds no views or editor areas of its
 * own.
 */
package com.calvetro.seqeditor;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class Perspective implements IPerspectiveFactory {

	public Perspective() {
		super();
	}

	/**
	 * @see IPerspectiveFactory#createInitialLayout(IPageLayout)
	 */
	public void createInitialLayout(IPageLayout layout) {
	}
}
