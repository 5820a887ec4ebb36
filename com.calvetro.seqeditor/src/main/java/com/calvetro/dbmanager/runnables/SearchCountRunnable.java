package com.calvetro.dbmanager.runnables;

import com.calvetro.utils.TermMatcher;

import java.lang.reflect.InvocationTargetException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableItem;

/**
 * Counts the table rows whose column 1 contains at least one match of the term.
 */
public class SearchCountRunnable implements IRunnableWithProgress {

	private TableViewer viewer; // tableviewer
	private String term;	//term to match
	private boolean regexp; //Whether the term is regular expression
	private boolean caseSensitive;	//Whether the search is case sensitive
	private boolean exact;	//Word should be exact
	private int countMatches = 0;
	
	private int itemCount = 0;
	private int totalWork = 100;
	private int stepSize = 1;
	private int index = 0;
	
	public SearchCountRunnable(TableViewer viewer, String term, boolean regexp, boolean caseSensitive, boolean exact) {
		this.viewer = viewer;
		this.term = term;
		this.regexp = regexp;
		this.caseSensitive = caseSensitive;
		this.exact = exact;
		// The row count is fixed at construction.
		this.itemCount = viewer.getTable().getItemCount();

		//If there are less than 100 items, it means that they should be redistributed so that the log bar is notified
		if (itemCount > 100) {
			// For example, 450 rows give stepSize 4. Up to 100 rows keep stepSize 1, one unit per
			// row.
			stepSize = itemCount / 100;
		} 	
		
	}
	@Override
	public void run(IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException {
		monitor.beginTask("Count", totalWork);
		
		term = TermMatcher.escapeTermForReplace(term, exact, caseSensitive, regexp);
		// The pattern is compiled once, after escaping, and reused for every row.
		final Pattern pattern = Pattern.compile(term);
		
		for (index = 0; index < itemCount; index++) {

			// this needs to be done in the main SWT thread
			Display.getDefault().syncExec(new Runnable() {

				@Override
				public void run() {
					// index is a field so the anonymous Runnable can read it. syncExec waits for
					// the UI thread, so index cannot advance before the row is read.
					TableItem item = viewer.getTable().getItem(index);

					Matcher matcher = pattern.matcher(item.getText(1));
					// find() is called once per row, so rows are counted rather than matches.
					if (matcher.find()) {
						countMatches++;
					}

				}

			});
			
			// Progress is reported from the calling thread, outside syncExec. Cancellation is
			// never checked, so every row is visited.
			if ((index % stepSize) == 0) monitor.worked(1);
			
		
		}
		monitor.done();
		
	}

	
	/**
	 * Returns the number of matching entries in the viewer after running
	 */
	public int getMatchingCount() {
		return this.countMatches;
	}
}
