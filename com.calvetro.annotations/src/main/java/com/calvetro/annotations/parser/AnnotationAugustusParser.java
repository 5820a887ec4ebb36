package com.calvetro.annotations.parser;

import com.calvetro.annotations.model.AugustusModel;
import com.calvetro.midlelayer.ITimeEditorInput;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Reads Augustus output (GTF-like, the bare id of gene and transcript lines kept as gene_id and
 * transcript_id) into an AugustusModel, which links genes, transcripts and their parts.
 */
public class AnnotationAugustusParser extends AbstractAnnotationParser<AugustusModel> {

	/**
	 * Features are keyed by the sequence name as written in the file, so the input is not read.
	 */
	public AnnotationAugustusParser(ITimeEditorInput editorInput) {
	}

	@Override
	protected AugustusModel createModel() {
		AugustusModel model = new AugustusModel();
		model.startIncrementalAdd();
		return model;
	}

	@Override
	public AugustusModel read(String fileName, IProgressMonitor monitor) throws IOException {
		AugustusModel model = super.read(fileName, monitor);
		model.endIncrementalAdd();
		return model;
	}
}
