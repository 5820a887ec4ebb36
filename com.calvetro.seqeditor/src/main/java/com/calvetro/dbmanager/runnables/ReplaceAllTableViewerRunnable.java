package com.calvetro.dbmanager.runnables;

import com.calvetro.utils.TermMatcher;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableItem;

/**
 * Applies a replacement to column 1 of every table row and counts how many rows changed.
 */
public class ReplaceAllTableViewerRunnable implements IRunnableWithProgress {

	private TableViewer viewer; // tableviewer
	private String term;	//term to match
	private String replacement; //Replacement
	private boolean regexp; //Whether the term is regular expression
	private boolean caseSensitive;	//Whether the search is case sensitive
	private boolean exact;	//Word should be exact
	private int countReplacements = 0;
	private int itemCount; // total number of entries to be processed
	private int index = 0;	//current entry index
	private int stepSize; // interval in the log that should be notify
	private int taskSteps = 100; // number of progress steps


	public ReplaceAllTableViewerRunnable(String term, String replacement,
			TableViewer viewer, boolean regexp, boolean caseSensitive, boolean exact) {
		this.term = term;
		this.replacement = replacement;
		this.viewer = viewer;
		// The row count is fixed at construction, so rows added later are not visited.
		this.itemCount = viewer.getTable().getItemCount();
		this.regexp = regexp;
		this.caseSensitive = caseSensitive;
		this.exact = exact;

		//If there are less than 100 items, it means that they should be redistributed so that the log bar is notified
		this.stepSize = itemCount / taskSteps;
		// For example, 250 rows give 100 steps with stepSize 2. 40 rows give 10 steps with
		// stepSize 1.
		if (itemCount < 100) {
			this.taskSteps = 10;
			this.stepSize = 1;
		}

	}

	@Override
	public void run(IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException {
		monitor.beginTask("Replace", taskSteps);

		// The term is escaped once, before the loop. replaceAll then treats the result as a
		// regular expression.
		term = TermMatcher.escapeTermForReplace(term, exact, caseSensitive, regexp);

		for (index = 0; index < itemCount; index++) {

			// this needs to be done in the main SWT thread
			Display.getDefault().syncExec(new Runnable() {

				@Override
				public void run() {
					// index is a field so the anonymous Runnable can read it. syncExec blocks
					// until the UI thread has run this, so index still holds the current row.
					TableItem item = viewer.getTable().getItem(index);	
					String initialText = item.getText(1);
					
					String finalText = initialText.replaceAll(term, replacement);
					if (!initialText.equals(finalText)) {
						item.setText(1, finalText);
						// This counts changed rows, not the individual matches within a row.
						countReplacements++;
					}

					if ((index % stepSize) == 0)
						monitor.worked(1);
				}

			});

		}
		monitor.done();
	}


	public int getReplacementCount() {
		return this.countReplacements;
	}
}
