/*
 * Filters and reorders each input FASTA or FASTQ file using a list of names read from fileSort,
 * one name per line. run detects each file's format and calls sortFasta or sortFastq. These parse
 * the input with setSortMethod(1), then, for every non-blank line, binary-search the parsed
 * records by name and copy the matching record from the input through a RandomAccessFile. The
 * output therefore follows the name list: unlisted records are dropped, unknown names are skipped
 * and repeated names repeat the record. Read and parse errors appear in an error dialog, and
 * processing continues with the next file.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.dbmanager.DBManagerSearchMatch;
import com.calvetro.dbmanager.FastqFileRecord;
import com.calvetro.dbmanager.FastqScanner;
import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.javabiotoolkit.exceptions.FastaReaderNotParsedException;
import com.calvetro.javabiotoolkit.io.FASTAFileRecord;
import com.calvetro.javabiotoolkit.io.FASTAReader;
import com.calvetro.utils.SequenceFileInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

public class FileSortWithFileSequencesInfileRunnable implements IRunnableWithProgress {
    private File[] arrayFileInput;
    /**
     * A text file of names. Whitespace is trimmed, blank lines are ignored, and a leading '>' (or
     * '@' for FASTQ) is accepted.
     */
    private File fileSort;
    private boolean debug = true;
    private final char fastaStart = '>';
    private List<DBManagerSearchMatch> listMatches=new ArrayList<DBManagerSearchMatch>();
    private boolean replaceOriginal = false;
    /**
     * The directory for FASTA outputs, named base_sort.ext. FASTQ outputs go beside their input
     * instead.
     */
    private File fileOutput;
    /**
     * Used as the task name and as the title of the error dialogs.
     */
    public static String TITLE="Sort sequence names with file";

    /**
     *  Sort sequence file from a list
     *
     */
    public FileSortWithFileSequencesInfileRunnable(File[] arrayFileInput, File fileSort, File fileOutput,boolean replaceOriginal) {
        this.arrayFileInput = arrayFileInput;
        this.fileSort=fileSort;
        this.fileOutput=fileOutput;
        this.replaceOriginal=replaceOriginal;
    }



    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        monitor.beginTask(TITLE, arrayFileInput.length);
        for(File fi:arrayFileInput)
        {
	        try {
	            if (new SequenceFileInfo(fi).isFASTA()) sortFasta(fi); else sortFastq(fi);
	        } catch (IOException e) {
	        	// syncExec runs the dialog on the display thread and waits for it, so the loop
	        	// pauses until the user closes the error.
	        	Display.getDefault().syncExec(() -> MessageDialog.openError(WorkspaceUtils.getShell(), TITLE, "Cannot read file: " + fi.getName()));
	            e.printStackTrace();
	        } catch (FastaReaderNotParsedException e) {
	        	Display.getDefault().syncExec(() -> MessageDialog.openError(WorkspaceUtils.getShell(), TITLE, "Cannot parse FASTA file: " + fi.getName()));
	            e.printStackTrace();
	        }

        	// Each file counts one unit whether it succeeded or failed. Cancellation is checked
        	// only between files.
        	monitor.worked(1);
            if (monitor.isCanceled())
                throw new InterruptedException();
        }
        monitor.done();
    }

    private void sortFasta(File inputFile) throws IOException, FastaReaderNotParsedException {
        if (debug) System.out.println("Scanning fasta offsets. This may take a very long time depending on number of sequences.");
        File outputFile=new File(fileOutput,
				FilenameUtils.getBaseName(inputFile.getName()) + "_sort." + FilenameUtils.getExtension(inputFile.getName()));

        FASTAReader fastaReader = new FASTAReader(inputFile);
        // Collections.binarySearch below needs listRecords ordered exactly as its comparator
        // orders them, by String.compareTo on the description. Otherwise a name that is present
        // can be reported as missing.
        fastaReader.setSortMethod(1);
        fastaReader.parse();

        if (debug) System.out.println("Writing output");

        RandomAccessFile raf = new RandomAccessFile(inputFile, "r");
        BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
        BufferedReader readerSort = new BufferedReader(new FileReader(fileSort));
        List<FASTAFileRecord> listRecords=fastaReader.getFastaRecords();

        try {
        	String line;

            while ((line = readerSort.readLine()) != null)   {
            	line=line.trim();
            	if (!line.isEmpty())
            	{
            		// Dropping '>' lets the list hold header lines copied from a FASTA file as
            		// well as bare names.
            		if (line.charAt(0)=='>') line=line.substring(1);
            		int pos=Collections.binarySearch(listRecords, line, new Comparator<Object>() {

						@Override
						public int compare(Object o1, Object o2) {
							return ((FASTAFileRecord)o1).getDescriptionSB().toString().compareTo((String)o2);
						}
            		});

            		// A negative result means no record has this description, and the line is
            		// skipped. If several records share a description, any one of them may be
            		// returned.
            		if (pos>=0)
            		{
            			FASTAFileRecord rec = listRecords.get(pos);
            			raf.seek(rec.sequenceOffset());
            			byte[] buffer = new byte[(int)rec.sequenceBytes()];
            			raf.read(buffer);

                        writer.write(fastaStart+rec.getDescriptionSB().toString()+"\n");
            			writer.write(new String(buffer).stripTrailing()+"\n");
            		}
            	}
            }

        } finally {
            raf.close();
            writer.close();
            readerSort.close();

        }

        // This is done after the finally block, so the copy reads the closed and fully flushed
        // output.
        if (replaceOriginal) {

            FileUtils.copyFile(outputFile, inputFile);
            FileUtils.deleteQuietly(outputFile);
        }

    }

    private void sortFastq(File inputFile) throws IOException {
        if (debug) System.out.println("Scanning fastq offsets");


        // For example, reads.fq gives reads_sort.fq in the same folder, whatever fileOutput holds.
        File outputFile=new File(inputFile.getParentFile(),
                FilenameUtils.getBaseName(inputFile.getName()) + "_sort." + FilenameUtils.getExtension(inputFile.getName()));
        FastqScanner fastqScanner = new FastqScanner();
        // As in sortFasta, the binary search relies on the scanner's list being ordered by
        // String.compareTo on getName.
        fastqScanner.setSortMethod(1);
        List<FastqFileRecord> listFastqRecords = fastqScanner.parse(inputFile);

        if (debug) System.out.println("Writing output");
        RandomAccessFile raf = new RandomAccessFile(inputFile, "r");
        BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
        BufferedReader reader = new BufferedReader(new FileReader(fileSort));
        String line;
        try {
        	// Look up each name of the sort file
            while ((line = reader.readLine()) != null)   {
            	line=line.trim();
            	if (!line.isEmpty())
            	{
            		// Names are normalised to a leading '@', so r1, @r1 and >r1 all look up @r1. A
            		// match is found only when getName returns names that carry that '@'.
            		if ((line.charAt(0)=='@') || (line.charAt(0)=='>')) line=line.substring(1);
            		line="@"+line;
            		int pos=Collections.binarySearch(listFastqRecords, line, new Comparator<Object>() {

						@Override
						public int compare(Object o1, Object o2) {
							return ((FastqFileRecord)o1).getName().compareTo((String)o2);
						}
            		});

            		if (pos>=0)
            		{
            			FastqFileRecord rec = listFastqRecords.get(pos);
                        raf.seek(rec.getOffset());
                        byte[] buffer = new byte[(int)rec.getLength()];
                        raf.read(buffer);
                        // The record's byte range is written exactly as read.
                        writer.write(new String(buffer));
            		}
            	}
            }


        } finally {
            raf.close();
            writer.close();
            reader.close();
        }

        if (replaceOriginal) {
            FileUtils.copyFile(outputFile, inputFile);
            FileUtils.deleteQuietly(outputFile);
        }

    }


    /**
     * Returns the listMatches field itself, not a copy.
     */
    public List<DBManagerSearchMatch> getSequencesFoundCount() {
    	return listMatches;
    }
}
