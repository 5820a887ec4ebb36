package com.calvetro.annotations.parser;

import com.calvetro.annotations.model.GFF3Model;
import com.calvetro.midlelayer.ITimeEditorInput;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a GFF3 file into a GFF3Model, which links features through ID and Parent. Values are
 * percent-decoded; a value listing several items (a,b) becomes a List, except ID and Parent, which
 * stay one String.
 */
public class AnnotationGFF3Parser extends AbstractAnnotationParser<GFF3Model> {

	/**
	 * Features are keyed by the sequence name as written in the file, so the input is not read.
	 */
	public AnnotationGFF3Parser(ITimeEditorInput editorInput) {
	}

	@Override
	protected GFF3Model createModel() {
		return new GFF3Model();
	}

	@Override
	protected Object toValue(String key, String value) {
		String[] items = value.split(",");
		if (items.length < 2 || "ID".equals(key) || "Parent".equals(key))
			return decode(value);
		List<String> list = new ArrayList<String>(items.length);
		for (String item : items)
			list.add(decode(item));
		return list;
	}

	/** A raw '+' stays a '+'; a malformed escape leaves the value as it is. */
	private static String decode(String value) {
		if (value.indexOf('%') < 0)
			return value;
		try {
			return URLDecoder.decode(value.replace("+", "%2B"), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return value;
		}
	}
}
