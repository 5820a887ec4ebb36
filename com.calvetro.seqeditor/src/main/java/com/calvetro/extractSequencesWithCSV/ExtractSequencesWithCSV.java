/*
 * Extracts from a FASTA file the sequences whose description exactly equals a value in one column
 * of a delimited table, writing them either into one shared file or into one file per name, and
 * optionally also writes the records that no row named. run parses the FASTA records and sorts
 * them by description, reads every table row, then calls one extract method and, when requested,
 * the matching non-matching method. The extract methods fill listExtractedNames, which the
 * non-matching methods read, so they must run after an extract method. Sequence bytes are copied
 * unchanged from the FASTA file by offset and length, under a newly written header line.
 */
package com.calvetro.extractSequencesWithCSV;

import com.calvetro.csvUtils.CSVUtils2;
import com.calvetro.javabiotoolkit.exceptions.FastaReaderNotParsedException;
import com.calvetro.javabiotoolkit.io.FASTAFileRecord;
import com.calvetro.javabiotoolkit.io.FASTAReader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.NullProgressMonitor;

public class ExtractSequencesWithCSV {

	/**
	 * Values accepted for mode; for any other value run parses both inputs but writes nothing.
	 */
	public static final int MODE_SINGLE = 1;
	public static final int MODE_JOINED = 2;

	private File fastaFile;
	private File csvFile;
	private File outputFolder;
	/**
	 * Zero-based index of the row column whose values are matched against FASTA descriptions.
	 */
	private int columnIndex;
	private int mode;
	/**
	 * Columns whose values, joined by joinRenameSeparator, become the header in joined mode; null
	 * or empty keeps the key value as header, and single mode ignores them.
	 */
	private List<Integer> listRenameIndices;
	/**
	 * Key values already handled, kept sorted; it stays null until an extract method runs, and the
	 * non-matching methods depend on it.
	 */
	private List<String> listExtractedNames;
	private boolean extractNonMatching;
	private boolean verbose = false;
	private String joinRenameSeparator = "|";
	/**
	 * Null parses the table without a quote character; only the first character of quote and
	 * delimiter is used.
	 */
	private String quote = null;
	private String delimiter = ";";

	public ExtractSequencesWithCSV(File fastaFile, File csvFile, int columnIndex, File outputFolder, int mode,
			boolean extractNonMatching, String joinRenameSeparator) {
		this(fastaFile, csvFile, columnIndex, null, outputFolder, mode, extractNonMatching, joinRenameSeparator);
	}

	public ExtractSequencesWithCSV(File fastaFile, File csvFile, int columnIndex, List<Integer> listRenameIndices,
			File outputFolder, int mode, boolean extractNonMatching, String joinRenameSeparator) {
		this.fastaFile = fastaFile;
		this.csvFile = csvFile;
		this.columnIndex = columnIndex;
		this.listRenameIndices = listRenameIndices;
		this.outputFolder = outputFolder;
		this.mode = mode;
		this.extractNonMatching = extractNonMatching;

		// A null or empty separator keeps the default "|".
		if (joinRenameSeparator != null && joinRenameSeparator.length() > 0) {
			this.joinRenameSeparator = joinRenameSeparator;
		}
	}

	public void setQuote(String quote) {
		this.quote = quote;
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	public void run() throws FileNotFoundException, IOException, FastaReaderNotParsedException, InterruptedException,
			CSVUtils2.ColumnCountNotDoneException {
		if (verbose)
			System.out.print("Parsing FASTA file: " + fastaFile.getName() + "...");
		FASTAReader fastaReader = new FASTAReader(fastaFile);
		fastaReader.parse();
		List<FASTAFileRecord> listRecords = fastaReader.getFastaRecords();

		if (verbose)
			System.out.println("OK");

		if (verbose)
			System.out.print("Sorting table of sequences...");
		
		// Sorted by description so records can be looked up by binary search
		Collections.sort(listRecords, new Comparator<FASTAFileRecord>() {

			@Override
			public int compare(FASTAFileRecord o1, FASTAFileRecord o2) {
				return o1.getDescriptionSB().toString().compareTo(o2.getDescriptionSB().toString());
			}
		});

		if (verbose)
			System.out.println("OK");

		if (verbose)
			System.out.print("Parsing CSV file: " + csvFile.getName() + "...");

		CSVUtils2 csvUtils = new CSVUtils2(csvFile);
		// An empty delimiter or quote string makes charAt(0) throw here.
		if (quote != null)
			csvUtils.parseColumnCount(delimiter.charAt(0), quote.charAt(0), new NullProgressMonitor());
		else
			csvUtils.parseColumnCount(delimiter.charAt(0), new NullProgressMonitor());

		// The count from the first pass over the table is handed to the row reader below.
		int columnCount = csvUtils.getColumnCount();

		List<List<String>> model;
		if (quote != null)
			model = csvUtils.getRowsBuffered(columnCount, delimiter.charAt(0), quote.charAt(0), false, false,
					new NullProgressMonitor());
		else
			model = csvUtils.getRowsBuffered(columnCount, delimiter.charAt(0), false, false, new NullProgressMonitor());
        
		if (verbose)
			System.out.println("OK");

		if (verbose)
			System.out.print("Writing output file/s...");
		
		if (mode == MODE_JOINED) {
			extractJoined(listRecords, model);
			if (extractNonMatching)
				extractNonMatchingJoined(listRecords);
		} else if (mode == MODE_SINGLE) {
			extractSingle(listRecords, model);
			if (extractNonMatching)
				extractNonMatchingSingle(listRecords);
		}

		if (verbose)
			System.out.println("OK");

		if (verbose)
			System.out.println("Finished");

	}

	private void extractJoined(List<FASTAFileRecord> listRecords, List<List<String>> model) throws IOException {
		listExtractedNames = new ArrayList<String>();
		String fastaBasename = FilenameUtils.getBaseName(fastaFile.getName());
		String fastaExtension = FilenameUtils.getExtension(fastaFile.getName());
		// Opened once and reused for every record, seeking to each sequence's offset.
		RandomAccessFile raf = new RandomAccessFile(fastaFile, "r");
		File outputJoined = new File(outputFolder, fastaBasename + "_extraction." + fastaExtension);
		if (!outputJoined.exists())
			if(!outputJoined.createNewFile())
					throw new IOException("Cannot create output file");
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outputJoined));
		
        try {
				for (List<String> row : model) {
					String col = row.get(columnIndex);
					// With extracted names ["a","c"] and key "b", the search returns -2, so the
					// key goes in at index 1, giving ["a","b","c"]; keys with no FASTA match are
					// recorded too.
					int resCol = Collections.binarySearch(listExtractedNames, col);
					if (resCol < 0) {
						// Insert at the sorted position to skip duplicates later
						listExtractedNames.add(-resCol - 1, col);
						// Collections.binarySearch passes the list element first and the key
						// second, hence the casts; the match is exact and case-sensitive against
						// the untrimmed cell, and among equal descriptions any one may be found.
						int res = Collections.binarySearch(listRecords, col, new Comparator<Object>() {

							@Override
							public int compare(Object o1, Object o2) {
								return ((FASTAFileRecord)o1).getDescriptionSB().toString().compareTo((String)o2);
							}
						});
						if (res >= 0) {
							FASTAFileRecord ffr = listRecords.get(res);
							raf.seek(ffr.sequenceOffset());
							byte[] buffer = new byte[(int) ffr.sequenceBytes()];
							int readBytes = raf.read(buffer);
							// A read starting at end of file returns -1 and the record is then
							// left out.
							if (readBytes != -1) {
								StringBuilder builder = new StringBuilder();
								String name = col.trim();
								// With rename indices [2,0], row ["seq1","x","sp"] and separator
								// "|", the header becomes ">sp|seq1".
								if (listRenameIndices != null && listRenameIndices.size() > 0) {
									builder.append(row.get(listRenameIndices.get(0)));
									for (int r = 1; r < listRenameIndices.size(); r++) {
										builder.append(joinRenameSeparator + row.get(listRenameIndices.get(r)));
									}
									if (verbose)
										System.out.println(">" + builder.toString());
									// getBytes encodes the header with the platform default
									// charset; the sequence bytes that follow are written as read.
									bos.write(new String(">" + builder.toString() + "\n").getBytes());
								
								} else {
									if (verbose)
										System.out.println(">" + name);
									bos.write(new String(">" + name + "\n").getBytes());
								}							
								bos.write(buffer);
							}
						}
					}
				}
		} finally {
			raf.close();
			// Closing the buffered stream flushes whatever remains in its buffer to the joined
			// file.
			bos.close();
		}
	}

	private void extractSingle(List<FASTAFileRecord> listRecords, List<List<String>> model) throws IOException {
		listExtractedNames = new ArrayList<String>();
		// Allows letters, digits, underscore, dot and whitespace; anything else ends the file
		// name.
		Pattern patternNotAllowed = Pattern.compile("[^A-Za-z0-9_\\.\\s]");
		String fastaExtension = FilenameUtils.getExtension(fastaFile.getName());
		RandomAccessFile raf = new RandomAccessFile(fastaFile, "r");
		try {
			for (List<String> row : model) {
				String name = row.get(columnIndex);
				int resCol = Collections.binarySearch(listExtractedNames, name);
				if (resCol < 0) {
					listExtractedNames.add(-resCol - 1, name);
					int res = Collections.binarySearch(listRecords, name, new Comparator<Object>() {

						@Override
						public int compare(Object o1, Object o2) {
							return ((FASTAFileRecord)o1).getDescriptionSB().toString().compareTo((String)o2);
						}
					});
					if (res >= 0) {
						FASTAFileRecord ffr = listRecords.get(res);
						raf.seek(ffr.sequenceOffset());

						byte[] buffer = new byte[(int) ffr.sequenceBytes()];
						int readBytes = raf.read(buffer);
						if (readBytes != -1) {
							// Cut the name at the first character not allowed in a file name
							Matcher matcher = patternNotAllowed.matcher(name);
							// A name like "sp|P1" is cut to "sp"; a name starting with a
							// disallowed character becomes empty, giving a file named only by the
							// extension.
							if (matcher.find()) {
								name = name.substring(0, matcher.start());
							}
							// Names sharing the same kept prefix map to one path, and
							// FileOutputStream replaces an existing file's contents.
							File outputFile = new File(outputFolder, name + "." + fastaExtension);
							BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outputFile));
							try {
								if (verbose)
									System.out.println(">" + name.trim());
								// The header carries the cut name trimmed, while the file name
								// keeps any whitespace the pattern allowed.
								bos.write(new String(">" + name.trim() + "\n").getBytes());
								bos.write(buffer);
							} finally {
								bos.close();
							}

						}
					}
				}
			}
		} finally {
			raf.close();
		}
	}

	private void extractNonMatchingJoined(List<FASTAFileRecord> listRecords) throws IOException {
		String fastaBasename = FilenameUtils.getBaseName(fastaFile.getName());
		String fastaExtension = FilenameUtils.getExtension(fastaFile.getName());
		RandomAccessFile raf = new RandomAccessFile(fastaFile, "r");
		// mkdir creates a single level, so outputFolder itself must already exist.
		File nonMatchingFolder = new File(outputFolder, "non_matching");
		if (!nonMatchingFolder.exists())
			if(!nonMatchingFolder.mkdir())
			   throw new IOException("Cannot create non matching folder");
		File outputJoined = new File(nonMatchingFolder, fastaBasename + "_extraction." + fastaExtension);
		if (!outputJoined.exists())
			if(!outputJoined.createNewFile())
				throw new IOException("Cannot create output file");
		
		// The extract method already kept the list sorted; sorting again keeps the binary searches
		// below valid.
		Collections.sort(listExtractedNames);
		
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outputJoined));
		try {
	
				// Records are visited in description order, and every record whose description is
				// not an extracted key is written.
				for (FASTAFileRecord ffr : listRecords) {
					String name = ffr.getDescriptionSB().toString();
					// Keys are compared untrimmed, so a table cell with surrounding spaces does
					// not exclude its record here.
					int res = Collections.binarySearch(listExtractedNames, name);
					if (res < 0) {
						raf.seek(ffr.sequenceOffset());
						byte[] buffer = new byte[(int) ffr.sequenceBytes()];
						int readBytes = raf.read(buffer);
						if (readBytes != -1) {
							if (verbose)
								System.out.println(">" + name.trim());
							bos.write(new String(">" + name.trim() + "\n").getBytes());
							bos.write(buffer);
						}
					}
				}
		} finally {
			raf.close();
			bos.close();
		}

	}

	private void extractNonMatchingSingle(List<FASTAFileRecord> listRecords) throws IOException {
		Pattern patternNotAllowed = Pattern.compile("[^A-Za-z0-9_\\.\\s]");
		String fastaExtension = FilenameUtils.getExtension(fastaFile.getName());
		RandomAccessFile raf = new RandomAccessFile(fastaFile, "r");
		File nonMatchingFolder = new File(outputFolder, "non_matching");
		if (!nonMatchingFolder.exists())
			if(!nonMatchingFolder.mkdir())
			   throw new IOException("Cannot create non matching folder");

		// Same requirement as the joined variant: listExtractedNames must be filled and sorted
		// before searching.
		Collections.sort(listExtractedNames);
		try {
			for (FASTAFileRecord ffr : listRecords) {
				String name = ffr.getDescriptionSB().toString();
				int res = Collections.binarySearch(listExtractedNames, name);
				if (res < 0) {
					raf.seek(ffr.sequenceOffset());
					byte[] buffer = new byte[(int) ffr.sequenceBytes()];
					int readBytes = raf.read(buffer);
					if (readBytes != -1) {
						// Names are cut by the same pattern as in extractSingle, so non-matching
						// files follow the same naming rules.
						Matcher matcher = patternNotAllowed.matcher(name);
						if (matcher.find()) {
							name = name.substring(0, matcher.start());
						}
						// Written under non_matching, so these files cannot replace the ones
						// extractSingle wrote in outputFolder.
						File outputFile = new File(nonMatchingFolder, name + "." + fastaExtension);
						BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outputFile));
						try {
							if (verbose)
								System.out.println(">" + name.trim());
							bos.write(new String(">" + name.trim() + "\n").getBytes());
							bos.write(buffer);
						} finally {
							bos.close();
						}
					}
				}
			}
		} finally {
			raf.close();
		}
	}

}
