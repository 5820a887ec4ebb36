/*
 * Filters or masks the sequences of each FASTA input file by how much of each sequence a
 * nucleotide or a motif covers. run walks the input files in order and hands each to processFile,
 * which reads sequences one by one and scores each with one of the two percentage helpers. Each
 * sequence is then written unchanged, written as a masked copy, or sent to the other output. Kept
 * and masked sequences go to a basename_matching file and removed ones to a basename_non_matching
 * file, both inside the directory outputFile; exportMode and replaceOriginals decide which of the
 * two are opened. With replaceOriginals the matching file is copied over the input and then
 * deleted.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.fileSequenceUtils.FastaFileSequenceReader;
import com.calvetro.fileSequenceUtils.FastaSequence;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class SplitByNBasePercentRunnable implements IRunnableWithProgress {

	private File[] inputFiles;

	private File outputFile;

	public static String TITLE = "Remove sequences having x% of a nucleotide/motif"; 
	
	/**
	 * Threshold on a 0 to 100 scale; a sequence whose score reaches or exceeds it is removed or
	 * masked, so 50 also catches a score of exactly 50.
	 */
	private float nPercentage;

	/**
	 * Choose which of the two output files processFile opens; EXPORT_BOTH opens both only when
	 * replaceOriginals is false.
	 */
	public static int EXPORT_MATCHING = 1;
	public static int EXPORT_NON_MATCHING = 2;
	public static int EXPORT_BOTH = 3;
	private int exportMode = EXPORT_MATCHING; 

	private boolean replaceOriginals = false;
	
	/**
	 * A trimmed length above one selects the motif path, where the text is used as a regular
	 * expression; otherwise only its first character is counted.
	 */
	private String motif;
	
	public static final int OPERATION_REMOVE = 0;
	public static final int OPERATION_MASK = 1;
	
	private int operation = OPERATION_REMOVE;

	
	public SplitByNBasePercentRunnable(File[] inputFiles, File outputFile, String motif, float nPercentage, 
			int operation, int exportMode, boolean replaceOriginals) {
		this.inputFiles = inputFiles;
		this.outputFile = outputFile;
		this.nPercentage = nPercentage;
		this.replaceOriginals = replaceOriginals;
		this.operation = operation;
		this.exportMode = exportMode;
		this.motif = motif;
	}
	
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		// One unit of work per input file; cancellation is checked only after a file finishes, so
		// the file in progress is processed to its end before InterruptedException is raised.
		monitor.beginTask(TITLE,	inputFiles.length);
		for (File file : inputFiles) {

			try {
				processFile(file);
			}
			catch(IOException e) {
				// IRunnableWithProgress allows only these two checked exceptions, so the I/O
				// failure is wrapped and the remaining files are not processed.
				throw new InvocationTargetException(e);
			}
			monitor.worked(1);
			if (monitor.isCanceled()) {
				throw new InterruptedException();
			}
		}
		monitor.done();
	}

	
	private void processFile(File fileNucleotides) throws IOException 
	{
		FastaFileSequenceReader reader = new FastaFileSequenceReader(fileNucleotides);
		String basename = FilenameUtils.getBaseName(fileNucleotides.getName());
		String extension =  FilenameUtils.getExtension(fileNucleotides.getName());
		// outputFile is used as a directory: input x.fa gives x_matching.fa and x_non_matching.fa
		// inside it.
		String outputMatchingFileName = outputFile.getAbsolutePath() + "/" + basename + "_matching." + extension;
		String outputNonMatchingFileName = outputFile.getAbsolutePath() + "/" + basename + "_non_matching." + extension;
		
		BufferedWriter writerMatching = null;
		BufferedWriter writerNonMatching = null;
		
		// With replaceOriginals at most one writer is opened, and only for EXPORT_MATCHING or
		// EXPORT_NON_MATCHING; any other mode leaves both writers null, so the null check below
		// skips every sequence.
		if (replaceOriginals) {
			if (exportMode == EXPORT_MATCHING) {
				writerMatching = new BufferedWriter(new FileWriter(new File(outputMatchingFileName)));
			}
			else if (exportMode == EXPORT_NON_MATCHING) {
				writerNonMatching = new BufferedWriter(new FileWriter(new File(outputNonMatchingFileName)));
			}
		}
		else {
			if (exportMode == EXPORT_MATCHING || exportMode == EXPORT_BOTH) {
				writerMatching = new BufferedWriter(new FileWriter(new File(outputMatchingFileName)));
			}
			if (exportMode == EXPORT_NON_MATCHING || exportMode == EXPORT_BOTH) {
				writerNonMatching = new BufferedWriter(new FileWriter(new File(outputNonMatchingFileName)));
			}			
		}
		FastaSequence fastaSequence = null;
		
		while ((fastaSequence = reader.readSequence()) != null ) {
			float ratio = 0;
			
			// discover if we are dealing with a single nucleotide or a motif
			if (motif.trim().length() > 1) {
				// Both helpers return a fraction of the sequence length, scaled here to a
				// percentage so it can be compared with nPercentage.
				ratio = getMotifPercentageInSequence(fastaSequence) * 100f;
			}
			else {
				ratio = getNucleotidePercentageInSequence(fastaSequence) * 100f;
			}
			
			boolean writeSequence = true;
			
			String seqName = fastaSequence.getName();
			String seq = fastaSequence.getSequence();
			
			// Example: nucleotide G and sequence GGCA score 2/4 = 50; with nPercentage 50 the
			// sequence is replaced by NNNN or removed, while with 60 it is written unchanged.
			if (ratio >= nPercentage) {
				if (motif.trim().length() > 1) {
					if (operation == OPERATION_MASK) {
						seq = maskMotifInSequence(fastaSequence);
					}
					else {
						writeSequence = false;
					}
				}
				else {
					if (operation == OPERATION_MASK) {
						seq = replaceWholeSequenceByNs(fastaSequence);
					}
					else {
						writeSequence = false;
					}					
				}

			}
			else {
				writeSequence = true;
			}			

			
			// Kept and masked sequences both go to the matching writer, removed ones to the
			// non-matching writer.
			BufferedWriter writer = writeSequence ? writerMatching : writerNonMatching;
			// A null writer means that output was not opened for this mode, so the sequence is
			// left out without notice.
			if (writer != null) {
				writer.append(seqName + "\n");
				writer.append(seq + "\n");
			}
			
		}
		// Writers are closed before the copy so that their buffered data has reached the matching
		// file.
		reader.close();
		if (writerMatching != null) {
			writerMatching.close();
		}
		if (writerNonMatching != null) {
			writerNonMatching.close();
		}
		// With replaceOriginals, the kept and masked sequences take the place of the input.
		if (replaceOriginals && writerMatching != null) {
			FileUtils.copyFile(new File(outputMatchingFileName), fileNucleotides);
			FileUtils.deleteQuietly(new File(outputMatchingFileName));
		}
		
	}

	/**
	 * For Nucleotides
	 */
	private String replaceWholeSequenceByNs(FastaSequence fastaSequence) {
		// The trimmed length sets the number of N characters, so surrounding whitespace is not
		// carried into the masked sequence.
		String sequence = fastaSequence.getSequence().trim();
		return createMaskSubstring(sequence.length());
	}
	
	/**
	 * For motifs
	 */
	private float getMotifPercentageInSequence(FastaSequence fastaSequence) {
		int counterMotif = 0;
		
		String sequence = fastaSequence.getSequence();
		
		// The motif is compiled as a case-sensitive regular expression and matches are found left
		// to right without overlap; each match adds motif.length(), so motif AT in ATGATC scores
		// 4/6, about 67 percent.
		Pattern p = Pattern.compile(motif);
		Matcher m = p.matcher(sequence);
		
		while(m.find()) {
			counterMotif += motif.length();
		}
		
		return (float)counterMotif / sequence.length();	
	}
	
	private String maskMotifInSequence(FastaSequence fastaSequence) {
		String sequence = fastaSequence.getSequence();
		String maskSequence = createMaskSubstring(motif.length());
		// replaceAll also reads the motif as a regular expression and replaces each match with as
		// many N characters as the motif text has.
		return sequence.replaceAll(motif, maskSequence);
	}

	private String createMaskSubstring(int len) {
		// Builds a run of len N characters; a len of 0 gives an empty string.
		StringBuilder builder = new StringBuilder(len);
		for(int i = 0; i < len; i++) {
			builder.append("N");
		}
		return builder.toString();
	}
	
	
	private float getNucleotidePercentageInSequence(FastaSequence fastaSequence) {
		// The comparison ignores case: the first motif character and each base are upper-cased, so
		// motif a counts both a and A.
		char charMotif = motif.toUpperCase().charAt(0);
		int counterN = 0;
		
		String sequence = fastaSequence.getSequence();
		for(int i = 0; i < sequence.length(); i++) {
			char c = Character.toUpperCase(sequence.charAt(i));
			if (c == charMotif) {
				counterN++;
			}
		}
		// Fraction of positions equal to the character, between 0 and 1.
		return (float)counterN / sequence.length();
	}

}
