package com.calvetro.annotations.parser;

import com.calvetro.annotations.model.GTFModel;
import com.calvetro.midlelayer.ITimeEditorInput;

/**
 * Reads a GTF (GFF2) file, attributes as key "value" pairs, into a GTFModel. No ID or Parent is
 * added, so the features are not linked and a save writes back the attributes read.
 */
public class AnnotationGTFParser extends AbstractAnnotationParser<GTFModel> {

	/**
	 * Features are keyed by the sequence name as written in the file, so the input is not read.
	 */
	public AnnotationGTFParser(ITimeEditorInput editorInput) {
	}

	@Override
	protected GTFModel createModel() {
		return new GTFModel();
	}
}
