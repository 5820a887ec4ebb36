/*
 * Writes features as tab-separated GFF-style rows into a temporary file in the target's directory.
 * close copies that file over saveToFile and deletes it. open must come before any write, and
 * close or cancel ends the session. Subclasses supply the ninth, attribute column through
 * getAttStr. A missing column value is written as ".".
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

public abstract class AnnotationModelWriter extends ModelWriter {
	
	/**
	 * The eight fixed GFF column keys, matching the columns write emits before the attribute
	 * string.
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

	File tmpFile;
	private BufferedWriter writer;

	public AnnotationModelWriter(File saveToFile, IAnnotationModel model) {
		super(saveToFile, model);
	}

	@Override
	public void open() throws IOException {
		// Lies in the target's directory when it has a parent; with a null parent, createTempFile
		// falls back to the system temp directory.
		tmpFile = File.createTempFile(".tmp.", "", saveToFile.getParentFile());
		writer = new BufferedWriter(new FileWriter(tmpFile));
	}

	@Override
	public void close() throws IOException {
		// Does nothing when open was never called or the writer is already closed or cancelled, so
		// a second close, such as the one from finalize, is harmless.
		if (writer != null) {
			FileChannel src = null, dest = null;
			try {
				writer.flush();
				writer.close();
				src  = new FileInputStream(tmpFile).getChannel();
				dest = new FileOutputStream(saveToFile).getChannel();
				// Copies the whole temporary file from position 0; FileOutputStream has already
				// truncated the target. force(true) pushes content and metadata to storage.
				dest.transferFrom(src, 0, src.size());
				dest.force(true);
			} catch (IOException e) {
				e.printStackTrace();
				throw new IOException("IO Errors : Could not finilize saving output file.", e);
			} finally {
				if (src != null) {
					src.close();
				}
				if (dest != null) {
					dest.close();
				}
				// The temporary file is deleted even when the copy fails, and the IOException then
				// reaches the caller.
				tmpFile.delete();
				if (writer != null) {
					// Closing an already closed BufferedWriter has no effect; nulling it makes
					// later close calls skip the work.
					writer.close();
					writer = null;
				}
			}
		}
	}
	
	String clmSep = "\t"; 
	String attSep = ";";
	String fieldQuote = "\"";
	String rowEnd = "\n";

	@Override
	public void write(IAnnotatedFeature feature, boolean addNewLine) throws IOException {		
		
		String seqName =  getValue(feature, "SeqName");
		String source  =  getValue(feature, "Source");
		String featureType =  getValue(feature, "Feature");
		String start   =  getValue(feature, "Start");
		String end     =  getValue(feature, "End");
		String score   =  getValue(feature, "Score");
		String strand  =  getValue(feature, "Strand");
		String phase   =  getValue(feature, "Phase");
		
		// Each of the eight columns ends with a tab, so the attribute string becomes the ninth
		// column, e.g. "chr1\t.\tgene\t100\t200\t.\t+\t.\t" followed by the attributes.
		writer.append(seqName+clmSep);
		writer.append(source+clmSep);
		writer.append(featureType+clmSep);
		writer.append(start+clmSep);
		writer.append(end+clmSep);
		writer.append(score+clmSep);
		writer.append(strand+clmSep);
		writer.append(phase+clmSep);
		
		writer.append(getAttStr(feature));
		
		// With false, the row is left open for the caller; newLine writes the platform separator,
		// not rowEnd.
		if( addNewLine ){
			writer.newLine();
		}
	}

	protected abstract String getAttStr(IAnnotatedFeature feature) ;

	protected String getValue(IAnnotatedFeature feature, String attKey) {
		Object valueObj = feature.getAttribute(attKey);
		if( valueObj == null ){
			// "." is the GFF placeholder for an empty column.
			return ".";
		}
		return valueObj.toString();
	}
	
	@Override
	public void write(Collection<IAnnotatedFeature> features) throws IOException {
		for(IAnnotatedFeature feature : features ){
			// Each feature goes to the one-argument write inherited from ModelWriter.
			this.write(feature);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		// An unclosed writer still copies its rows into the target when it is collected.
		this.close();
	}

	@Override
	public void cancel() {
		// Requires a prior open, since tmpFile and writer must be set. The target file is left
		// untouched, and a later close does nothing.
		tmpFile.delete();
		try {
			writer.close();
			writer = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
		tmpFile = null;
	}
}
