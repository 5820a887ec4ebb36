/*
 * Opens the multiplex primer dialog for the editor composite passed at construction, depending on
 * which kind of tab is selected in it. Exceptions raised while finding the tab or opening the
 * dialog are printed and reported in an error box whose title carries the exception's class name.
 */
package com.calvetro.primers.dialogs.actions;

import com.calvetro.primers.dialogs.MultiplexPrimerDialog;
import com.calvetro.time.ITimeTab;
import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.tab_composite.FastaFileFastaReaderTabComposite;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;

public class FindMultiplexPrimersAction extends Action {
    private TimeMainComposite callbackComposite;

    public FindMultiplexPrimersAction(TimeMainComposite callbackComposite) {
        this.callbackComposite = callbackComposite;
    }

    public void run() {
        try {
            System.out.println(
                    "callbackComposite.getSelectedTabControl() : " + callbackComposite.getSelectedTabControl().getClass().getName());
            ITimeTab timeTab = callbackComposite.getSelectedTabControl();
            // Only a FASTA reader tab opens the dialog; any other selected tab leaves run doing
            // nothing, with no message shown.
            if (timeTab instanceof FastaFileFastaReaderTabComposite) {
                MultiplexPrimerDialog basicPrimersDialog = new MultiplexPrimerDialog(callbackComposite);
                basicPrimersDialog.open();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            MessageDialog.openError(callbackComposite.getShell(), "Error: " + exception.getClass().getCanonicalName(),
                    exception.getMessage());
        }
    }
}
