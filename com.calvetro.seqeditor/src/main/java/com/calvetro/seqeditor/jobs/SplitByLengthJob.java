/*
 * Sorts the records of each input FASTA file into two output files by sequence length. For each
 * input, run names a match file with the same name and a "_nomatch.fasta" file in outputDir.
 * ReadFastaFile streams the records and asks match whether each one passes the length test. Each
 * record is copied with its header and its original line breaks, written as "\n". When the job
 * ends, a dialog is shown and the file explorer is refreshed on the UI thread.
 */
package com.calvetro.seqeditor.jobs;

import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.fileExplorerBasic.FileExplorerBasic;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

public class SplitByLengthJob extends Job{
	private String[] fileList;
	private String outputDir;
	private long length;
	/**
	 * Modes for match: COM_EQ needs an equal length, COM_GT a greater one, and any other value,
	 * COM_LT included, a smaller one.
	 */
	public static final short COM_EQ = 0;
	public static final short COM_GT = 1;
	public static final short COM_LT = 2;
	short mode;
	public SplitByLengthJob(String[] fileList, long len, short mode, String outputDir) {
		super("Split Sequences");
		this.fileList = fileList;
		this.length=len;
		this.outputDir=outputDir;
		this.mode=mode;
		// done fires on every outcome, so the message and the refresh also follow a cancel.
		addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
					public void run() {
						MessageDialog.openInformation(PlatformUI
								.getWorkbench().getActiveWorkbenchWindow()
								.getShell(), "Split sequences",
								"Splitting sequences finished");
						refreshFileExplorer();

					}
				});
			}

		});

	}
	class FastaRec
	{
		public String name;
		public String Data;
	}
	/**
	 * Each writer is opened on its first record, so an output file is created only if some record
	 * goes into it. Read and write errors are printed and the rest of the file is skipped, while
	 * run still reports success.
	 */
	private void ReadFastaFile(File fastaFile,File matchFile,File nonMatchFile)
	{		
		try {		
			BufferedWriter writerMatch=null;
			BufferedWriter writernonMatch=null;
		BufferedReader br=new BufferedReader(new FileReader(fastaFile));			
			String line= br.readLine();
			String seqHead=null;
			FastaRec newRec=new FastaRec();
			StringBuilder sb=new StringBuilder();
			while(line!=null)
			{
				if(line.startsWith(">"))
				{
					// A new header closes the record gathered so far; the first header has nothing
					// to close.
					if(seqHead!=null)
					{
							 String seqData=sb.toString();							
							sb=new StringBuilder();
							
							newRec.name=seqHead;
							newRec.Data=seqData;
							if(match(seqData))
							{
								if(writerMatch==null)
								writerMatch=new BufferedWriter(new FileWriter(matchFile)); 
								writerMatch.write(newRec.name+"\n");
								writerMatch.write(newRec.Data);
							}
							else
							{							
								if(writernonMatch==null)
								writernonMatch=new BufferedWriter(new FileWriter(nonMatchFile)); 
								writernonMatch.write(newRec.name+"\n");
								writernonMatch.write(newRec.Data);							
							}			
					}
					seqHead=line;
				}
				else
				{
					sb.append(line+"\n");				
				}
				line=br.readLine();
			}
			
			// The last record is written after input ends, since no header follows it.
			if(seqHead!=null)
			{				
				String seqData=sb.toString();					
				newRec.name=seqHead;
				newRec.Data=seqData;	
				if(match(seqData))
				{
					if(writerMatch==null)
						writerMatch=new BufferedWriter(new FileWriter(matchFile)); 
					writerMatch.write(newRec.name+"\n");
					writerMatch.write(newRec.Data);
					
				}
				else
				{					
					if(writernonMatch==null)
						writernonMatch=new BufferedWriter(new FileWriter(nonMatchFile)); 
					writernonMatch.write(newRec.name+"\n");
					writernonMatch.write(newRec.Data);
				}							
			}
			if(writerMatch!=null)
				writerMatch.close();
			if(writernonMatch!=null)
				writernonMatch.close();
			br.close();
		} catch (FileNotFoundException e) {		
			e.printStackTrace(System.out);e.printStackTrace();
		} catch (IOException ioe){
			ioe.printStackTrace(System.out);ioe.printStackTrace();}
	}
	/**
	 * Counts every character except tab, CR, LF and space: data "ACGT\nAC\n" counts 6, so with
	 * length 5 and COM_GT the record matches.
	 */
	private boolean match(String seqData)	
	{
		long seqlen=0;
		for (int i = 0; i < seqData.length(); i++) {
			if(seqData.charAt(i)!='\t'&&seqData.charAt(i)!='\r'&&seqData.charAt(i)!='\n'&&seqData.charAt(i)!=' ')
				seqlen++;
		}
		if(mode==COM_EQ)
		{
			if(seqlen==this.length)
				return true;
			else
				return false;
		}
		else if(mode==COM_GT)
		{
			if(seqlen>this.length)
				return true;
			else
				return false;
		}
		else
		{
			if(seqlen<this.length)
				return true;
			else
				return false;
		}
		
	}
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		monitor.beginTask(super.getName(), this.fileList.length);		
		for (int i = 0; i < fileList.length; i++) {
			monitor.subTask("Splitting: " + fileList[i]);
			File inputFile=new File(fileList[i]);
						File matchFile=new File(outputDir+File.separator+FilenameUtils.getName(fileList[i]));
						// For "reads.fa" the records that do not match go to
						// "reads_nomatch.fasta", whatever the input extension is.
						File nonMatchFile=new File(outputDir+File.separator+FilenameUtils.getBaseName(fileList[i])+"_nomatch.fasta");
						ReadFastaFile(inputFile,matchFile,nonMatchFile);			
			// Checked only between files, so a file that has started is always finished.
			if (monitor.isCanceled()) return Status.CANCEL_STATUS;
			monitor.worked(1);
		}
		monitor.done();
		return Status.OK_STATUS;
	}
	/**
	 * Refreshes outputDir if it is a directory, otherwise its parent, so that new files appear in
	 * the view; it is called inside asyncExec, so it runs on the UI thread.
	 */
	private void refreshFileExplorer() {
		IViewPart viewPart = WorkspaceUtils.findView(FileExplorerBasic.ID);
		if (viewPart != null) {
			FileExplorerBasic fileExplorer = (FileExplorerBasic) viewPart;
			File outFile = new File(outputDir);
			if(outFile.isDirectory())
			fileExplorer.getFileViewer().refresh(
					new File(outputDir));
			else
				fileExplorer.getFileViewer().refresh(
						new File(outputDir).getParentFile());
		}

	}

}
