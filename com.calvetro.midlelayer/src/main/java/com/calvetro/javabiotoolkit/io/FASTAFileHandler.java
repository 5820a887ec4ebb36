package com.calvetro.javabiotoolkit.io;

import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.NucleotideSequenceDirectionality;
import com.calvetro.javabiotoolkit.PeptideSequenceDirectionality;
import com.calvetro.javabiotoolkit.ProteinSequence;
import com.calvetro.javabiotoolkit.RNASequence;
import com.calvetro.javabiotoolkit.exceptions.InvalidSequenceCharacterException;
import com.calvetro.javabiotoolkit.exceptions.SequenceTooLongException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The sequence editor's view of a FASTA file: an index of its records in file order, from which
 * single records are loaded by index, and the rewriting of the file. A file that does not exist
 * yet has no records.
 */
public class FASTAFileHandler {

	/** The kind of the residues of all records of a file. */
	public static enum FastaRecordType {
		DNA, RNA, PROTEIN,
		/** The records are not all of one kind. */
		Mixed,
		/** No record has residues, or they are of no known kind. */
		Unknown
	}

	/** The most residues a sequence can hold in memory. */
	private static final long MAX_LENGTH = Integer.MAX_VALUE - 8;

	private final FASTAReader reader;
	private List<FASTAFileRecord> records;
	private FastaRecordType recordType;

	private FASTAFileHandler(FASTAReader reader) {
		this.reader = reader;
	}

	/**
	 * Indexes the file.
	 * 
	 * @param monitor gets worked(bytes read) and may cancel (OperationCanceledException)
	 */
	public static FASTAFileHandler createFastaFileHandler(File file, Charset charset, IProgressMonitor monitor)
			throws IOException {
		FASTAFileHandler handler = new FASTAFileHandler(new FASTAReader(file, charset));
		handler.index(monitor);
		return handler;
	}

	private void index(IProgressMonitor monitor) throws IOException {
		if (reader.filePath().exists()) {
			reader.parse(false, monitor);
			records = reader.records();
		} else {
			records = new ArrayList<FASTAFileRecord>();
		}
		FastaRecordType type = null;
		for (FASTAFileRecord rec : records) {
			FastaRecordType recType = typeOf(rec);
			if (type == null) {
				type = recType;
			} else if (recType != null && recType != type) {
				type = FastaRecordType.Mixed;
			}
		}
		recordType = type == null ? FastaRecordType.Unknown : type;
	}

	/** The kind of a record's residues, or null when it has none. */
	private static FastaRecordType typeOf(FASTAFileRecord rec) {
		if (rec.length() == 0) {
			return null;
		}
		boolean t = (rec.kinds & FASTAFileRecord.HAS_T) != 0;
		boolean u = (rec.kinds & FASTAFileRecord.HAS_U) != 0;
		if ((rec.kinds & FASTAFileRecord.HAS_INVALID) != 0) {
			return FastaRecordType.Unknown;
		}
		if ((rec.kinds & FASTAFileRecord.HAS_AMINO_ONLY) != 0) {
			return FastaRecordType.PROTEIN;
		}
		if (t && u) {
			return FastaRecordType.Unknown;
		}
		return u ? FastaRecordType.RNA : FastaRecordType.DNA;
	}

	/** The records in file order; after replace and write, one per entry written, in that order. */
	public List<FASTAFileRecord> getFastaRecords() {
		return records;
	}

	public FastaRecordType getRecordType() {
		return recordType;
	}

	/** Loads the record at the index as DNA: the header is the description, line breaks are dropped. */
	public DNASequence getDnaSequence(int index)
			throws IOException, InvalidSequenceCharacterException, SequenceTooLongException {
		FASTAFileRecord rec = records.get(index);
		return new DNASequence(rec.getDescriptionSB().toString(), NucleotideSequenceDirectionality.C5_C3, residues(rec));
	}

	public RNASequence getRnaSequence(int index)
			throws IOException, InvalidSequenceCharacterException, SequenceTooLongException {
		FASTAFileRecord rec = records.get(index);
		return new RNASequence(rec.getDescriptionSB().toString(), NucleotideSequenceDirectionality.C5_C3, residues(rec));
	}

	public ProteinSequence getProteinSequence(int index)
			throws IOException, InvalidSequenceCharacterException, SequenceTooLongException {
		FASTAFileRecord rec = records.get(index);
		return new ProteinSequence(rec.getDescriptionSB().toString(), PeptideSequenceDirectionality.N_C, residues(rec));
	}

	/** Loads the record at the index as DNA without checking its residues, for large records. */
	public BioSequence getSequence(int index) throws IOException, SequenceTooLongException {
		FASTAFileRecord rec = records.get(index);
		DNASequence dna = new DNASequence(residues(rec));
		dna.setDescription(rec.getDescriptionSB().toString());
		return dna;
	}

	private String residues(FASTAFileRecord rec) throws IOException, SequenceTooLongException {
		if (rec.length() > MAX_LENGTH) {
			throw new SequenceTooLongException("The record \"" + rec.getDescriptionSB() + "\" has " + rec.length()
					+ " residues; a sequence holds at most " + MAX_LENGTH + ".");
		}
		StringBuilder sb = new StringBuilder((int) rec.length());
		try (RandomAccessFile raf = new RandomAccessFile(reader.filePath(), "r")) {
			raf.seek(rec.sequenceOffset());
			byte[] buffer = new byte[(int) Math.min(rec.sequenceBytes(), 1 << 20)];
			long left = rec.sequenceBytes();
			while (left > 0) {
				int n = raf.read(buffer, 0, (int) Math.min(buffer.length, left));
				if (n < 0) {
					throw new IOException("The file " + reader.filePath() + " changed since it was indexed.");
				}
				for (int i = 0; i < n; i++) {
					byte b = buffer[i];
					if (b != '\n' && b != '\r' && b != ' ' && b != '\t') {
						sb.append((char) (b & 0xFF));
					}
				}
				left -= n;
			}
		}
		return sb.toString();
	}

	/**
	 * Rewrites the record with the sequence's description and residues, wrapped like the file,
	 * and indexes the file again, so the records keep their order. A null record appends the
	 * sequence at the end of the file.
	 */
	public void replace(BioSequence bs, FASTAFileRecord record, IProgressMonitor monitor)
			throws IOException, InvalidSequenceCharacterException, SequenceTooLongException {
		bs.checkResidues();
		if (record == null) {
			new FASTAWriter(reader).append(bs, lineWidth(), false, monitor);
		} else {
			FASTAWriter.replace(reader, record, bs, lineWidth(), monitor);
		}
		index(monitor);
	}

	/**
	 * Rewrites the whole file from three parallel lists and indexes it again, so record i is
	 * entry i afterwards. Entry i is '>' and headers[i], then the residues of sequences[i]
	 * (wrapped like the file) or, when that is null, the sequence block of fileRecords[i] copied as it
	 * is from the file, or nothing when both are null.
	 */
	public void write(List<String> headers, List<BioSequence> sequences, List<FASTAFileRecord> fileRecords,
			IProgressMonitor monitor) throws IOException, InvalidSequenceCharacterException {
		for (BioSequence bs : sequences) {
			if (bs != null) {
				bs.checkResidues();
			}
		}
		File file = reader.filePath();
		String separator = reader.lineSeparator();
		int lineWidth = lineWidth();
		File temporary = FASTAWriter.temporaryFile(file);
		try {
			try (FileOutputStream out = new FileOutputStream(temporary);
					FileChannel in = file.exists() ? FileChannel.open(file.toPath()) : null) {
				Writer writer = new BufferedWriter(new OutputStreamWriter(out, reader.charset()));
				for (int i = 0; i < headers.size(); i++) {
					BioSequence bs = sequences.get(i);
					FASTAFileRecord rec = fileRecords.get(i);
					CharSequence residues = bs == null ? "" : bs.getSequenceStringBuilder();
					FASTAWriter.writeRecord(writer, headers.get(i), residues, lineWidth, separator, monitor);
					if (bs == null && rec != null && rec.sequenceBytes() > 0) {
						if (in == null) {
							throw new FileNotFoundException(file.getPath());
						}
						writer.flush();
						FASTAWriter.copy(in, rec.sequenceOffset(), rec.sequenceBytes(), out, monitor);
						if (!endsWithLineBreak(in, rec)) {
							writer.write(separator);
						}
					}
				}
				writer.flush();
			}
			Files.move(temporary.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} finally {
			temporary.delete();
		}
		index(monitor);
	}

	/** The file's line width, or the default when its records do not share one. */
	private int lineWidth() throws IOException {
		int lineWidth = FASTAWriter.lineWidth(reader.filePath(), reader.charset());
		return lineWidth < 0 ? FASTAWriter.DEFAULT_LINE_WIDTH : lineWidth;
	}

	private static boolean endsWithLineBreak(FileChannel in, FASTAFileRecord rec) throws IOException {
		ByteBuffer last = ByteBuffer.allocate(1);
		in.read(last, rec.sequenceOffset() + rec.sequenceBytes() - 1);
		return last.get(0) == '\n' || last.get(0) == '\r';
	}
}
