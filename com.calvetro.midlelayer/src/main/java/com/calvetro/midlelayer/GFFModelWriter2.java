/*
 * Writes features as nine-column GFF lines into a temporary file in the target's directory. The
 * target is untouched until close copies the temporary file over it, and cancel drops the
 * temporary file instead. Calls must go open, then writes, then close or cancel, because open
 * creates the buffered writer the others share. Missing basic columns print as '.', and the
 * remaining attributes become URL-encoded key=value entries.
 */
package com.calvetro.midlelayer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class GFFModelWriter2 extends ModelWriter {

	/**
	 * These are the keys that fill the eight fixed columns, so getAttStr leaves them out of the
	 * attribute column.
	 */
	static HashSet<String> gffBasics = new HashSet<String>();
	static {
		gffBasics.add("SeqName");
		gffBasics.add("Source");
		gffBasics.add("Feature");
		gffBasics.add("Start");
		gffBasics.add("End");
		gffBasics.add("Score");
		gffBasics.add("Strand");
		gffBasics.add("Phase");
	}

	public GFFModelWriter2(File file, IAnnotationModel model) {
		super(file, model);
	}

	@Override
	public void write(IAnnotatedFeature feature, boolean addNewLine) throws IOException {
		String seqName = getValue(feature, "SeqName");
		String source = getValue(feature, "Source");
		String featureType = getValue(feature, "Feature");
		String start = getValue(feature, "Start");
		String end = getValue(feature, "End");
		String score = getValue(feature, "Score");
		String strand = getValue(feature, "Strand");
		String phase = getValue(feature, "Phase");
		String attValue = getAttStr(feature);

		// Example: SeqName chr1, Feature gene, Start 10, End 99, Strand + and ID g1 give chr1, .,
		// gene, 10, 99, ., +, ., ID=g1 joined by tabs.
		writer.append(seqName + clmSep);
		writer.append(source + clmSep);
		writer.append(featureType + clmSep);
		writer.append(start + clmSep);
		writer.append(end + clmSep);
		writer.append(score + clmSep);
		writer.append(strand + clmSep);
		writer.append(phase + clmSep);
		writer.append(attValue);

		// write(feature) in ModelWriter passes true, so only direct callers of this overload can
		// leave the line open.
		if (addNewLine)
			writer.newLine();
	}

	/**
	 * This follows the same rules as GFFModelWriter with ';' between entries; for example, ID g1
	 * and Name "a b" give ID=g1;Name=a%20b.
	 */
	private String getAttStr(IAnnotatedFeature feature) {
		List<String> keys = feature.getAttributeKeys();
		String attValues = "";
		for (int i = 0; i < keys.size(); i++) {
			String attKey = keys.get(i);
			if (!gffBasics.contains(attKey)) {
				Object valueObj = feature.getAttribute(attKey);
				if (valueObj != null) {
					if (valueObj instanceof Collection) {
						String listValue = "";
						for (Object listObj : (Collection) valueObj) {
							listValue += "," + encode(listObj.toString());
						}
						if (!listValue.isEmpty())
							listValue = listValue.substring(1);
						attValues += attKey + "=" + listValue;
					} else {
						attValues += attKey + "=" + encode(valueObj.toString());
					}

					if (i < keys.size() - 1)
						attValues += attSep;
				}
			}
		}
		return attValues;
	}

	/**
	 * A null value becomes '.', the placeholder for an empty column.
	 */
	private String getValue(IAnnotatedFeature feature, String attKey) {
		Object valueObj = feature.getAttribute(attKey);
		if (valueObj == null) {
			return ".";
		} else {
			return valueObj.toString();
		}
	}

	@Override
	public void write(Collection<IAnnotatedFeature> features) throws IOException {
		for (IAnnotatedFeature f : features)
			write(f);
	}

	File tmpFile;
	private BufferedWriter writer;

	@Override
	public void open() throws IOException {
		// The temporary file gets a ".tmp." prefix.
		tmpFile = File.createTempFile(".tmp.", "", saveToFile.getParentFile());
		writer = new BufferedWriter(new FileWriter(tmpFile));
	}

	@Override
	public void close() throws IOException {
		// A null writer means open never ran or close or cancel already did, so a repeated close
		// does nothing.
		if (writer != null) {
			FileChannel src = null;
			FileChannel dest = null;
			try {
				writer.flush();
				writer.close();

				// copy the temporary file over the target file
				src = new FileInputStream(tmpFile).getChannel();
				dest = new FileOutputStream(saveToFile).getChannel();
				// Opening the FileOutputStream truncates the target, then transferFrom copies the
				// temporary bytes from position 0. force(true) pushes both data and metadata to
				// storage.
				dest.transferFrom(src, 0, src.size());
				dest.force(true);
			} catch (IOException e) {
				e.printStackTrace();
				throw new IOException("IO Errors : Could not finilize saving output file.", e);
			} finally {
				if(src != null) src.close();
				if(dest != null) dest.close();
				// The finally block runs on failure too, so the temporary file is deleted and the
				// writer cleared even when the copy fails.
				tmpFile.delete();
				if (writer != null) {
					writer.close();
					writer = null;
				}

			}
		}
	}

	
	@Override
	protected void finalize() throws Throwable {
		close();
	}
	@Override
	public void cancel() {
		// Deleting the temporary output leaves the target file with its earlier content.
		tmpFile.delete();
		try {
			writer.close();
			writer=null;
		} catch (IOException e) {
			e.printStackTrace();
		}
		tmpFile=null;
	}


	String clmSep = "\t";
	String attSep = ";";
	String fieldQuote = "\"";
	String rowEnd = "\n";

}
