package com.calvetro.annotations.parser;

import com.calvetro.annotations.SequenceFeature;
import com.calvetro.annotations.model.SequenceFeaturesModel;
import com.calvetro.midlelayer.IAnnotationParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * Reads the nine tab-separated columns shared by GFF3, GTF and Augustus files into a model, in
 * file order. '#' lines are skipped and reading stops at ##FASTA. A line with fewer than eight
 * columns, or a Start, End, Score or Phase that is not a number, is skipped.
 */
abstract class AbstractAnnotationParser<M extends SequenceFeaturesModel> implements IAnnotationParser {

	/** The empty model the features are added to. */
	protected abstract M createModel();

	/** The value stored for an attribute; GTF keeps the text as it is. */
	protected Object toValue(String key, String value) {
		return value;
	}

	@Override
	public M read(String fileName) throws IOException {
		return read(fileName, new NullProgressMonitor());
	}

	/**
	 * Reports progress by characters read and throws OperationCanceledException on cancel.
	 */
	@Override
	public M read(String fileName, IProgressMonitor monitor) throws IOException {
		File file = new File(fileName);
		long size = Math.max(1, file.length()), read = 0;
		int reported = 0;
		M model = createModel();
		monitor.beginTask("Reading " + file.getName(), 100);
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null && !line.startsWith("##FASTA")) {
				if (monitor.isCanceled())
					throw new OperationCanceledException();
				read += line.length() + 1;
				int percent = (int) Math.min(100, read * 100 / size);
				if (percent > reported) {
					monitor.worked(percent - reported);
					reported = percent;
				}
				SequenceFeature feature = line.startsWith("#") ? null : parse(model, line);
				if (feature != null)
					model.add(feature);
			}
		} finally {
			monitor.done();
		}
		return model;
	}

	/**
	 * SeqName and Source are stored as the model's indexes, Start and End as Integer, Score as
	 * Double and Phase as Integer ('.' leaves them unset). Returns null for a malformed line.
	 */
	private SequenceFeature parse(M model, String line) {
		String[] c = line.split("\t", 9);
		if (c.length < 8)
			return null;
		int start, end;
		Double score;
		Integer phase;
		try {
			start = Integer.parseInt(c[3].trim());
			end = Integer.parseInt(c[4].trim());
			score = ".".equals(c[5]) ? null : Double.valueOf(c[5]);
			phase = ".".equals(c[7]) ? null : Integer.valueOf(c[7].trim());
		} catch (NumberFormatException e) {
			return null;
		}
		SequenceFeature feature = new SequenceFeature(c[2]);
		feature.setSequence(model.addSequence(c[0]));
		feature.setAttribute("Source", model.addSource(c[1]));
		feature.setStart(start);
		feature.setEnd(end);
		feature.setAttribute("Score", score);
		feature.setAttribute("Strand", c[6]);
		feature.setAttribute("Phase", phase);
		if (c.length > 8) {
			for (String piece : c[8].split(";")) {
				piece = piece.trim();
				if (piece.isEmpty())
					continue;
				String[] pair = IAnnotationParser.split(piece);
				// An untagged value (Augustus gene and transcript lines) is the feature's id.
				String key = pair[0] != null ? pair[0]
						: "gene".equalsIgnoreCase(c[2]) ? "gene_id"
						: "transcript".equalsIgnoreCase(c[2]) ? "transcript_id" : null;
				if (key != null)
					feature.setAttribute(key, toValue(key, pair[1]));
			}
		}
		return feature;
	}
}
