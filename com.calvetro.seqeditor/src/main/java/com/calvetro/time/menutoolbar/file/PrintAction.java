/*
 * Prints the selected tab's sequence on the printer chosen in a print dialog, as a single job with
 * as many pages as the layout needs. It sizes margins, line width and lines per page from the
 * printer's DPI, trim and the JFace text font. It then builds a fresh GeneticSequenceView or
 * ProteinSequenceView laid out to that width and draws its lines page by page with one GC. A tab
 * of any other type starts and ends a job with no pages.
 */
package com.calvetro.time.menutoolbar.file;

import com.calvetro.javabiotoolkit.views.GeneticSequenceView;
import com.calvetro.javabiotoolkit.views.ProteinSequenceView;
import com.calvetro.seqeditor.editors.TimeEditor;
import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.tab_composite.GeneticSequenceSashForm;
import com.calvetro.time.tab_composite.ProteinSequenceSashForm;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;

public class PrintAction extends Action {

  TimeEditor timeEditor;

  public PrintAction(TimeEditor timeEditor) {
    this.timeEditor = timeEditor;
  }

  public void run() {

    TimeMainComposite callbackComposite = timeEditor.getTimeComposite();
    
    PrintDialog printDialog = new PrintDialog(callbackComposite.getShell(), SWT.NONE);
    printDialog.setText("Print");

    PrinterData printerData = printDialog.open();

    // A null result means the print dialog was canceled, and no printer or job is created.
    if (printerData != null) {

      Printer printer = new Printer(printerData);
      printer.startJob("PrintJob");
      Rectangle bounds = printer.getBounds();

      Rectangle clientArea = printer.getClientArea();
      Rectangle trim = printer.computeTrim(0, 0, 0, 0);
      Point dpi = printer.getDPI();

      // getDPI gives pixels per inch, so each margin is one inch shifted by the trim offset; at
      // 600 dpi with trim.x = -50, leftMargin is 650.
      int leftMargin = dpi.x - trim.x;
      int topMargin = dpi.y - trim.y;
      // The printable width also leaves half an inch free on the right side.
      int width = clientArea.width - trim.width - leftMargin - dpi.x / 2;

      FontRegistry fr = JFaceResources.getFontRegistry();
      FontData fd = fr.get("org.eclipse.jface.textfont").getFontData()[0];

      Font fixedWidthFont = new Font(printer, fd);
      GC gc = new GC(printer);
      gc.setFont(fixedWidthFont);

      int tempMaxCharsPerLine = width / gc.getFontMetrics().getAverageCharWidth();
      // A tenth plus one is taken off the count that fits, so 80 fitting characters become 80 - 8
      // - 1 = 71 per line.
      int maxCharsPerLine = tempMaxCharsPerLine - (tempMaxCharsPerLine / 10) - 1;

      int lineSpacing = gc.getFontMetrics().getHeight() / 2;

      // A 100-pixel font gives 50 pixels of spacing, so a 6600-pixel page holds 6600 / 150 = 44
      // lines.
      int linesPerPage = bounds.height / (gc.getFontMetrics().getHeight() + lineSpacing);


      if (callbackComposite.getSelectedTabControl() instanceof GeneticSequenceSashForm) {
        GeneticSequenceSashForm gsf =
            (GeneticSequenceSashForm) callbackComposite.getSelectedTabControl();
        GeneticSequenceView gsv = gsf.getView();
        GeneticSequenceView gsvPrint = new GeneticSequenceView(gsf.getSequence(),
            gsf.getGeneticCode(), maxCharsPerLine, new NullProgressMonitor());
        // The print view copies every strand and frame toggle from the on-screen view so the
        // printout shows the same rows, then updateView rebuilds its lines with those settings.
        gsvPrint.setFrameF3Enabled(gsv.isFrameF3Enabled());
        gsvPrint.setFrameF2Enabled(gsv.isFrameF2Enabled());
        gsvPrint.setFrameF1Enabled(gsv.isFrameF1Enabled());
        gsvPrint.setRnaForwardEnabled(gsv.isRnaForwardEnabled());
        gsvPrint.setDnaDirectEnabled(gsv.isDnaForwardEnabled());
        gsvPrint.setDnaComplementEnabled(gsv.isDnaComplementEnabled());
        gsvPrint.setRnaComplementEnabled(gsv.isRnaComplementEnabled());
        gsvPrint.setFrameR1Enabled(gsv.isFrameR1Enabled());
        gsvPrint.setFrameR2Enabled(gsv.isFrameR2Enabled());
        gsvPrint.setFrameR3Enabled(gsv.isFrameR3Enabled());
        gsvPrint.updateView(gsf.getSequence(), gsf.getGeneticCode(), new NullProgressMonitor());
        // With 130 lines and 44 per page this gives 130 / 44 + 1 = 3 pages, the last holding 130 %
        // 44 = 42 lines.
        int pageCount = (gsvPrint.getLineCount() / linesPerPage) + 1;

        for (int i = 0; i < pageCount; i++) {
          int thisPageLines = linesPerPage;
          printer.startPage();
          if (i == pageCount - 1) {
            thisPageLines = gsvPrint.getLineCount() % linesPerPage;
          }
          for (int j = 0; j < thisPageLines; j++) {
            String printText = gsvPrint.getLine((i * linesPerPage) + j);
            // Each line's y is topMargin plus j times the font height plus the spacing, restarting
            // at the top on each page.
            gc.drawString(
                printText,
                leftMargin,
                topMargin + (j * gc.getFontMetrics().getHeight()) + lineSpacing);
          }

          printer.endPage();
        }
      } else if (callbackComposite.getSelectedTabControl() instanceof ProteinSequenceSashForm) {

        ProteinSequenceSashForm psf =
            (ProteinSequenceSashForm) callbackComposite.getSelectedTabControl();
        ProteinSequenceView psvPrint = new ProteinSequenceView(psf.getSequence(), maxCharsPerLine);
        psvPrint.updateAndTextSet();
        int pageCount = (psvPrint.getLineCount() / linesPerPage) + 1;

        for (int i = 0; i < pageCount; i++) {
          int thisPageLines = linesPerPage;
          printer.startPage();

          if (i == pageCount - 1) {
            thisPageLines = psvPrint.getLineCount() % linesPerPage;
          }

          for (int j = 0; j < thisPageLines; j++) {
            String printText = psvPrint.getLine((i * linesPerPage) + j);
            gc.drawString(
                printText,
                leftMargin,
                topMargin + (j * gc.getFontMetrics().getHeight()) + lineSpacing);
          }

          printer.endPage();
        }
      }

      // The GC is disposed before the job ends, and the printer only after endJob.
      gc.dispose();

      printer.endJob();
      printer.dispose();

    }
  }

}
