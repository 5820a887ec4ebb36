/*
 * Saves the sequence of the selected editor tab as FASTA, through a save dialog whose filter
 * depends on whether the tab holds a nucleic acid or a protein sequence. For a new path it creates
 * the file and appends the sequence wrapped at 72. For an existing path a confirmation dialog
 * picks overwrite, append or replace, each backed by a FASTAReader on the file and a FASTAWriter
 * built from it. Every write runs inside a cancelable ProgressMonitorDialog on a worker thread.
 * Those runnables rethrow checked errors as InvocationTargetException, and run() catches them and
 * shows an error dialog; they read the sequence from a field.
 */
package com.calvetro.time.menutoolbar.file;

import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.exceptions.FastaReaderNotParsedException;
import com.calvetro.javabiotoolkit.exceptions.FastaWriterIllegalWrapException;
import com.calvetro.javabiotoolkit.exceptions.FastaWriterMultipleSequenceException;
import com.calvetro.javabiotoolkit.exceptions.InvalidSequenceCharacterException;
import com.calvetro.javabiotoolkit.exceptions.SequenceTooLongException;
import com.calvetro.javabiotoolkit.io.FASTAReader;
import com.calvetro.javabiotoolkit.io.FASTAWriter;
import com.calvetro.javabiotoolkit.text.LineSeparatorFormat;
import com.calvetro.midlelayer.ConvenienceDialogs;
import com.calvetro.seqeditor.editors.TimeEditor;
import com.calvetro.time.ITimeTab;
import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.tab_composite.GeneticSequenceSashForm;
import com.calvetro.time.tab_composite.ProteinSequenceSashForm;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.FileDialog;

public class FileSaveAsAction extends Action {

  TimeEditor timeEditor;
  /**
   * Set by run() from the selected tab before any runnable is created; each runnable reads it only
   * when the progress dialog executes it.
   */
  private BioSequence bs;

  public FileSaveAsAction(TimeEditor timeEditor) {

    this.timeEditor = timeEditor;
  }

  public void run() {

    TimeMainComposite callbackComposite = timeEditor.getTimeComposite();

    // instanceof is false for a null control, so with no tab selected the action does nothing at
    // all.
    if (callbackComposite.getSelectedTabControl() instanceof ITimeTab) {
      ITimeTab selectedTabComposite = callbackComposite.getSelectedTabControl();

      // Getting the sequence to be saved
      FileDialog saveAsFileDialog = null;
      
      // The tab's class picks both the sequence and the dialog flavour, and the dialog is seeded
      // with the tab's current file and description.
      if (selectedTabComposite instanceof GeneticSequenceSashForm) {
        bs = ((GeneticSequenceSashForm) selectedTabComposite).getSequence();
        saveAsFileDialog = ConvenienceDialogs.saveAsNucleicAcidFasta(
            callbackComposite.getShell(), selectedTabComposite.getFile(),
            selectedTabComposite.getDescription());
        
      } else if (selectedTabComposite instanceof ProteinSequenceSashForm) {
        bs = ((ProteinSequenceSashForm) selectedTabComposite).getSequence();
        saveAsFileDialog = ConvenienceDialogs.saveAsAminoAcidFasta(callbackComposite.getShell(),
            selectedTabComposite.getFile(), selectedTabComposite.getDescription());
      }

      String fileName = saveAsFileDialog.open();

      // A null name means the save dialog was dismissed, and nothing is written or changed.
      if (fileName != null) {
        File filePath = new File(fileName);
        if (filePath.exists()) {
          try {

            // Built before the confirm dialog, so an error raised while opening the existing file
            // reaches the handlers at the end of this try before the user is asked anything.
            final FASTAReader far = new FASTAReader(filePath, Charset.defaultCharset(),
                LineSeparatorFormat.SYSTEM_DEFAULT, true);

            // The writer is built from the reader above, and all three branches of the switch
            // share this one pair.
            final FASTAWriter faw = new FASTAWriter(far);
            int confirmButtonIndex = ConvenienceDialogs
                .confirmDialogFastaFileExists(callbackComposite.getShell(),
                    selectedTabComposite.getDescription(), fileName)
                .open();
            // Button 1 overwrites, 2 appends and 3 replaces; any other index matches no case and
            // writes nothing.
            switch (confirmButtonIndex) {
              case 1:
                // Overwrite: recreate the file and write the sequence into it
                selectedTabComposite.setFile(filePath);

                // Writing starts only if both the delete and the recreate return true; if either
                // fails the branch ends with no write and no message, though the tab already holds
                // the new path.
                if (filePath.delete() && filePath.createNewFile()) {
                  ProgressMonitorDialog progressMonitor =
                      new ProgressMonitorDialog(callbackComposite.getShell());
                  IRunnableWithProgress runnable = new IRunnableWithProgress() {

                    public void run(IProgressMonitor progressMonitor)
                        throws InvocationTargetException {
                      try {
                        // The total counts the characters once and again scaled by the charset's
                        // average bytes per character; a 10-character description, 90 residues and
                        // 1.0 bytes per char give 100 + 100 = 200 units.
                        progressMonitor.beginTask("Saving file...",
                            bs.getDescription().length() + bs.getLength()
                                + (int) ((bs.getDescription().length() + bs.getLength())
                                    * far.charset().newEncoder().averageBytesPerChar()));
                        // The recreated, empty file is parsed before the sequence is appended to
                        // it.
                        far.parse(true);
                        faw.append(bs, true, progressMonitor);
                        progressMonitor.done();
                      } catch (FastaWriterIllegalWrapException exception) {
                        throw new InvocationTargetException(exception);

                      } catch (FileNotFoundException exception) {
                        throw new InvocationTargetException(exception);
                      } catch (IOException exception) {
                        throw new InvocationTargetException(exception);
                      } catch (SequenceTooLongException exception) {
                        throw new InvocationTargetException(exception);
                      } catch (InvalidSequenceCharacterException exception) {
                        throw new InvocationTargetException(exception);
                      }
                    }
                  };
                  // fork and cancelable are both true: the runnable runs off the UI thread, its
                  // wrapped exceptions come back as InvocationTargetException and a cancel as
                  // InterruptedException, both caught at the end of the outer try.
                  progressMonitor.run(true, true, runnable);
                  callbackComposite.setStatusMessage("Sequence saved to " + far.filePath());
                }
                break;
              case 2:
                // Append to the existing file
                selectedTabComposite.setFile(filePath);
                // As in the other branches, the tab was pointed at the chosen path before writing,
                // and it keeps that path even if this write fails or is canceled.
                ProgressMonitorDialog progressMonitor =
                    new ProgressMonitorDialog(callbackComposite.getShell());
                IRunnableWithProgress runnable = new IRunnableWithProgress() {

                  public void run(IProgressMonitor progressMonitor)
                      throws InvocationTargetException {
                    try {
                      // Here progress counts only the description and sequence characters, since
                      // the file is not parsed before the append.
                      progressMonitor.beginTask("Saving file...",
                          bs.getDescription().length() + bs.getLength());
                      faw.append(bs, true, progressMonitor);
                      progressMonitor.done();
                    } catch (FastaWriterIllegalWrapException exception) {
                      throw new InvocationTargetException(exception);

                    } catch (FileNotFoundException exception) {
                      throw new InvocationTargetException(exception);
                    } catch (IOException exception) {
                      throw new InvocationTargetException(exception);
                    } catch (SequenceTooLongException exception) {
                      throw new InvocationTargetException(exception);
                    } catch (InvalidSequenceCharacterException exception) {
                      throw new InvocationTargetException(exception);
                    }
                  }
                };
                progressMonitor.run(true, true, runnable);
                // Reached only when the runnable finished; a failure or cancel throws out of run()
                // and skips this status update.
                callbackComposite.setStatusMessage("Sequence saved to " + far.filePath());
                break;
              case 3:
                // Replace selected
                selectedTabComposite.setFile(filePath);
                final ProgressMonitorDialog progressMonitorReplace =
                    new ProgressMonitorDialog(callbackComposite.getShell());
                IRunnableWithProgress runnableReplace = new IRunnableWithProgress() {

                  public void run(IProgressMonitor progressMonitor)
                      throws InvocationTargetException {
                    try {
                      // Four units per unit of far.filePath().length() cover the parse, plus the
                      // characters written; a length of 500, a 10-character description and 90
                      // residues give 2000 + 100 = 2100.
                      progressMonitor.beginTask("Saving file...", (int) far.filePath().length() * 4
                          + bs.getDescription().length() + bs.getLength());

                      // The parse runs before replace; the two extra exceptions caught below occur
                      // only in this branch and are rethrown wrapped like the rest.
                      far.parse(false, progressMonitor);
                      faw.replace(bs, progressMonitor);
                      progressMonitor.done();

                    } catch (FastaWriterIllegalWrapException exception) {
                      throw new InvocationTargetException(exception);

                    } catch (FileNotFoundException exception) {
                      throw new InvocationTargetException(exception);
                    } catch (IOException exception) {
                      throw new InvocationTargetException(exception);
                    } catch (FastaReaderNotParsedException exception) {
                      throw new InvocationTargetException(exception);
                    } catch (FastaWriterMultipleSequenceException exception) {

                      throw new InvocationTargetException(exception);
                    } catch (SequenceTooLongException exception) {
                      throw new InvocationTargetException(exception);
                    } catch (InvalidSequenceCharacterException exception) {
                      throw new InvocationTargetException(exception);
                    }
                  }
                };
                progressMonitorReplace.run(true, true, runnableReplace);
                callbackComposite.setStatusMessage("Sequence saved to " + far.filePath());
                break;
            }

          } catch (FileNotFoundException exception) {
            MessageDialog.openError(callbackComposite.getShell(), "Error: File not found",
                "The specified file could not be found. "
                    + "Make sure the file was not removed while TIME was reading it.\n"
                    + exception.getMessage());
          } catch (IOException exception) {

            MessageDialog
                .openError(callbackComposite.getShell(),
                    "Error: Input/Output", "There was an input/output error while reading the file. "
                        + "Make sure that no other program is writing to the file while TIME opens it.\n"
                        + exception.getMessage());

          } catch (FastaReaderNotParsedException exception) {
            MessageDialog.openError(callbackComposite.getShell(), "Error: Reading FASTA file",
                "The FASTA file has not been parsed.\n" + exception.getMessage());
          } catch (InterruptedException exception) {
          } catch (InvocationTargetException exception) {
            // A cancel in any existing-file branch lands in the empty InterruptedException handler
            // above with no message, so only wrapped write failures reach this dialog, titled with
            // their cause.
            MessageDialog.openError(callbackComposite.getShell(),
                "Error: " + exception.getCause(), exception.getMessage() + "\n"
                    + exception.getCause().getStackTrace());
          }

        } else {
          try {
            // createNewFile returns false if the path appeared after the exists check, in which
            // case nothing is written and no message is shown.
            if (filePath.createNewFile()) {
              selectedTabComposite.setFile(filePath);

              // Unlike the overwrite branch, the new file is not parsed before the append.
              FASTAReader newFastaReader = new FASTAReader(filePath);
              ProgressMonitorDialog progressMonitor =
                  new ProgressMonitorDialog(callbackComposite.getShell());
              IRunnableWithProgress runnable = new IRunnableWithProgress() {
                public void run(IProgressMonitor progressMonitor)
                    throws InvocationTargetException {
                  try {
                    progressMonitor.beginTask("Saving to new file...",
                        bs.getDescription().length() + bs.getLength());
                    FASTAWriter faw = new FASTAWriter(newFastaReader);
                    // Only this path passes an explicit wrap width, 72, to append.
                    faw.append(bs, 72, true, progressMonitor);
                    progressMonitor.done();
                  } catch (IOException exception) {
                    throw new InvocationTargetException(exception);
                  } catch (SequenceTooLongException exception) {
                    throw new InvocationTargetException(exception);
                  } catch (InvalidSequenceCharacterException exception) {
                    throw new InvocationTargetException(exception);
                  }
                }
              };
              progressMonitor.run(true, true, runnable);
              callbackComposite.setStatusMessage("Sequence saved to " + filePath);
            }
          } catch (IOException exception) {
            // Every failure on this path deletes the newly created file, so a failed or canceled
            // save leaves no empty file behind, though the tab keeps the path set above.
            filePath.delete();
            MessageDialog.openError(callbackComposite.getShell(), "Error: Write error",
                "Unable to create file.");
          } catch (InvocationTargetException exception) {
            filePath.delete();
            MessageDialog.openError(callbackComposite.getShell(),
                "Error: " + exception.getCause(), exception.getMessage() + "\n"
                    + exception.getCause().getStackTrace());
          } catch (InterruptedException exception) {
            filePath.delete();
            MessageDialog.openError(callbackComposite.getShell(), "Error: Interrupted operation",
                "The saving operation was canceled by the user");
          }
        }
      }

    }
  }
}
