/*
 * Background job that saves an annotation set's features to a GFF or GTF file. The constructors
 * choose the set (the manager's current one, or one found by name), the target file (the set's
 * source for a plain save, otherwise a new name) and the total work. run then opens a writer and
 * walks the editor's sequences in order. It writes each feature that passes the selection filter
 * and returns progress, cancellation or errors as an IStatus.
 */
package com.calvetro.midlelayer;

import com.calvetro.utils.FilenameUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class SaveAnnotationSetJob extends Job {

	/**
	 * Null means every feature is written; otherwise only members of this set are written.
	 */
	Set<IAnnotatedFeature> selections = null;
	IAnnotationSet annotationSet;
	IAnnotatedProvider annotatedProvider;
	/**
	 * Progress units, one per feature: the model's feature count, or the selection size for an
	 * export.
	 */
	int totalWork = 100;


	/**
	 * Both deprecated forms take the viewer's active provider and that provider's current
	 * annotation set.
	 */
	@Deprecated
	public SaveAnnotationSetJob(IAnnotationViewer annotationView) {
		super("Save Annotation");
		annotatedProvider = annotationView.getActiveAnnotatedProvider();
		annotationSet = annotatedProvider.getAnnotationManager().getAnnotationSet();
		totalWork = annotationSet.getModel().getFeatureCollection().size();
		annotationFileName = annotationSet.getSourceFile();
	}


	@Deprecated
	public SaveAnnotationSetJob(IAnnotationViewer annotationView, String newAnnotationSetFileName) {
		super("Save As Annotation");
		createFile = true;
		annotatedProvider = annotationView.getActiveAnnotatedProvider();
		annotationSet = annotatedProvider.getAnnotationManager().getAnnotationSet();
		totalWork = annotationSet.getModel().getFeatureCollection().size();
		annotationFileName = newAnnotationSetFileName;
	}

	/**
	 * A null defaultAnnotationName selects the manager's current set, while a name looks a set up.
	 */
	public SaveAnnotationSetJob(IAnnotatedProvider annotatedProvider, String defaultAnnotationName) {
		super("Save Annotation");
		this.annotatedProvider = annotatedProvider;
		if (defaultAnnotationName == null)
			annotationSet = annotatedProvider.getAnnotationManager().getAnnotationSet();
		else
			annotationSet = annotatedProvider.getAnnotationManager().getAnnotationSet(defaultAnnotationName);

		totalWork = annotationSet.getModel().getFeatureCollection().size();
		annotationFileName = annotationSet.getSourceFile();
	}

	public SaveAnnotationSetJob(IAnnotatedProvider annotatedProvider, String defaultAnnotationName, String newAnnotationSetFileName) {
		super("Save As Annotation");
		createFile = true;
		this.annotatedProvider = annotatedProvider;
		if (defaultAnnotationName == null) {
			annotationSet = annotatedProvider.getAnnotationManager().getAnnotationSet();
		} else
			annotationSet = annotatedProvider.getAnnotationManager().getAnnotationSet(defaultAnnotationName);
		totalWork = annotationSet.getModel().getFeatureCollection().size();
		annotationFileName = newAnnotationSetFileName;
	}
	
	
	/**
	 * Export writes only the selected features to a new file. selections must not be null, because
	 * its size is read here.
	 */
	public SaveAnnotationSetJob(IAnnotatedProvider annotatedProvider, String defaultAnnotationName, Set<IAnnotatedFeature> selections,String newAnnotationSetFileName) {
		super("Export Annotations");
		createFile = true;
		this.selections=selections;
		this.annotatedProvider = annotatedProvider;
		if (defaultAnnotationName == null) {
			annotationSet = annotatedProvider.getAnnotationManager().getAnnotationSet();
		} else
			annotationSet = annotatedProvider.getAnnotationManager().getAnnotationSet(defaultAnnotationName);
		totalWork = selections.size();
		annotationFileName = newAnnotationSetFileName;
	}

	String annotationFileName = null;
	/**
	 * True when saving to a new name; it makes the job create the file and pick the format by
	 * extension.
	 */
	boolean createFile = false;

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		return runSaveAction(monitor, annotationFileName);
	}

	protected IStatus runSaveAction(IProgressMonitor monitor, String newAnnotationSetFileName) {
		List<IAnnotatedFeature> list = new ArrayList<>();
		monitor.beginTask("Save to : " + newAnnotationSetFileName, totalWork);
		// The provider must also be an ITimeEditor whose input is an ITimeEditorInput, or these
		// casts throw ClassCastException.
		ITimeEditor timeEditor = ((ITimeEditor) annotatedProvider);
		ITimeEditorInput input = (ITimeEditorInput) timeEditor.getEditorInput();

		File outputFile = new File(newAnnotationSetFileName);
		if (createFile) {
			try {
				// createNewFile returns false without error when the file already exists, so
				// saving over an existing file carries on.
				outputFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return new Status(Status.ERROR, "com.calvetro.midlelayer", "Can not create new file  : " + newAnnotationSetFileName);
			}
		}
		// Only a plain save can fail here, when the set's source file no longer exists.
		if (!outputFile.exists()) {
			return new Status(Status.ERROR, "com.calvetro.midlelayer", "Can not locate input file  : " + newAnnotationSetFileName);
		}

		ModelWriter writer=null;
		// A new file gets its format from the extension, with gff or gff3 giving GFF and anything
		// else GTF. A plain save picks the format from the model type instead.
		if(createFile) {
			if(isGFF(newAnnotationSetFileName)) {
				writer = new GFFModelWriter(outputFile,annotationSet.getModel());
			}else {
				writer = new GTFModelWriter(outputFile,annotationSet.getModel());
			}		
		}else {
			if (annotationSet.getModel() instanceof IGFF3Model) {
				writer = new GFFModelWriter(outputFile, annotationSet.getModel());
			} else {
				writer = new GTFModelWriter(outputFile, annotationSet.getModel());
			}
		}


		try {
			writer.open();
		} catch (IOException e) {
			e.printStackTrace();
			return new Status(Status.ERROR, "com.calvetro.midlelayer", "Can not open file  : " + newAnnotationSetFileName, e);
		}

		// progress is reported once every reportIn written features
		int reportIn = 100;
		int countToReportIn = 100;
		try {
			// Features are written only for an ISequenceFeaturesModel; any other model gets a
			// writer that is opened and closed with nothing written.
			if (annotationSet.getModel() instanceof ISequenceFeaturesModel) {
				// Walking the editor's sequences fixes the output order and leaves out features of
				// sequences the input does not list.
				for (ITimeSequence seq : input.getSequences()) {
					list = ((ISequenceFeaturesModel) annotationSet.getModel()).getFeatureCollection(seq.getSequenceName());
					if (list != null) {
						String seqName = seq.getSequenceName();
						monitor.subTask("Writing feature for : " + seqName);
						for (IAnnotatedFeature f : list) {
							if (toWrite(f)) {
								writer.write(f);
								// Cancellation is checked only after a written feature, and the
								// partial output is handed to the writer's cancel.
								if (monitor.isCanceled()) {
									writer.cancel();
									return Status.CANCEL_STATUS;
								}
								// Example: 250 written features report 100 units twice, and the
								// last 50 are never reported before done.
								if (--countToReportIn == 0) {
									monitor.worked(reportIn);
									countToReportIn = reportIn;
								}
							}
						}
					}
				}
			}
			// A failure while closing is also reported as a save error.
			writer.close();
		} catch (IOException e) {
			
			e.printStackTrace();
			return new Status(Status.ERROR, "com.calvetro.midlelayer", "Can not save file  : " + newAnnotationSetFileName, e);
		}

		monitor.done();
		return Status.OK_STATUS;
	}



	/**
	 * Membership relies on the features' equals and hashCode.
	 */
	private boolean toWrite(IAnnotatedFeature f) {
		if (selections != null) {
			if(selections.contains(f))
				return true;
			else 
				return false;
		}
		return true;
	}
	
	
	
	/**
	 * The extension check ignores case, so a.GFF3 counts as GFF and a.gtf does not.
	 */
	public boolean isGFF(String selectedFile) {

		if (FilenameUtils.getExtension(selectedFile).equalsIgnoreCase("gff")
				|| FilenameUtils.getExtension(selectedFile).equalsIgnoreCase("gff3"))
			return true;
		else
			return false;
	}
}
