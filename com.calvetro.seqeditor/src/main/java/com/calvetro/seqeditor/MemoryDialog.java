/*
 * Shows a modal warning that the configured memory may be too small. It states the amount in MB
 * and offers a link that opens the install location, where the .ini file can be edited. showDialog
 * gets the value from DetectAppParameters.getXms. It builds and opens the dialog through syncExec
 * on the workbench display, so it can be called from a non-UI thread and waits until the dialog
 * closes.
 */
package com.calvetro.seqeditor;

import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.utils.DetectAppParameters;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class MemoryDialog extends Dialog {
	private int memory;
	/**
	 * The "###,###" pattern groups thousands with the locale's separator, so 4096 is shown as
	 * "4,096" in an English locale.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("###,###");

	public MemoryDialog(Shell parentShell, int memory) {
		super(parentShell);
		this.memory = memory;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite compositeParent = (Composite) super.createDialogArea(parent);
		compositeParent.setLayoutData(new GridData(GridData.FILL_BOTH));
		Composite composite = new Composite(compositeParent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));

		getShell().setText("Out of Memory Problem");
		try {
			// The URL is built from the eclipse.home.location property. If that value is not a
			// valid URL, the catch below skips creating the Link, and the dialog area stays empty.
			final URL url = new URL(System.getProperty("eclipse.home.location"));
			Link link = new Link(composite, SWT.NONE);
			// Only the text between <a> and </a> is clickable and fires the selection listener;
			// the memory value is inserted already formatted.
			link.setText("The current memory configuration (" + decimalFormat.format(memory) + "MB) may be insufficient for this operation \n"
					+ "Please, <a>click here to edit the configuration file named SeqEditor.ini</a> to allocate a larger memory size \n"
					+ "depending on your system's physical available memory.\n\n"
					+ "You can edit the -XmxNNm parameter, where NN represents the maximum amount of memory (in MB) \n"
					+ "assigned to this application.\n\n"
					+ "Larger memory sizes than 4.000MB can only be set in 64 bit operating systems.\n\n"
					+ "Finally, you must restart the application for applying your new settings.\n\n"
					+ "Also this could be that your search space is to large to fit the current memory configuration.\n"
					+ "Try to add more search constrains. This would decrease the time and memory required for the search.");
			// A click first launches the URL's path. If that throws, it launches the raw property
			// value instead, and both failures are printed.
			link.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					try {
						// getPath drops the scheme, so "file:/opt/app/" becomes "/opt/app/" before
						// it is launched.
						Program.launch(url.getPath());
					} catch (Exception ex) {
						try {
							Program.launch(System.getProperty("eclipse.home.location"));
						} catch (Exception ex2) {
							ex2.printStackTrace();
						}
						ex.printStackTrace();
					}
				}
			});
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		return compositeParent;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The only button is "Close", mapped to CANCEL_ID and set as the default, so pressing
		// Enter also dismisses the dialog.
		createButton(parent, IDialogConstants.CANCEL_ID, "Close", true);
	}

	public static void showDialog() {
		final DetectAppParameters dap = new DetectAppParameters();
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				// The dialog text presents the getXms value as the current memory configuration in
				// MB.
				MemoryDialog dialogMemory = new MemoryDialog(WorkspaceUtils.getShell(), dap.getXms());
				dialogMemory.open();
			}
		});
	}
}
