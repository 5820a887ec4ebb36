/*
 * Extracts sequences for annotated features from the active time editor's input and writes them to
 * a new FASTA input, which is saved and may then be opened in an editor. run picks one of two
 * paths: a whole-reference copy, or per-feature slices that are padded by strand and
 * reverse-complemented on the minus strand. Both paths follow the same order: create the output,
 * add subsequences while ticking the monitor once per item, save through a SubMonitor, then open
 * the editor on the UI thread. run2 and checkDozen report timed progress through nested monitors.
 */
package com.calvetro.time.jobs;

import com.calvetro.annotations.view.dialog.ExtractSequencesDialog;
import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.RNASequence;
import com.calvetro.javabiotoolkit.exceptions.FastaReaderNotParsedException;
import com.calvetro.javabiotoolkit.exceptions.FastaWriterIllegalWrapException;
import com.calvetro.javabiotoolkit.exceptions.FastaWriterMultipleSequenceException;
import com.calvetro.javabiotoolkit.exceptions.InvalidSequenceCharacterException;
import com.calvetro.javabiotoolkit.exceptions.SequenceTooLongException;
import com.calvetro.midlelayer.IAnnotatedFeature;
import com.calvetro.midlelayer.IAnnotatedProvider;
import com.calvetro.midlelayer.ITimeEditor;
import com.calvetro.midlelayer.ITimeEditorInput;
import com.calvetro.midlelayer.ITimeSequence;
import com.calvetro.seqeditor.editors.TimeEditorInput;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Writes the sequences of the selected features to a new FASTA input at extractOptions.saveTo,
 * then, when openInEditor is set, opens that input in an editor. When onlyRefSequences is set, it
 * writes each whole reference sequence the features sit on instead.
 */
public class ExtractSequencesJob extends Job {

	ExtractSequencesDialog.ExtractSequencesOptions extractOptions;
	Collection<IAnnotatedFeature> selections;
	IAnnotatedProvider annotatedProvider;
	/**
	 * The constructor replaces this with the number of selected features, and runExtractFeatures
	 * uses it as the task total, one unit per feature.
	 */
	int totalWork = 100;

	/**
	 * Both run paths cast annotatedProvider to ITimeEditor, so it must be an editor of that type.
	 */
	public ExtractSequencesJob(ExtractSequencesDialog.ExtractSequencesOptions extractOptions, Collection<IAnnotatedFeature> selections,
			IAnnotatedProvider annotatedProvider) {
		super("Extract Sequences");
		this.totalWork = selections.size();
		this.extractOptions = extractOptions;
		this.selections = selections;
		this.annotatedProvider = annotatedProvider;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		if (extractOptions.onlyRefSequences)
			return runExtractRef(monitor);
		return runExtractFeatures(monitor);
	}

	private IStatus runExtractRef(IProgressMonitor monitor) {
		// SeqName holds the reference name that the feature sits on and that input.getSequence
		// looks up.
		String seqNameTag="SeqName";

		ArrayList<IAnnotatedFeature> errorFeatures = new ArrayList<IAnnotatedFeature>();
		// The set checks for duplicates and the list keeps first-seen order, so features on chr2,
		// chr1, chr2 yield chr2 then chr1, each written once.
		HashSet<String> refSeqsSet = new HashSet<>();
		List<String> refSeqsList = new ArrayList<>();

		for (IAnnotatedFeature feature : selections) {
			String seqName = feature.getAttribute(seqNameTag).toString();
			if (!refSeqsSet.contains(seqName)) {
				refSeqsList.add(seqName);
				refSeqsSet.add(seqName);
			}
		}

		// The task total is the number of distinct references, not the number of features.
		monitor.beginTask("Extract References Sequences : " + extractOptions.saveTo, refSeqsList.size());
		ITimeEditor editor = (ITimeEditor) this.annotatedProvider;
		ITimeEditorInput input = (ITimeEditorInput) editor.getEditorInput();
		ITimeEditorInput newOutput = null;
		try {
			newOutput = TimeEditorInput.createNewFastaInput(extractOptions.saveTo);
		} catch (IOException e) {
			e.printStackTrace();
			// If the output cannot be created, the job ends with an ERROR status before any
			// sequence is read.
			return new Status(IStatus.ERROR, "com.calvetro.annotations",
					"Can not create output fasta file : " + extractOptions.saveTo, e);
		}
		// newOutput is assigned twice, so it is not effectively final and the anonymous Runnable
		// below cannot capture it; this copy can.
		ITimeEditorInput finalNewOutput = newOutput;
		for (String seqName : refSeqsList) {

			try {
				ITimeSequence seq = input.getSequence(seqName);

				// A name the input does not hold is skipped without output but still counts one
				// unit of progress.
				if (seq != null) {
					BioSequence bioSeq = seq.getBioSequence();
					// Positions are 1-based inclusive, so subtracting one from the start gives the
					// bounds (0, length), covering the whole reference.
					int fromIndex = 1;
					int toIndex = bioSeq.getLength();

					BioSequence subSeq = bioSeq.getSubsequence(fromIndex - 1, toIndex);
					// The description becomes the record's FASTA header.
					subSeq.setDescription(seqName);
					newOutput.addSequence(subSeq);

				}
			} catch (IOException | InvalidSequenceCharacterException | SequenceTooLongException
					| FastaReaderNotParsedException e1) {
				// A read failure only prints the trace, so this reference is left out and the loop
				// goes on.
				e1.printStackTrace();
			}
			// Cancellation is checked after each item and returns before saving, so the collected
			// sequences are not written.
			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}
			monitor.worked(1);
		}
		// The save has no known size, so its progress is indeterminate.
		SubMonitor subMonitor = SubMonitor.convert(monitor, "Saving", IProgressMonitor.UNKNOWN);
		try {
			finalNewOutput.saveToFile(subMonitor);
		} catch (OperationCanceledException | InvocationTargetException | IllegalArgumentException | IOException
				| FastaWriterIllegalWrapException | FastaReaderNotParsedException | FastaWriterMultipleSequenceException
				| SequenceTooLongException | InvalidSequenceCharacterException | InterruptedException e1) {
			e1.printStackTrace();
			return new Status(IStatus.ERROR, "com.calvetro.annotations",
					"Can not Save output fasta file : " + extractOptions.saveTo, e1);
		}
		monitor.done();
		if (!extractOptions.openInEditor)
			return Status.OK_STATUS;
		// The job runs on a worker thread and editors must be opened on the UI thread, so the open
		// is queued there; the job reports OK before the editor appears, and an open failure is
		// only printed.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			public void run() {
				try {
					WorkspaceUtils.openEditor((IEditorInput) finalNewOutput, ITimeEditor.ID);
				} catch (PartInitException e) {
					e.printStackTrace();
				}
			}
		});
		return Status.OK_STATUS;
	}

	protected IStatus runExtractFeatures(IProgressMonitor monitor) {

		// This collects features whose reference is missing or could not be read; it does not
		// change the returned status.
		ArrayList<IAnnotatedFeature> hasErrors = new ArrayList<IAnnotatedFeature>();
		String seqNameTag="SeqName";
		String strandTag="Strand";
		String startTag="Start";
		String endTag="End";

		monitor.beginTask("Extract Sequences : " + extractOptions.saveTo, totalWork);
		ITimeEditor editor = (ITimeEditor) this.annotatedProvider;
		ITimeEditorInput input = (ITimeEditorInput) editor.getEditorInput();
		ITimeEditorInput newOutput = null;
		try {
			newOutput = TimeEditorInput.createNewFastaInput(extractOptions.saveTo);
		} catch (IOException e) {
			e.printStackTrace();
			return new Status(IStatus.ERROR, "com.calvetro.annotations",
					"Can not create output fasta file : " + extractOptions.saveTo, e);
		}
		ITimeEditorInput finalNewOutput = newOutput;
		HashSet<ITimeSequence> sequenceToclean = new HashSet<ITimeSequence>();
		for (ITimeSequence seq : input.getSequences()) {
			if (!seq.readyInMem()) {
				sequenceToclean.add(seq);
			}
		}
		for (IAnnotatedFeature feature : selections) {

			String seqName = feature.getAttribute(seqNameTag).toString();
			try {
				ITimeSequence seq = input.getSequence(seqName);

				if (seq != null) {
					BioSequence bioSeq = seq.getBioSequence();

					bioSeq.getAnnotationSubsequence(feature.toAnnotation());
					
					// Casting an Object to int unboxes it, so Start and End must be stored as
					// Integer or a ClassCastException is thrown.
					int fromIndex = (int) feature.getAttribute(startTag);
					int toIndex = (int) feature.getAttribute(endTag);

					String strand = feature.getAttribute(strandTag).toString();

					// Only exactly "-" counts as reverse; "+", "." or anything else is treated as
					// forward.
					boolean isReverse = "-".equals(strand);
					int maxLen=bioSeq.getLength();
					
					// Downstream lies past End on the forward strand and before Start on the
					// reverse strand, and upstream is the opposite; each side is clamped to
					// 1..length. For a forward 100..200 on a 220-long reference with down 50 and
					// up 30, the result is 70..220.
					if (extractOptions.addDownstream) {
						if (isReverse) {
							fromIndex -= extractOptions.downStreamLen;
							if (fromIndex<1) fromIndex=1;
						} else {
							toIndex += extractOptions.downStreamLen;
							if (toIndex>maxLen)
								toIndex=maxLen;
						}
					}
					if (extractOptions.addUpstream) {
						if (isReverse) {
							toIndex += extractOptions.upStreamLen;
							if (toIndex>maxLen)
								toIndex=maxLen;
						} else {
							fromIndex -= extractOptions.upStreamLen;
							if (fromIndex<1)
								fromIndex=1;
						}
					}

					// The 1-based inclusive range becomes a 0-based start with the end unchanged.
					BioSequence subSeq = bioSeq.getSubsequence(fromIndex - 1, toIndex);
					// Reversing and then complementing gives the reverse complement, so
					// minus-strand features read in their own direction; a sequence that is
					// neither DNA nor RNA is only reversed.
					if (isReverse) {
						subSeq.reverse(monitor);
						if (subSeq instanceof DNASequence)
							((DNASequence) subSeq).complement(monitor);
						if (subSeq instanceof RNASequence)
							((RNASequence) subSeq).complement(monitor);
					}
					// The name is chosen in this order: name or Name when useName is set, then id,
					// ID or Id when useId is set, and otherwise location text built from the
					// padded bounds, such as chr1_70_220.
					String featureSeqName = null;
					if (extractOptions.useName) {
						Object nameValue = feature.getAttribute("name");
						if (nameValue == null)
							nameValue = feature.getAttribute("Name");
						if (nameValue != null)
							featureSeqName = nameValue.toString();
					}
					if (featureSeqName == null && extractOptions.useId) {
						Object idValue = feature.getAttribute("id");
						if (idValue == null)
							idValue = feature.getAttribute("ID");
						if (idValue == null)
							idValue = feature.getAttribute("Id");
						if (idValue != null)
							featureSeqName = idValue.toString();
					}
					if (featureSeqName == null)
						featureSeqName = seqName + "_" + fromIndex + "_" + toIndex;

					// Each extra entry is followed by "|"; "Location Info" inserts the location
					// text and a missing attribute adds only the bar. For example, g1 with
					// [Location Info, gene] gives "g1 chr1_70_220|gA|".
					if (extractOptions.additionalInfo.size() > 0) {
						featureSeqName += " ";
						for (String addAtt : extractOptions.additionalInfo) {

							if(addAtt.equals("Location Info")) {
								featureSeqName +=seqName + "_" + fromIndex + "_" + toIndex;
							}else {
								Object o = feature.getAttribute(addAtt);
								if (o != null)
									featureSeqName += o;
							}
							featureSeqName += "|";
						}
					}

					subSeq.setDescription(featureSeqName);
					newOutput.addSequence(subSeq);

				} else {
					// Without the reference, nothing is written for this feature.
					hasErrors.add(feature);
				}
			} catch (IOException | InvalidSequenceCharacterException | SequenceTooLongException
					| FastaReaderNotParsedException e1) {
				e1.printStackTrace();
				hasErrors.add(feature);
			}
			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}
			monitor.worked(1);
		}
		// The rest matches runExtractRef: an indeterminate save, an ERROR status on failure, and
		// an editor open queued on the UI thread.
		SubMonitor subMonitor = SubMonitor.convert(monitor, "Saving", IProgressMonitor.UNKNOWN);
		try {
			finalNewOutput.saveToFile(subMonitor);
		} catch (OperationCanceledException | InvocationTargetException | IllegalArgumentException | IOException
				| FastaWriterIllegalWrapException | FastaReaderNotParsedException | FastaWriterMultipleSequenceException
				| SequenceTooLongException | InvalidSequenceCharacterException | InterruptedException e1) {
			e1.printStackTrace();
			return new Status(IStatus.ERROR, "com.calvetro.annotations",
					"Can not Save output fasta file : " + extractOptions.saveTo, e1);
		}
		monitor.done();
		if (!extractOptions.openInEditor)
			return Status.OK_STATUS;
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			public void run() {
				try {
					WorkspaceUtils.openEditor((IEditorInput) finalNewOutput, ITimeEditor.ID);
				} catch (PartInitException e) {
					e.printStackTrace();
				}
			}
		});
		return Status.OK_STATUS;
	}

	protected IStatus run2(IProgressMonitor monitor) {
		try {
			// 50 steps of 100 units fill the 5000-unit total; step 12 hands its 100 units to
			// checkDozen as a child monitor and skips its own sleep and tick. An interrupt ends
			// the loop, and the finally block still closes the monitor.
			SubMonitor subMonitor = SubMonitor.convert(monitor, "Preparing", 5000);
			for (int i = 0; i < 50 && !subMonitor.isCanceled(); i++) {
				if (i == 10) {
					subMonitor.subTask("Doing something");
				} else if (i == 12) {
					checkDozen(subMonitor.newChild(100));
					continue;
				} else if (i == 25) {
					subMonitor.subTask("Doing something else");
				} else if (i == 40) {
					subMonitor.subTask("Nearly there");
				}
				Thread.sleep(100);
				subMonitor.worked(100);
			}
		} catch (InterruptedException e) {
		} finally {
			monitor.done();
		}
		return Status.OK_STATUS;
	}

	/**
	 * The 1000 ticks here are scaled into the 100 parent units that newChild allotted, and done in
	 * the finally block closes the child even after an interrupt.
	 */
	private void checkDozen(IProgressMonitor monitor) {
		try {
			monitor.beginTask("Checking a dozen", 1000);
			for (int i = 0; i < 1000; i++) {
				Thread.sleep(100);
				monitor.worked(1);
			}
		} catch (InterruptedException e) {
		} finally {
			monitor.done();
		}
	}

}
