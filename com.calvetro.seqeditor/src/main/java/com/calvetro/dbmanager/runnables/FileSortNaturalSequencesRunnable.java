/*
 * Writes the records of one FASTA or FASTQ file to a chosen output file, in the order the parser
 * returns them after setSortMethod(2). The constructor reads the sequence count from
 * SequenceFileInfo to size the progress steps, and run then picks sortFasta or sortFastq by
 * format. Both methods index record offsets first, then copy each record from the input through a
 * RandomAccessFile, counting written records in counter to report about 100 worked units. Failures
 * reach the caller wrapped in InvocationTargetException. Cancellation stops writing early and
 * leaves a truncated but closed output.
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
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class FileSortNaturalSequencesRunnable implements IRunnableWithProgress {
    private SequenceFileInfo fileInfo;
    private File fileOutput;
    private boolean debug = true;
    private final char fastaStart = '>';
    /**
     * The sequence count taken at construction, used only to compute stepSize.
     */
    private int itemCount = 0;
    /**
     * The number of records per worked unit. It is at least 1, so the modulo in the loops never
     * divides by zero.
     */
    private int stepSize = 1;
    private int counter = 0;

    /**
     * A sample run without a UI, using NullProgressMonitor; an interruption is ignored.
     */
    public static void main(String[] args) {
        try {
            System.out.println("Scanning file");
            SequenceFileInfo fileInfo = new SequenceFileInfo(new File("/data/temp/40000.fastq"));
            fileInfo.printInfo();
            File outputFile = new File("/data/temp/output.fastq");
            FileSortNaturalSequencesRunnable runnable = new FileSortNaturalSequencesRunnable(fileInfo, outputFile);
            runnable.run(new NullProgressMonitor());
            System.out.println("Finished");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
        }
    }

    /**
     * Sort natural sequences into a one file
     *
     */
    public FileSortNaturalSequencesRunnable(SequenceFileInfo fileInfo, File fileOutput) {
        this.fileInfo = fileInfo;
        this.fileOutput=fileOutput;
        itemCount = fileInfo.getSequenceCount();
        // Example: 40000 sequences give stepSize 400, so worked(1) fires every 400 records, 100
        // times in all, which matches beginTask(..., 100). With 100 or fewer sequences each record
        // counts as one unit, and the bar stops short of full.
        if (itemCount > 100)
            stepSize = itemCount / 100;
    }

    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        monitor.beginTask("Sort sequence names", 100);

        // Both exception types are wrapped so that the runnable's caller receives the cause. On
        // failure, monitor.done is not reached.
        try {
            if (fileInfo.isFASTA())
                sortFasta(monitor);
            else
                sortFastq(monitor);
        } catch (IOException e) {
            throw new InvocationTargetException(e);
        } catch (FastaReaderNotParsedException e) {
            throw new InvocationTargetException(e);
        }
        monitor.done();
    }

    private void sortFasta(IProgressMonitor monitor) throws IOException, FastaReaderNotParsedException {
        if (debug) System.out.println("Scanning fasta offsets. This may take a very long time depending on number of sequences.");
        monitor.subTask("Scanning FASTA offsets");

        FASTAReader fastaReader = new FASTAReader(fileInfo.getInputFile());
        fastaReader.setSortMethod(2);
        fastaReader.parse();

        if (debug) System.out.println("Writing output");
        monitor.subTask("Writing output");

        RandomAccessFile raf = new RandomAccessFile(fileInfo.getInputFile(), "r");
        BufferedWriter writer = new BufferedWriter(new FileWriter(fileOutput));
        try {
            for (FASTAFileRecord rec : fastaReader.getFastaRecords()) {
                raf.seek(rec.sequenceOffset());
                // Only the sequence body is read. The header is rebuilt from the description with
                // '>', and trailing whitespace of the body is trimmed before one newline is added.
                byte[] buffer = new byte[(int)rec.sequenceBytes()];
                raf.read(buffer);
                writer.write(fastaStart+rec.getDescriptionSB().toString()+"\n");
                writer.write(new String(buffer).stripTrailing()+"\n");
                counter++;

                if (counter % stepSize == 0) monitor.worked(1);
                // Cancelling leaves the loop without an exception. The finally block closes the
                // partial output, and run ends normally.
                if (monitor.isCanceled()) break;
            }
        } finally {
            raf.close();
            writer.close();
        }
    }

    private void sortFastq(IProgressMonitor monitor) throws IOException {
    	if (debug) System.out.println("Scanning fastq offsets");
    	monitor.subTask("Scanning FASTQ offsets. This may take a very long time depending on number of sequences.");
        FastqScanner fastqScanner = new FastqScanner();
        fastqScanner.setSortMethod(2);
        List<FastqFileRecord> listFastqRecords = fastqScanner.parse(fileInfo.getInputFile());

        if (debug) System.out.println("Writing output");
        monitor.subTask("Writing");

        RandomAccessFile raf = new RandomAccessFile(fileInfo.getInputFile(), "r");
        BufferedWriter writer = new BufferedWriter(new FileWriter(fileOutput));
        try {
            for (FastqFileRecord rec : listFastqRecords) {
                raf.seek(rec.getOffset());
                byte[] buffer = new byte[(int)rec.getLength()];
                raf.read(buffer);
                // FASTQ records are copied byte for byte from the scanner's offset and length,
                // with no header rebuilt.
                writer.write(new String(buffer));
                counter++;

                if (counter % stepSize == 0) monitor.worked(1);
                if (monitor.isCanceled()) break;
            }
        } finally {
            raf.close();
            writer.close();
        }

    }

}
