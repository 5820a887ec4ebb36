/*
 * Lets the user pick an annotation file through a dialog, then loads it on a forked, cancellable
 * progress dialog using an Augustus, GFF3 or GTF parser chosen from the dialog's flags. The result
 * is wrapped in an AnnotationSet, added to the editor on the UI thread, and the annotation viewer
 * is shown. The fields selectedFile, isGFF and isAugustus are written by run() and read later by
 * the loader in openFile. Calling openFile directly therefore uses whatever flags the last dialog
 * left, or GTF when no dialog has run yet.
 */
package com.calvetro.annotations.view.dialog;

import com.calvetro.annotations.AnnotationSet;
import com.calvetro.annotations.model.SequenceFeaturesModel;
import com.calvetro.annotations.parser.AnnotationAugustusParser;
import com.calvetro.annotations.parser.AnnotationGFF3Parser;
import com.calvetro.annotations.parser.AnnotationGTFParser;
import com.calvetro.annotations.view.actions.AnnotationViewerShowAction;
import com.calvetro.csvUtils.GFFUtils;
import com.calvetro.midlelayer.AnnotationFileOpenDialog;
import com.calvetro.midlelayer.Feature;
import com.calvetro.midlelayer.FeaturesModel;
import com.calvetro.midlelayer.IAnnotationParser;
import com.calvetro.midlelayer.ITimeEditor;
import com.calvetro.midlelayer.ITimeEditorInput;
import com.calvetro.midlelayer.ITimeMainComposite;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.time.Duration;
import java.time.Instant;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;

public class AnnotationFileOpenAction extends Action {

	/**
	 * Editor that supplies the shell and display for the dialogs and that receives the loaded
	 * annotation set.
	 */
	ITimeEditor timeEditor;
	/**
	 * When non-null, the dialog opens with this path preset. It is overwritten by the dialog's
	 * choice, so a later run() presets the previously chosen file.
	 */
	String selectedFile = null;

	/**
	 * isAugustus wins over isGFF when both are set; when both are false the GTF parser is used.
	 */
	boolean isGFF = false;
	boolean isAugustus = false;

	public AnnotationFileOpenAction(ITimeEditor timeEditor) {
		super("Open Annotations file...", IAction.AS_PUSH_BUTTON);
		this.timeEditor = timeEditor;
	}

	public AnnotationFileOpenAction(ITimeEditor timeEditor, String selectedFile) {
		super("Open Annotations file...", IAction.AS_PUSH_BUTTON);
		this.timeEditor = timeEditor;
		this.selectedFile = selectedFile;
	}

	@Override
	public void run() {

		AnnotationFileOpenDialog fileOpenDialog = null;
		ITimeMainComposite callbackComposite = null;

		// Both branches differ only in the preset path handed to the dialog. Cancelling returns
		// early and leaves the fields from the last accepted dialog untouched.
		if (selectedFile == null) {
			callbackComposite = timeEditor.getTimeComposite();
			fileOpenDialog = new AnnotationFileOpenDialog(callbackComposite.getShell(), null);
			if (fileOpenDialog.open() != Window.OK)
				return;
			selectedFile = fileOpenDialog.getSelectedFile();
			isGFF = fileOpenDialog.isGFF();
			isAugustus = fileOpenDialog.isAugustusModel();
			fileOpenDialog.close();
		} else {
			callbackComposite = timeEditor.getTimeComposite();
			fileOpenDialog = new AnnotationFileOpenDialog(callbackComposite.getShell(), selectedFile);
			if (fileOpenDialog.open() != Window.OK)
				return;
			selectedFile = fileOpenDialog.getSelectedFile();
			isGFF = fileOpenDialog.isGFF();
			isAugustus = fileOpenDialog.isAugustusModel();
			fileOpenDialog.close();
		}
		// The dialog may return no path even after OK; in that case nothing is loaded.
		if (selectedFile != null) {
			openFile(new File(selectedFile));
		}

	}

	@Deprecated
	private void run(File filePath) {
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				try {
					// An indeterminate bar until the record count is known.
					monitor.beginTask("Loading Features ", IProgressMonitor.UNKNOWN);
					// Parses the file into rows of string columns, which are then turned into
					// features using the file's headers.
					GFFUtils gffUtils = (GFFUtils) GFFUtils.createNewUtils(filePath, false, true);
					gffUtils.parse();
					List<List<String>> model = gffUtils.getModel(false, false);
					// Restarts the task as determinate with one unit per row. For example, 500
					// rows give 500 calls to worked(1).
					monitor.beginTask("Building Features Model", model.size());
					FeaturesModel featureModel = new FeaturesModel(filePath.getName());
					for (List<String> record : model) {
						Feature feature = FeaturesModel.createFeature(record, gffUtils.getHeaders());
						featureModel.addFeature(feature);
						monitor.worked(1);
					}
				} catch (Exception e) {
					// Failures are only printed, and done() in finally always closes the task.
					e.printStackTrace();
				} finally {
					monitor.done();
				}

			}
		};
		ITimeMainComposite callbackComposite = timeEditor.getTimeComposite();
		ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(callbackComposite.getShell());
		try {
			progressMonitorDialog.run(true, true, runnable);
		} catch (InvocationTargetException | InterruptedException e) {
			e.printStackTrace();
		}

	}

	public void openFile(File filePath) {
		IRunnableWithProgress runnable = new IRunnableWithProgress() {

			// Kept as fields of the runnable so the finally block can still read them after an
			// exception. Any stage that was not reached stays null, and its memory counter stays
			// 0.
			private Instant startread;
			private Instant start;
			private Instant endread;
			private Instant startannotation;
			private Instant endannotation;
			private Instant enddisplay;
			private Instant startdisplay;
			private Instant end;
			private long startmemory;
			private long endmemory;
			private long membeforeread;
			private long membeforeanno;

			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				try {
					System.out.println("HE ENTRADO EN LA EJECUCION");
					
					start = Instant.now();
					// Used heap in bytes (total minus free), sampled again after each stage for
					// the printed report.
					startmemory = (((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())));
					
					SequenceFeaturesModel currentModel = null;
					if (isAugustus) {
						IAnnotationParser parser = new AnnotationAugustusParser(
								(ITimeEditorInput) timeEditor.getEditorInput());
						startread = Instant.now();
						currentModel = (SequenceFeaturesModel) parser.read(filePath.getPath(), monitor);
						endread = Instant.now();
					} else {
						IAnnotationParser parser;
						if (isGFF) {
							parser = new AnnotationGFF3Parser((ITimeEditorInput) timeEditor.getEditorInput());
						} else {
							parser = new AnnotationGTFParser((ITimeEditorInput) timeEditor.getEditorInput());
						}

						startread = Instant.now();
						currentModel = (SequenceFeaturesModel) parser.read(filePath.getPath(), monitor);
						endread = Instant.now();
					}
					// Sampled after parsing has finished and before the set is built.
					membeforeread = (((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())));
					startannotation = Instant.now();
					AnnotationSet annotationSet = new AnnotationSet();
					annotationSet.setSourceFile(filePath.getPath());
					annotationSet.setAnnotationSetName(filePath.getName());
					annotationSet.setFeatureModel(currentModel);
					endannotation = Instant.now();
					membeforeanno = (((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())));
					startdisplay = Instant.now();
					ITimeMainComposite callbackComposite = timeEditor.getTimeComposite();

					// The runnable runs off the UI thread because the dialog forks it, so editor
					// updates are passed to the display thread. syncExec blocks until they finish,
					// so enddisplay includes that work.
					callbackComposite.getDisplay().syncExec(new Runnable() {
						public void run() {
							timeEditor.addAnnotationSet(annotationSet);
							timeEditor.getAnnotationManager().setAnnotationSource(annotationSet.getAnnotationSetName());
						}
					});
					enddisplay = Instant.now();
					
					end = Instant.now();
					endmemory = (((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())));

				} catch (OperationCanceledException e) {
					e.printStackTrace();
					throw new InterruptedException();
				} catch (Exception e) {
					e.printStackTrace();
					// Wrapping the exception lets the caller show its message in the error dialog.
					throw new InvocationTargetException(e);
				} finally {
					
					// timings are only complete when the load ran to the end
					if (end != null) {
						System.out.println("Total time: "+Duration.between(start, end).toString());
						System.out.println("Read time: "+Duration.between(startread, endread).toString());
						System.out.println("Annotation time: "+Duration.between(startannotation, endannotation).toString());
						System.out.println("Display time: "+Duration.between(startdisplay, enddisplay).toString());
					}
					
					// Printed even after a failure; stages not reached show 0.
					System.out.println("Start memory: "+startmemory);
					System.out.println("Memory before read: "+membeforeread);
					System.out.println("Memory before Annotation: "+membeforeanno);
					System.out.println("End memory: "+endmemory);

					monitor.done();
				}
			}

		};

		ITimeMainComposite callbackComposite = timeEditor.getTimeComposite();
		ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(callbackComposite.getShell());
		try {
			// Forked and cancelable. The viewer is shown only when the load neither failed nor was
			// cancelled, since either exception skips the next lines; a failure is reported.
			progressMonitorDialog.run(true, true, runnable);
			AnnotationViewerShowAction showAction = new AnnotationViewerShowAction(true);
			showAction.run();

		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (java.lang.reflect.InvocationTargetException e) {
			e.printStackTrace();
			// The message comes from the wrapped exception; if that message is null, string
			// concatenation prints "null".
			MessageDialog.openError(callbackComposite.getShell(), "Open Annotations file",
					"Could not load " + filePath.getName() + ":\n" + e.getTargetException().getMessage());
		}

	}

}
