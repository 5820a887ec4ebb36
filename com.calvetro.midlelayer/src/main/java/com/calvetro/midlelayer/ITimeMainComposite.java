/*
 * The editor's main composite, giving access to its shell and display.
 */
package com.calvetro.midlelayer;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public interface ITimeMainComposite {

	Shell getShell();

	Display getDisplay();

}
