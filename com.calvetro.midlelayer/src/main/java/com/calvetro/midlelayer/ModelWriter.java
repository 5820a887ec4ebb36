/*
 * Base for annotation writers: it holds the target file and model and sets the order open, write,
 * then close or cancel.
 */
package com.calvetro.midlelayer;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;

public abstract class ModelWriter {

	public ModelWriter(File saveToFile, IAnnotationModel model) {
		this.saveToFile = saveToFile;
		this.model = model;
	}

	File saveToFile;
	IAnnotationModel model;

	public abstract void open() throws IOException;

	public abstract void close() throws IOException;

	
	/**
	 * Single-feature writes always end the line.
	 */
	public void write(IAnnotatedFeature feature) throws IOException {
		write(feature, true);
	}

	public abstract void write(Collection<IAnnotatedFeature> features) throws IOException;

	
	/**
	 * Encodes with UTF-8 and then turns '+' into %20; for example, "a b;c" becomes a%20b%3Bc.
	 * Every Java platform must support UTF-8, so the raw fallback is not expected to run.
	 */
	protected static String encode(String valueStr) {
		try {
			return URLEncoder.encode(valueStr, "UTF-8").replace("+","%20");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return valueStr;
		}
	}

	public abstract void write(IAnnotatedFeature f, boolean newLine) throws IOException;

	public abstract void cancel();

}
