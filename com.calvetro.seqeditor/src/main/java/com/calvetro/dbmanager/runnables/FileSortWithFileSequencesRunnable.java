/*
 * Writes the records of a FASTA or FASTQ file to a new file, in the order their names appear in a
 * separate list with one name per line. run first counts the list's lines to size the progress
 * steps. It then indexes the input file: FASTA records come from FASTAReader and FASTQ records
 * from FastqScanner, each giving a record's name plus its byte offset and length. Each listed name
 * is binary-searched in that index, and the record's bytes are read with RandomAccessFile at its
 * offset and appended to the output. Names not found are skipped, and a name listed twice is
 * written twice.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.dbmanager.FastqFileRecord;
import com.calvetro.dbmanager.FastqScanner;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class FileSortWithFileSequencesRunnable implements IRunnableWithProgress {

	private SequenceFileInfo fileInfo;
	private File fileSort;
	private File fileOutput;
	/**
	 * While set, each phase also prints a message to standard output alongside the monitor's
	 * subtask text.
	 */
	private boolean debug = true;
	private final char fastaStart = '>';

	/**
	 * Holds every line of the sort file, blank ones included, and is used only to derive stepSize.
	 */
	private int itemCount = 0;
	private int stepSize = 1;
	/**
	 * counter and sequencesFound rise together once per record written and nothing resets them, so
	 * a second run on the same instance adds to the earlier totals.
	 */
	private int counter = 0;
	private int sequencesFound = 0;

	/**
	 * Runs one sort on fixed paths with a NullProgressMonitor; an InterruptedException is caught
	 * and ignored.
	 */
	public static void main(String[] args) {

		try {
			System.out.println("Scanning file");
			SequenceFileInfo fileInfo = new SequenceFileInfo(new File("/data/material_gpro/lubina/seabass_lubina.fa"));
			fileInfo.printInfo();

			File outputFile = new File("/data/temp/output.fastq");

			File fileSort = new File("/data/material_gpro/lubina/orden.csv");
			FileSortWithFileSequencesRunnable runnable = new FileSortWithFileSequencesRunnable(fileInfo, fileSort,
					outputFile);
			runnable.run(new NullProgressMonitor());

			System.out.println("Finished");

		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
		}
	}

	public FileSortWithFileSequencesRunnable(SequenceFileInfo fileInfo, File fileSort, File fileOutput) {
		this.fileInfo = fileInfo;
		this.fileSort = fileSort;
		this.fileOutput = fileOutput;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		monitor.beginTask("Sort sequence names", 100);

		try {
			itemCount = getSortFileLineCount();

			// Example: a 1000-line list gives stepSize 10, so the monitor gets one tick per ten
			// records written; 100 lines or fewer keep stepSize 1.
			if (itemCount > 100) {
				stepSize = itemCount / 100;
			}

			if (fileInfo.isFASTA()) {
				sortFasta(monitor);
			} else {
				sortFastq(monitor);
			}

		} catch (IOException e) {
			// Both failure types reach the caller wrapped in InvocationTargetException, and
			// monitor.done is then skipped.
			throw new InvocationTargetException(e);
		} catch (FastaReaderNotParsedException e) {
			throw new InvocationTargetException(e);
		}

		monitor.done();
	}

	private void sortFasta(IProgressMonitor monitor) throws IOException, FastaReaderNotParsedException {
		if (debug) {
			System.out.println("Scanning fasta offsets. This may take a very long time depending on number of sequences.");
		}

		monitor.subTask("Scanning FASTA offsets");

		FASTAReader fastaReader = new FASTAReader(fileInfo.getInputFile());
		fastaReader.setSortMethod(1);
		fastaReader.parse();

		if (debug) {
			System.out.println("Writing output");
		}

		monitor.subTask("Writing output");

		RandomAccessFile raf = new RandomAccessFile(fileInfo.getInputFile(), "r");
		BufferedWriter writer = new BufferedWriter(new FileWriter(fileOutput));
		BufferedReader readerSort = new BufferedReader(new FileReader(fileSort));

		// Collections.binarySearch needs this list ordered by description text in String.compareTo
		// order, or listed names can be missed.
		List<FASTAFileRecord> listRecords = fastaReader.getFastaRecords();

		String line;

		try {

			while ((line = readerSort.readLine()) != null) {
				line = line.trim();
				if (!line.isEmpty()) {
					// A listed name may carry a leading '>' or not; "seq1" and ">seq1" both search
					// for the description "seq1".
					if (line.charAt(0) == fastaStart) {
						line = line.substring(1);
					}

					int pos = Collections.binarySearch(listRecords, line, new Comparator<Object>() {

						@Override
						public int compare(Object o1, Object o2) {
							// binarySearch passes a list element first and the searched key
							// second, which is why o1 is cast to the record and o2 to String.
							return ((FASTAFileRecord) o1).getDescriptionSB().toString().compareTo((String) o2);
						}
					});

					if (pos >= 0) {
						sequencesFound++;
						FASTAFileRecord rec = listRecords.get(pos);
						raf.seek(rec.sequenceOffset());
						// Reads the record's whole sequence block, line breaks included. The size
						// is cast to int, so it must fit in an int.
						byte[] buffer = new byte[(int) rec.sequenceBytes()];
						raf.read(buffer);
						// The header is rebuilt from the description, and trailing whitespace is
						// stripped from the sequence block so each record ends with exactly one
						// line break.
						writer.write(fastaStart + rec.getDescriptionSB().toString() + "\n");
						writer.write(new String(buffer).stripTrailing() + "\n");

						counter++;

						if (counter % stepSize == 0) {
							monitor.worked(1);
						}

						// Cancellation is checked only after a record is written, so a run of
						// names that are not found does not check it.
						if (monitor.isCanceled()) {
							raf.close();
							writer.close();
							readerSort.close();
							return;
						}
					}
				}
			}
		} finally {
			raf.close();
			writer.close();
			readerSort.close();
		}
	}

	private void sortFastq(IProgressMonitor monitor) throws IOException {
		if (debug) {
			System.out.println("Scanning fastq offsets");
		}

		monitor.subTask("Scanning FASTQ offsets. This may take a very long time depending on number of sequences.");

		FastqScanner fastqScanner = new FastqScanner();
		fastqScanner.setSortMethod(1);
		List<FastqFileRecord> listFastqRecords = fastqScanner.parse(fileInfo.getInputFile());

		if (debug) {
			System.out.println("Writing output");
		}

		monitor.subTask("Writing");

		RandomAccessFile raf = new RandomAccessFile(fileInfo.getInputFile(), "r");

		BufferedWriter writer = new BufferedWriter(new FileWriter(fileOutput));
		BufferedReader reader = new BufferedReader(new FileReader(fileSort));

		String line;

		try {
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (!line.isEmpty()) {
					// Strips one leading '@' or '>' and then adds '@', so "r1", "@r1" and ">r1"
					// all search for "@r1"; lookups therefore match only record names that keep
					// their '@'.
					if (line.charAt(0) == '@' || line.charAt(0) == '>') {
						line = line.substring(1);
					}
					// always start with @
					line = '@' + line;

					int pos = Collections.binarySearch(listFastqRecords, line, new Comparator<Object>() {

						@Override
						public int compare(Object o1, Object o2) {
							return ((FastqFileRecord) o1).getName().compareTo((String) o2);
						}
					});

					if (pos >= 0) {
						sequencesFound++;
						FastqFileRecord rec = listFastqRecords.get(pos);
						raf.seek(rec.getOffset());
						byte[] buffer = new byte[(int) rec.getLength()];
						raf.read(buffer);
						// The stored byte range is copied as it is, with no line break added
						// between records.
						writer.write(new String(buffer));

						counter++;

						if (counter % stepSize == 0) {
							monitor.worked(1);
						}

						if (monitor.isCanceled()) {
							raf.close();
							writer.close();
							return;
						}
					}
				}
			}

		} finally {
			raf.close();
			writer.close();
			reader.close();
		}
	}

	/**
	 * Reads the sort file once just to count its lines, blank ones included.
	 */
	private int getSortFileLineCount() throws IOException {
		int sortCount = 0;
		BufferedReader reader = new BufferedReader(new FileReader(fileSort));
		try {
			while (reader.readLine() != null) {
				sortCount++;
			}
			return sortCount;
		} finally {
			reader.close();
		}
	}

	public int getSequencesFoundCount() {
		return sequencesFound;
	}
}
