/*
 * Runs FeaturesExportCSVJob on a worker thread with an editor whose site offers only a shell,
 * while TestFiles.runClosingDialogs closes any dialog the job opens on that shell. The job's
 * status and written file are read once the work is done. One feature carries an attribute with a
 * double quote, and the file must show it quoted with the quote doubled between semicolons.
 */
package com.calvetro.time.jobs;

import static com.calvetro.testing.TestFiles.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.midlelayer.Feature;
import com.calvetro.seqeditor.editors.TimeEditor;
import com.calvetro.testing.TestFiles;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPartSite;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The annotations' CSV export, run as its job outside a workbench: the editor's site gives only
 * the shell that the job's dialogs open on.
 */
public class FeaturesExportCSVJobTest {
	/**
	 * A fresh root for the CSV output.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aQuoteInAValueIsDoubled() throws Exception {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		// getSite returns a proxy that answers getShell with the test's shell and every other call
		// with null.
		TimeEditor editor = new TimeEditor() {
			@Override
			public IWorkbenchPartSite getSite() {
				return (IWorkbenchPartSite) Proxy.newProxyInstance(getClass().getClassLoader(),
						new Class<?>[] { IWorkbenchPartSite.class },
						(proxy, method, args) -> "getShell".equals(method.getName()) ? shell : null);
			}
		};
		// A feature with a Note whose value contains a double quote.
		Feature feature = new Feature("chr1", 10, 20, false, false);
		feature.addAttribute("Note", "5\" end");
		File out = new File(tmp.getRoot(), "out.csv");
		// A one-element array, so the lambda on the worker can pass the status back.
		IStatus[] status = new IStatus[1];
		try {
			TestFiles.runClosingDialogs(() -> {
				status[0] = new FeaturesExportCSVJob(editor, List.<Annotation> of(feature), out.getPath())
						.run(new NullProgressMonitor());
				// Waits for the job's messages, queued before this.
				display.syncExec(() -> {
				});
				return null;
			});
		} finally {
			// Disposes the shell even when the job or a dialog throws.
			shell.dispose();
		}
		assertEquals(IStatus.OK, status[0].getSeverity());
		// Expects the value quoted, with its inner quote doubled, between semicolons. The file's
		// text is the failure message.
		assertTrue(read(out), read(out).contains(";\"5\"\" end\";"));
	}
}
