/*
 * Opens the singleplex primer dialog for the editor composite passed at construction, whatever tab
 * is selected in it. Exceptions raised while opening are printed and shown in an error box titled
 * with the exception's class name.
 */
package com.calvetro.primers.dialogs.actions;

import com.calvetro.primers.dialogs.SingleplexPrimerDialog;
import com.calvetro.time.TimeMainComposite;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;

public class FindSingleplexPrimersAction extends Action {
    private TimeMainComposite callbackComposite;

    public FindSingleplexPrimersAction(TimeMainComposite callbackComposite) {
        this.callbackComposite = callbackComposite;
    }

    public void run() {
        try {
            // A null selected tab makes getClass throw here, so the failure lands in the error box
            // before any dialog is built.
            System.out.println(
                    "callbackComposite.getSelectedTabControl() : " + callbackComposite.getSelectedTabControl().getClass().getName());
            callbackComposite.getSelectedTabControl();
            SingleplexPrimerDialog basicPrimersDialog = new SingleplexPrimerDialog(callbackComposite);
            basicPrimersDialog.open();
        } catch (Exception exception) {
            exception.printStackTrace();
            MessageDialog.openError(callbackComposite.getShell(), "Error: " + exception.getClass().getCanonicalName(),
                    exception.getMessage());
        }
    }
}
