/*
 * Groups the FASTA records of each file by the header text before the first underscore, then
 * writes every file again into the output folder with its groups in a chosen order. ReadFastaFile
 * handles one file in full. It scans the lines into a map from key to FastaRec, then orders the
 * keys with SequenceItemNaturalOrderComparator, plain string order or a caller-supplied list. Each
 * group is written as one sequence, as numbered parts, or, when concatenating, as a single "_C"
 * sequence wrapped at 100 characters. run calls it once per file, and a done listener shows a
 * message and refreshes the file explorer on the UI thread.
 */
package com.calvetro.seqeditor.jobs;

import com.calvetro.dbmanager.SequenceItemNaturalOrderComparator;
import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.fileExplorerBasic.FileExplorerBasic;
import com.calvetro.utils.SequenceItem;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

public class SortSequencesJob extends Job {

private String[] fileList;
	private File outputDir;
	private boolean naturalSort;
	/**
	 * When set, the numbered parts of a group are joined, and the lines of records whose header
	 * has "_" are read without their newlines.
	 */
	private boolean concatenateSeqs;
	/**
	 * Set only by the sort-list constructor, which also turns naturalSort and concatenateSeqs off.
	 */
	private boolean useSortList = false ;
	private List<String> sortList;
	
	
	/**
	 * One group of records that share a key. parts maps the number after the first "_" to that
	 * part's sequence text, or 0 when the header has no "_" or no number after it.
	 */
	private class FastaRec
	{
		/**
		 * Header of the first record seen for this key.
		 */
		public String name;
		public String Key;
		/**
		 * Counts every record added, even one whose part number repeats and replaces an earlier
		 * entry in parts.
		 */
		public int numOfParts = 0;
		public HashMap<Integer, String> parts = new HashMap<Integer, String>();
		/**
		 * Sum of the stored text lengths of all added records, including any kept newlines.
		 */
		public int sequenceLen = 0;
		
		@Override
		public String toString()
		{
			return ">" + name + " (" + sequenceLen + ")";
		}
	};
	
	public SortSequencesJob(String jobName, String[] fileList, boolean naturalSort, boolean concatenateSeqs, String outputDir) {
		super(jobName);
		
		this.fileList = fileList;
		this.outputDir  = new File(outputDir);
		this.concatenateSeqs  = concatenateSeqs;
		this.naturalSort = naturalSort;
		
		// done runs on every job end, cancel included; asyncExec moves the dialog and refresh onto
		// the UI thread, because the job runs on a worker thread.
		addJobChangeListener(new JobChangeAdapter()
		{
			public void done(IJobChangeEvent event) 
			{
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
					public void run() 
					{
						MessageDialog.openInformation(
								PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
								"Sort Sequences",
								"Sort sequences finished");
						refreshFileExplorer();
					}
				});
			}
		});
	}

	public SortSequencesJob(String jobName, String[] fileList, ArrayList<String> sortList, String outputDir) {
		super(jobName);
		
		useSortList = true;
		concatenateSeqs  = false;
		naturalSort = false;
		this.fileList = fileList;
		this.sortList = sortList;
		this.outputDir  = new File(outputDir);
		addJobChangeListener(new JobChangeAdapter()
		{
			public void done(IJobChangeEvent event) 
			{
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
					public void run() 
					{
						MessageDialog.openInformation(
								PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
								"Sort Sequences",
								"Sort sequences finished");
						refreshFileExplorer();
					}
				});
			}
		});
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	protected IStatus run(IProgressMonitor monitor) 
	{
		// One work unit per file.
		monitor.beginTask(super.getName(), fileList.length);
		
		for (int i = 0; i < fileList.length; i++)
		{
			monitor.subTask("Sorting: " + fileList[i]);
			// ReadFastaFile catches its own I/O errors, so a failing file does not stop the loop.
			ReadFastaFile(fileList[i]);
			
			// Cancellation is checked only between files, so the current file is always finished
			// first.
			if(monitor.isCanceled()){
				return Status.CANCEL_STATUS;
			}
			monitor.worked(1);
		}
		
		monitor.done();
		
		return Status.OK_STATUS;
	}
	
	
	private void ReadFastaFile(String pathname)
	{
	    File fastaFile = new File(pathname);
	    Map <String, FastaRec> recs = new HashMap<String, FastaRec>();
	    
	    
	    try 
	    {
	      BufferedReader br = new BufferedReader(new FileReader(fastaFile));
	      String line = br.readLine();
	      String seqHead = null;
	      FastaRec newRec = null;
		  StringBuilder sb = new StringBuilder();
		  // True while reading a record whose header contains "_".
		  boolean isaPart = false;

		  while  (line != null)
		  {  
			  // A header line closes the record before it: the buffered text is stored under that
			  // record's key before the new header is taken.
			  if (line.startsWith(">"))
		  	  {
				  isaPart = false;
				  if (seqHead != null)
				  {
	       			  String seqData = sb.toString();
	       			  sb = new StringBuilder();
		  			  // A header such as "gene_2_x" gives key "gene" and part 2. Only the first
		  			  // two pieces are used; when the second is not a number, the whole header is
		  			  // the key.
		  			  String[] key = seqHead.split("_");
		  			  if (key.length > 1 && !key[1].matches("\\d{1,9}")) key = new String[] { seqHead };
		  			  int partId = 0;
		  			  if (recs.containsKey(key[0]) == true)
		  			  {
		  				newRec = recs.get(key[0]);
		  			  }
		  			  else
		  			  {
		  				newRec = new FastaRec();
		  				newRec.name = seqHead;
		  				newRec.Key = key[0];
		  				recs.put(key[0], newRec);
		  			  }
		  			  
		  			  if (key.length > 1)
		  			  {
		  				// key[1] has 1 to 9 digits here, so it fits in an int; "gene_07" gives
		  				// part 7.
		  				partId = Integer.parseInt(key[1]);
		  			  }	        			  
		  			  // A second record with the same key and part number replaces the stored text
		  			  // but still adds to sequenceLen and numOfParts.
		  			  newRec.parts.put(partId, seqData);
		  			  newRec.sequenceLen += seqData.length();
		  			  newRec.numOfParts += 1;
	       		  }	  
				  seqHead = line.substring(1);
				  // Any "_" marks the record as a part, even when the text after it is not a
				  // number.
				  if (seqHead.contains("_") == true)
				  {
					  isaPart = true;
				  }
				  newRec = new FastaRec();
		  	  }
			  else
			  {
				  sb.append(line);
				  // Newlines are dropped only when concatenating a part, so its lines run together
				  // ready to be joined; every other line keeps its newline.
				  if ((concatenateSeqs == false) || (isaPart == false))
				  {
					  sb.append("\n");
				  }
			  }
				
			  line = br.readLine();
				  
		  }
		  
		  // The last record has no header after it, so it is stored here in the same way.
		  if (seqHead != null)
		  {
			  String seqData = sb.toString();
   			  sb = new StringBuilder();
   			  String[] key = seqHead.split("_");
   			  if (key.length > 1 && !key[1].matches("\\d{1,9}")) key = new String[] { seqHead };
			  int partId = 0;
			  if (recs.containsKey(key[0]) == true)
			  {
				newRec = recs.get(key[0]);
			  }
			  else
			  {
				newRec = new FastaRec();
				newRec.name = seqHead;
				newRec.Key = key[0];
				recs.put(key[0], newRec);
			  }
			  
			  if (key.length > 1)
			  {
				partId = Integer.parseInt(key[1]);
			  }	        			  
			  newRec.parts.put(partId, seqData);
			  newRec.sequenceLen += seqData.length();
			  newRec.numOfParts += 1;
		  }
		  br.close();
    
	    } 
	    catch (FileNotFoundException e) 
	    {
	      // After a read failure the method returns, and nothing is written for this file.
	      e.printStackTrace(System.out);
	      e.printStackTrace();
	      return;
	    } 
	      catch (IOException ioe) 
	    {
	      ioe.printStackTrace(System.out);
	      ioe.printStackTrace();
	      return;
	    }
	    
	    
	    String[] keys = null;
	    if (useSortList == true)
	    {
	    	// Every sortList entry is looked up as a group key of this file; an entry that is not
	    	// one is skipped.
	    	keys = sortList.toArray(new String[0]);
	    }
	    else
	    {
	    	keys = recs.keySet().toArray(new String[0]);
	    	if (naturalSort == true)
	    	{
	    		// Keys are wrapped as SequenceItem names and compared with
	    		// SequenceItemNaturalOrderComparator.
	    		Arrays.sort(keys, new Comparator<String>() {
	    	        @Override
	    	        public int compare(final String o1,  final String o2) 
	    	        {
	    	            SequenceItemNaturalOrderComparator nc = new SequenceItemNaturalOrderComparator();
	    	        	return nc.compare(new SequenceItem(0, o1), new SequenceItem(0, o2));
	    	        }
	    	    });
	    	}
	    	else
	    	{
	    		Arrays.sort(keys, new Comparator<String>() {
	    	        @Override
	    	        public int compare(final String o1,  final String o2) 
	    	        {
	    	        	// Plain String order, so "gene10" sorts before "gene2" and uppercase
	    	        	// letters before lowercase.
	    	        	return o1.compareTo(o2);
	    	        }
	    	    });
	    	}
	    }

	    try 
	    {
	        // The output takes the input file's name inside outputDir.
	        BufferedWriter writer = new BufferedWriter(new FileWriter(new File(outputDir + "/" + fastaFile.getName())));
		    for (String key : keys)
		    {
		    	boolean append = false;
		    	if (key.contains("_") == true)
		    	{
		    		append = true;
		    	}
		    	
		    	FastaRec curRec = recs.get(key);
		    	// Sort-list entries that match no group are skipped here.
		    	if (curRec == null)
		    	{
		    		continue;
		    	}
		    	if (curRec.numOfParts > 1)
		    	{
		    		if (concatenateSeqs == true)
		    		{
		    			StringBuilder sb = new StringBuilder();
		    			// Parts are fetched by the numbers 1 through numOfParts, so parts 1, 2 and
		    			// 3 are joined in that order.
		    			for (int partNo = 1; partNo <= curRec.numOfParts; partNo++)
		    			{
		    				sb.append(curRec.parts.get(partNo));
		    			}
		        		writer.write(">" + curRec.Key + "_C\n");
		        		// The joined text is wrapped at 100 characters: a length of 250 gives two
		        		// full lines, 0–99 and 100–199, then a remainder line of 50.
		        		int maxCharPerLine = 100;
		        		int len = sb.length();
		        		int numberOfLines = len / maxCharPerLine;
		        		String seqLine;
		        		for (int lineNo = 0; lineNo < numberOfLines; lineNo++)
		        		{
		        			seqLine = sb.substring(lineNo * maxCharPerLine, (lineNo * maxCharPerLine) + maxCharPerLine);
		        			writer.write(seqLine + "\n");
		        		}
		        		
		        		// The remainder line is written only when the length is not a multiple of
		        		// 100, so no empty line is added.
		        		if ((numberOfLines * maxCharPerLine) < len)
		        		{
		        			seqLine = sb.substring((numberOfLines * maxCharPerLine), len);
		        			writer.write(seqLine + "\n");
		        		}
		    		}
		    		else
		    		{
		    			// Without concatenation, each part is written under "Key_partId" in
		    			// ascending part number; part 0, from a header with no number, comes
		    			// first.
		    			Integer[] partsKeys = curRec.parts.keySet().toArray(new Integer[0]);
		    			Arrays.sort(partsKeys);
		    			for (int partId: partsKeys)
		    			{
		    				writer.write(">" + curRec.Key + "_" + partId + "\n");
		    				// Part text is written as stored, with its own newlines.
		    				writer.write(curRec.parts.get(partId));
		    			}
		    		}
		    	}
		    	else
		    	{
		    		// A single-part group is written under its bare key, using its only part.
		    		writer.write(">" + curRec.Key + "\n");
		    		String part = curRec.parts.values().iterator().next();
		    		// A final newline is added only when the text lacks one, as with part text
		    		// whose newlines were dropped for concatenation.
		    		writer.write(part.isEmpty() || part.endsWith("\n") ? part : part + "\n");
		    	}
		    }
		    
		    writer.close();
	    }
	    catch (IOException e) 
	    {
		      e.printStackTrace();
		}
	}

	private void refreshFileExplorer()
	{
		// Refreshes outputDir in the explorer if that view is open, or its parent when outputDir
		// is not a directory.
		IViewPart viewPart = WorkspaceUtils.findView(FileExplorerBasic.ID);
		
		if(viewPart != null)
		{
			FileExplorerBasic fileExplorer = (FileExplorerBasic) viewPart;
			
			if(outputDir.isDirectory())
			{
				fileExplorer.getFileViewer().refresh(outputDir);
			}
			else
			{
				fileExplorer.getFileViewer().refresh(outputDir.getParentFile());
			}
		}
	}
	
}
