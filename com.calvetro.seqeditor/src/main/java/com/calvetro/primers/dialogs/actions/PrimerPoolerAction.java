/*
 * Opens the primer pooler dialog bound to the editor composite passed at construction, without
 * checking which tab is selected. Exceptions from building or opening the dialog are printed and
 * reported to the user in an error box naming the exception class.
 */
package com.calvetro.primers.dialogs.actions;

import com.calvetro.primers.dialogs.PrimerPoolerDialog;
import com.calvetro.time.TimeMainComposite;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;

public class PrimerPoolerAction extends Action {

    private TimeMainComposite callbackComposite;

    public PrimerPoolerAction(TimeMainComposite callbackComposite) {
        this.callbackComposite = callbackComposite;
    }

    public void run() {
        try {
            System.out.println(
                    "callbackComposite.getSelectedTabControl() : " + callbackComposite.getSelectedTabControl().getClass().getName());
            callbackComposite.getSelectedTabControl();
            PrimerPoolerDialog basicPrimerPoolerDialog = new PrimerPoolerDialog(callbackComposite);
            basicPrimerPoolerDialog.open();
        } catch (Exception exception) {
            exception.printStackTrace();
            // The composite's shell parents the error box, so it appears over the editor that
            // triggered the action.
            MessageDialog.openError(callbackComposite.getShell(), "Error: " + exception.getClass().getCanonicalName(),
                    exception.getMessage());
        }
    }
}
