/*
 * A push action that asks for a description of a new sequence and hands it to the editor's
 * addNewSequence. run() picks the nucleotide or peptide prompt from the editor input's record
 * type; the two variants differ only in their texts. Any exception raised while showing the dialog
 * or adding the sequence is shown in an error dialog with its class, cause, message and stack
 * trace.
 */
package com.calvetro.time.menutoolbar.file;

import com.calvetro.javabiotoolkit.io.FASTAFileHandler.FastaRecordType;
import com.calvetro.seqeditor.editors.TimeEditor;
import com.calvetro.seqeditor.editors.TimeEditorInput;
import com.calvetro.time.TimeMainComposite;

import java.util.Arrays;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;

public class TimeAddNewSequenceAction extends Action {
  
  TimeEditor timeEditor;

  public TimeAddNewSequenceAction(TimeEditor timeEditor) {
    // The label given here is what menus and toolbars show for this action.
    super("Add New sequence...", IAction.AS_PUSH_BUTTON);
    this.timeEditor = timeEditor;
  }

  /** A protein file gets a peptide sequence, any other file a nucleotide one. */
  @Override
  public void run() {
    if (((TimeEditorInput) timeEditor.getEditorInput()).getType() == FastaRecordType.PROTEIN)
      runP();
    else
      runN();
  }

  public void runN() {

    TimeMainComposite callbackComposite = timeEditor.getTimeComposite();

    try {

      InputDialog sequenceDescriptionDialog =
          new InputDialog(callbackComposite.getShell(), "New nucleotide sequence",
              "Enter a name or description for the new sequence:", "New nucleotide sequence",
              new IInputValidator() {
                @Override
                public String isValid(String newText) {

                  // Returning null marks the input valid; empty or whitespace-only text gets an
                  // error message, which keeps the dialog's OK button disabled.
                  if (!newText.trim().isEmpty())

                    return null;

                  else
                    return "Description cannot be empty. Please enter an identifier for your sequence.";
                }
              });

      // Only Window.CANCEL is excluded, so any other return code adds a sequence named with the
      // entered text.
      if (sequenceDescriptionDialog.open() != Window.CANCEL) {
        timeEditor.addNewSequence(sequenceDescriptionDialog.getValue());
      }


    } catch (Exception exception) {
      // The title carries the exception's class name, and the body lists cause, message and the
      // full stack trace.
      MessageDialog.openError(callbackComposite.getShell(),
          "Error creating new sequence: " + exception.getClass().getName(),
          String.format("Cause:%n" + exception.getCause() + "%n%nMessage:%n"
              + exception.getMessage() + "%n%nStack trace:%n"
              + Arrays.deepToString(exception.getStackTrace())));
    }

  }

  /**
   * Same flow as runN, with peptide texts in the dialog and validator.
   */
  public void runP() {
    TimeMainComposite callbackComposite = timeEditor.getTimeComposite();

    try {

      InputDialog sequenceDescriptionDialog =
          new InputDialog(callbackComposite.getShell(), "New peptide sequence",
              "Enter a name or description for the new sequence:", "New peptide sequence",
              new IInputValidator() {
                @Override
                public String isValid(String newText) {

                  // Same rule as the nucleotide prompt: only text with at least one non-whitespace
                  // character is accepted.
                  if (!newText.trim().isEmpty())

                    return null;

                  else
                    return "Description cannot be empty. Please enter a valid name.";
                }
              });

      if (sequenceDescriptionDialog.open() != Window.CANCEL) {
        // The value is the validated description, so it is never empty or only whitespace here.
        timeEditor.addNewSequence(sequenceDescriptionDialog.getValue());
      }


    } catch (Exception exception) {
      MessageDialog.openError(callbackComposite.getShell(),
          "Error creating new sequence: " + exception.getClass().getName(),
          String.format("Cause:%n" + exception.getCause() + "%n%nMessage:%n"
              + exception.getMessage() + "%n%nStack trace:%n"
              + Arrays.deepToString(exception.getStackTrace())));
    }
  }

}
