/*
 * Runs a background job that builds an ExtractSequencesWithCSV for each input sequence file and
 * runs it. Every extractor gets the same CSV file, column, rename indices, mode, separator and
 * output settings; only the input file changes. A failure on one file is shown in a dialog, and
 * the loop goes on to the next file. When the job ends, a listener refreshes the explorer and then
 * shows a finish message on the UI thread.
 */
package com.calvetro.seqeditor.jobs;

import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.extractSequencesWithCSV.ExtractSequencesWithCSV;
import com.calvetro.fileExplorerBasic.FileExplorerBasic;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

public class SplitByCsvFileJob extends Job {
	
private String[] fileList;
	
	private File outputFile;
	
	private int columnIndex;
	
	private List<Integer> listRenameIndices;
	
	private int mode;
	
	private boolean extractNonMatching;
	
	private String joinRenameSeparator;

	
	private File csvFile;
	
	/**
	 * Optional CSV quote and delimiter; null leaves the extractor's own setting in place.
	 */
	private String quote;
	private String delimiter;
	

	/**
	 * Constructor
	 */
	public SplitByCsvFileJob(String[] fileList, final File csvFile,
			int columnIndex, List<Integer> listRenameIndices, final int mode,
			final boolean extractNonMatching,
			final String joinRenameSeparator,
			String quote,
			String delimiter,
			final File outputFile) 
	{
		// The job name is fixed, whatever the caller.
		super("Extract By csv File");
		
		this.fileList = fileList;
		this.outputFile = outputFile;
		
		this.columnIndex = columnIndex;
		this.listRenameIndices = listRenameIndices;
		this.mode = mode;
		this.extractNonMatching = extractNonMatching;
		this.joinRenameSeparator = joinRenameSeparator;
		
		this.csvFile = csvFile;
		this.quote = quote;
		this.delimiter = delimiter;

		
		addJobChangeListener(new JobChangeAdapter() 
		{
			public void done(IJobChangeEvent event) 
			{
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
					public void run() 
					{
						// The refresh runs before the dialog opens, so the explorer already shows
						// the new files while the message is displayed.
						refreshFileExplorer();
						MessageDialog.openInformation(
								PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
								"Split sequences",
								"Splitting sequences finished");
					}
				});
			}
		});
	}

	

	@Override
	protected IStatus run(IProgressMonitor monitor) 
	{
		// With an unknown total, the worked(1) calls below do not fill a bounded bar.
		monitor.beginTask(super.getName(), IProgressMonitor.UNKNOWN);
		
		
		for (int i = 0; i < fileList.length; i++)
		{
			monitor.subTask("Splitting: " + fileList[i]);
			
			// A new extractor is built for each input file.
			ExtractSequencesWithCSV ext = new ExtractSequencesWithCSV(
					new File(fileList[i]), 
					csvFile, 
					columnIndex,
					listRenameIndices,
					outputFile, 
					mode,
					extractNonMatching,
					joinRenameSeparator					
					);
			
			
			
			// Setters are called only for values that are not null.
			if(delimiter != null)
			{
				ext.setDelimiter(delimiter);
			}
			
						
			if(quote != null)
			{
				ext.setQuote(quote);
			}
			
			
			try 
			{
				ext.run();
				
			} 
			catch (Exception e) 
			{
				// syncExec holds the job thread until the user closes the error dialog, so later
				// files wait for it.
				Display.getDefault().syncExec(() -> MessageDialog.openInformation(
						WorkspaceUtils.getShell(),
						"Split Sequences Error",
						e.getMessage()));
			}
			
			
			
			// Cancellation is checked after every file, including one that failed.
			if(monitor.isCanceled())
			{
				return Status.CANCEL_STATUS;
			}
			monitor.worked(1);
			
		}
		
		monitor.done();
		
		return Status.OK_STATUS;
	}

	
	private void refreshFileExplorer()
	{
		// Does nothing when the explorer view is not open; otherwise refreshes outputFile if it is
		// a directory, or its parent folder if not.
		IViewPart viewPart = WorkspaceUtils.findView(FileExplorerBasic.ID);
		
		if(viewPart != null)
		{
			FileExplorerBasic fileExplorer = (FileExplorerBasic) viewPart;
			
			if(outputFile.isDirectory())
			{
				fileExplorer.getFileViewer().refresh(outputFile);
			}
			else
			{
				fileExplorer.getFileViewer().refresh(outputFile.getParentFile());
			}
		}
	}
	
}
