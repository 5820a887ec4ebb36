/*
 * Rewrites FASTA and FASTQ files so that their records follow the order the reader or scanner
 * returns after setSortMethod(2). run detects each file's format with SequenceFileInfo and calls
 * sortFasta or sortFastq. Both methods first index the record offsets in the input, then seek a
 * RandomAccessFile to each record and copy its bytes to a new file in list order. FASTA headers
 * are rebuilt from the record description. When joinSequencesByIndex is set, areSameSequences
 * decides which consecutive records are merged under a single header.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.dbmanager.FastqFileRecord;
import com.calvetro.dbmanager.FastqScanner;
import com.calvetro.javabiotoolkit.exceptions.FastaReaderNotParsedException;
import com.calvetro.javabiotoolkit.io.FASTAFileRecord;
import com.calvetro.javabiotoolkit.io.FASTAReader;
import com.calvetro.utils.SequenceFileInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Rewrites each input FASTA or FASTQ file with its records in the order the reader returns them. The
 * output goes beside the input, into folderOutput, or over the input itself.
 */
public class FileSortNaturalSequencesInfileRunnable implements IRunnableWithProgress {
    /**
     * Files are processed in array order. Each one gets its own output file and one monitor unit.
     */
    private File[] inputFiles;
    /**
     * When true, progress messages also go to standard output.
     */
    private boolean debug = true;
    private final char fastaStart = '>';
    private int counter = 0;
    /**
     * When true, the finished output is copied over the input and then deleted, so the input path
     * ends up holding the result.
     */
    private boolean replaceOriginal = false;
    /**
     * Null means the output goes beside the input with a _sort suffix. Otherwise the output keeps
     * the input's file name inside this folder.
     */
    private File folderOutput;
    /**
     * Only sortFasta reads this flag, so FASTQ records are never merged.
     */
    private boolean joinSequencesByIndex = false;

    /**
     * Prints true: seq_1 and seq_2 share the prefix seq, and 2 equals 1 + 1.
     */
    public static void main(String[] args) {
        System.out.println(String.valueOf(areSameSequences("seq_1", "seq_2")));
    }

    /**
     * Sort the sequences of each input file in natural order
     * If joinSequencesByIndex is true, the output will contain sequences
     * with same prefix in one chromosome
     *
     */
    public FileSortNaturalSequencesInfileRunnable(File[] inputFiles, File folderOutput, boolean replaceOriginal) {
        this.inputFiles = inputFiles;
        this.folderOutput = folderOutput;
        this.replaceOriginal = replaceOriginal;
    }

    /**
     * Call this before run, because sortFasta reads the field while it writes each record.
     */
    public void setJoinSequencesByIndex(boolean joinSequencesByIndex)
    {
    	this.joinSequencesByIndex=joinSequencesByIndex;
    }
    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        monitor.beginTask("Sort sequence names", inputFiles.length);

        for (File currentFile: inputFiles)
        {

	        // A failure is printed and the loop moves on to the next file, so one unreadable file
	        // does not stop the batch.
	        try {
	            SequenceFileInfo fileInfo = new SequenceFileInfo(currentFile);
	            if (fileInfo.isFASTA()) sortFasta(currentFile); else sortFastq(fileInfo, monitor);
	        } catch (IOException e) {
	            e.printStackTrace();
	        } catch (FastaReaderNotParsedException e) {
	            e.printStackTrace();
	        }

            monitor.worked(1);
            // Cancellation is checked only between files. The file being written is finished
            // first, and outputs already written stay on disk.
            if (monitor.isCanceled())
                throw new InterruptedException();
        }
        monitor.done();
    }

    private void sortFasta(File inputFile) throws IOException, FastaReaderNotParsedException {
        if (debug) System.out.println("Scanning fasta offsets. This may take a very long time depending on number of sequences.");

        FASTAReader fastaReader = new FASTAReader(inputFile);
        fastaReader.setSortMethod(2);
        fastaReader.parse();

        if (debug) System.out.println("Writing output");

        RandomAccessFile raf = new RandomAccessFile(inputFile, "r");
        File outputFile=null;
        // For reads.fa the output is reads.fa inside folderOutput, or reads_sort.fa in the input's
        // folder when folderOutput is null.
        if (folderOutput!=null) outputFile=new File(folderOutput,	FilenameUtils.getBaseName(inputFile.getName()) + "." + FilenameUtils.getExtension(inputFile.getName()));
        else outputFile=new File(inputFile.getParentFile(),	FilenameUtils.getBaseName(inputFile.getName()) + "_sort." + FilenameUtils.getExtension(inputFile.getName()));

        BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
        try {
        	List<FASTAFileRecord> listRecords= fastaReader.getFastaRecords();
        	int i=0;
            for (i=0;i<listRecords.size();i++) {
                FASTAFileRecord rec = listRecords.get(i);
                // Only the sequence bytes are read from the input. The header line is rebuilt from
                // the description, prefixed with '>'.
                raf.seek(rec.sequenceOffset());
                byte[] buffer = new byte[(int)rec.sequenceBytes()];
                raf.read(buffer);
                // Merging example: for c_1, c_2, c_3 in a row, only c_1 gets a header. The three
                // bodies are written back to back, each with its trailing whitespace stripped, and
                // a newline follows c_3 alone, so they form one record.
                if (this.joinSequencesByIndex)
                {

                	FASTAFileRecord recPrevious=null;
                	FASTAFileRecord recNext=null;
                	if (i>0) recPrevious=listRecords.get(i-1);
                	if (i<listRecords.size()-1) recNext=listRecords.get(i+1);


                	// The header is skipped when the current record continues the previous one,
                	// that is, when areSameSequences(previous, current) holds.
                	if (recPrevious==null || !areSameSequences(recPrevious.getDescriptionSB().toString(),rec.getDescriptionSB().toString()))
                		writer.write(fastaStart+rec.getDescriptionSB().toString()+"\n");
                	// stripTrailing drops the final line break, so the next piece of a run
                	// continues on the same line.
                	writer.write(new String(buffer).stripTrailing());
                	if (recNext==null || !areSameSequences(rec.getDescriptionSB().toString(),recNext.getDescriptionSB().toString()))
                		writer.write("\n");



                }
                else
                {
                	writer.write(fastaStart+rec.getDescriptionSB().toString()+"\n");
                    writer.write(new String(buffer).stripTrailing()+"\n");

                }
            }
        } finally {
            raf.close();
            writer.close();
        }
        // This runs after the finally block has closed the writer, so the copy sees the fully
        // flushed output.
        if (replaceOriginal) {
            FileUtils.copyFile(outputFile, inputFile);
            FileUtils.deleteQuietly(outputFile);
        }
    }

    // True when both names share the prefix before the last '_' and the second index follows the first
    private static boolean areSameSequences(String nameBefore, String nameAfter)
    {
    	// Example: chr_9 and chr_10 split at the last '_' into chr/9 and chr/10; the prefixes
    	// match and 10 = 9 + 1, so the result is true. A name without '_' returns false, and a
    	// suffix such as x fails parseInt and the catch returns false.
    	int pos1=nameBefore.lastIndexOf("_");
    	int pos2=nameAfter.lastIndexOf("_");
    	if (pos1<0 || pos2<0) return false;
    	String pre1=nameBefore.substring(0,pos1);
    	String pre2=nameAfter.substring(0,pos2);
    	if (pre1.compareTo(pre2)!=0) return false;

    	String post1=nameBefore.substring(pos1+1);
    	String post2=nameAfter.substring(pos2+1);
    	try {
    		int index1=Integer.parseInt(post1);
    		int index2=Integer.parseInt(post2);
    		if (index2!=index1+1) return false;

    		return true;
    	} catch (Exception ex)
    	{
    		return false;
    	}

    }
    /**
     * Follows the same flow as sortFasta, but each record's byte range from the scanner is copied
     * as is, with no header rebuilt and no joining. Here the monitor only receives subtask labels;
     * run counts the worked unit.
     */
    private void sortFastq(SequenceFileInfo fileInfo, IProgressMonitor monitor) throws IOException {
    	if (debug) System.out.println("Scanning fastq offsets");
    	monitor.subTask("Scanning FASTQ offsets. This may take a very long time depending on number of sequences.");
        FastqScanner fastqScanner = new FastqScanner();
        fastqScanner.setSortMethod(2);
        List<FastqFileRecord> listFastqRecords = fastqScanner.parse(fileInfo.getInputFile());

        if (debug) System.out.println("Writing output");
        monitor.subTask("Writing");
        File inputFile=fileInfo.getInputFile();
        RandomAccessFile raf = new RandomAccessFile(inputFile, "r");
        File outputFile=null;
        if (folderOutput!=null) outputFile=new File(folderOutput,	FilenameUtils.getBaseName(inputFile.getName()) + "." + FilenameUtils.getExtension(inputFile.getName()));
        else outputFile=new File(inputFile.getParentFile(),	FilenameUtils.getBaseName(inputFile.getName()) + "_sort." + FilenameUtils.getExtension(inputFile.getName()));

        BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
        try {
            for (FastqFileRecord rec : listFastqRecords) {
                raf.seek(rec.getOffset());
                byte[] buffer = new byte[(int)rec.getLength()];
                raf.read(buffer);
                // new String decodes the bytes with the platform default charset, and FileWriter
                // encodes them again with the same charset.
                writer.write(new String(buffer));

            }
        } finally {
            raf.close();
            writer.close();
        }

        if (replaceOriginal) {
            FileUtils.copyFile(outputFile, inputFile);
            FileUtils.deleteQuietly(outputFile);
        }

    }

}
