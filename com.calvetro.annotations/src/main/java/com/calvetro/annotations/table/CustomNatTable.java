/*
 * Intercepts table commands so that copied data is cleaned up and some commands can run off the UI
 * thread. In doCommand, copy-to-clipboard commands run normally, and then the clipboard text is
 * read back and passed through processCopyContent. All other commands go straight to NatTable. A
 * branch guarded by doParallel snapshots the table into staticImage, defers layout and runs the
 * command through CommandRunner on the scheduler inside a workbench Job. While that branch runs,
 * paintControl draws the snapshot with a cycling frame from imgList, and the job's end clears
 * staticImage and lifts deferral on the display thread.
 */
package com.calvetro.annotations.table;

import com.calvetro.annotations.Activator;
import com.calvetro.commons.SharedImages;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.command.ILayerCommand;
import org.eclipse.nebula.widgets.nattable.copy.command.CopyDataToClipboardCommand;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.groupBy.command.GroupByColumnIndexCommand;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.groupBy.command.UngroupByColumnIndexCommand;
import org.eclipse.nebula.widgets.nattable.layer.CompositeLayer;
import org.eclipse.nebula.widgets.nattable.sort.command.SortColumnCommand;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;

/**
 * NatTable that post-processes copied clipboard content and can show a progress
 * animation while long-running commands are executed.
 */
public class CustomNatTable extends NatTable {

    /**
     * Descriptors for the same eight frame icons that imgList turns into images, loaded once per
     * class through Activator.
     */
    static ImageDescriptor[] imgDescList = new ImageDescriptor[] {
            Activator.getImageDescriptor("icons/1@2x.png"), Activator.getImageDescriptor("icons/2@2x.png"),
            Activator.getImageDescriptor("icons/3@2x.png"), Activator.getImageDescriptor("icons/4@2x.png"),
            Activator.getImageDescriptor("icons/5@2x.png"), Activator.getImageDescriptor("icons/6@2x.png"),
            Activator.getImageDescriptor("icons/7@2x.png"), Activator.getImageDescriptor("icons/8@2x.png") };
    /**
     * Frame images created once at class load and shared by every table instance; paintControl
     * steps through them with frameIndex modulo imgList.length, so the cycle length follows the
     * array size.
     */
    static Image[] imgList = new Image[] { Activator.getImageDescriptor("icons/1@2x.png").createImage(),
            Activator.getImageDescriptor("icons/2@2x.png").createImage(),
            Activator.getImageDescriptor("icons/3@2x.png").createImage(),
            Activator.getImageDescriptor("icons/4@2x.png").createImage(),
            Activator.getImageDescriptor("icons/5@2x.png").createImage(),
            Activator.getImageDescriptor("icons/6@2x.png").createImage(),
            Activator.getImageDescriptor("icons/7@2x.png").createImage(),
            Activator.getImageDescriptor("icons/8@2x.png").createImage() };
    /**
     * A single worker thread per table, so commands submitted by jobs run one at a time and never
     * on the display thread.
     */
    ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    public CustomNatTable(Composite tableParent, CompositeLayer compositeGridLayer, boolean autoconfigure) {
        super(tableParent, compositeGridLayer, autoconfigure);
    }

    /**
     * Carries one command into the scheduler thread; command must be assigned before the runnable
     * is submitted, and res holds the value NatTable returned for it.
     */
    class CommandRunner implements Runnable {

        ILayerCommand command;
        boolean res;

        @Override
        public void run() {
            Thread.currentThread();
            System.out.println("sub sleep");
            try {
                // CustomNatTable.super skips this class's doCommand override, so running the
                // command here does not start another job.
                res = CustomNatTable.super.doCommand(command);
            } catch (SWTException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.out.println("sub UP");
        }
    }

    /**
     * Frozen picture of the table taken before a background command; together with deferred layout
     * it switches paintControl to the animation path, and the job sets it back to null.
     */
    Image staticImage = null;
    /**
     * Index of the next frame in imgList, advanced once per paint while the animation path is
     * active.
     */
    int frameIndex = 0;

    @Override
    public void paintControl(PaintEvent event) {
        // The animation path needs both a deferred layout and a snapshot; if either is missing the
        // table paints normally.
        if (getLayoutDeferred() && (staticImage != null)) {
            Rectangle clientArea = getClientArea();
            event.gc.drawImage(staticImage, 0, 0);
            // The frame's top-left corner sits at the centre of the client area, so for an 800x600
            // area it is drawn at (400, 300).
            event.gc.drawImage(imgList[frameIndex], clientArea.width / 2, clientArea.height / 2);
            // With eight frames the index runs 0 to 7, and after 7 the modulo wraps it back to 0.
            frameIndex = (frameIndex + 1) % imgList.length;
        } else {
            // Painting from another thread is passed to syncExec, which blocks the caller until
            // the display thread has painted.
            if (getDisplay().getThread().equals(Thread.currentThread())) {
                super.paintControl(event);
            } else {
                getDisplay().syncExec(() -> {
                    System.out.println("painting" + Thread.currentThread());
                    super.paintControl(event);
                });
            }
        }
    }

    @Override
    public boolean doCommand(ILayerCommand command) {
        // The table instance is the job family key; the icon registration and the job's belongsTo
        // both use it, and belongsTo matches it by identity.
        Object jobFamily = this;
        try {

            IProgressService service = PlatformUI.getWorkbench().getProgressService();

            ImageDescriptor newImage = SharedImages.ARROWLEFT_DESC;
            service.registerIconForFamily(newImage, jobFamily);
            service.registerIconForFamily(newImage, jobFamily);
        } catch (Exception e1) {
        }
        System.out.println("doCommand " + command + " " + Thread.currentThread() + " " + System.currentTimeMillis());
        boolean doParallel = command instanceof SortColumnCommand
                || command instanceof GroupByColumnIndexCommand
                || command instanceof UngroupByColumnIndexCommand;
        doParallel = false;
        // The background path also requires the display thread, because it creates a GC and an
        // Image from this widget.
        if (doParallel && getDisplay().getThread().equals(Thread.currentThread())) {
            // The snapshot is taken only when none exists, so a second command before the job
            // clears it reuses the first picture.
            if (staticImage == null) {
                Point tableSize = getSize();
                GC gc = new GC(this);
                staticImage = new Image(getDisplay(), tableSize.x, tableSize.y);
                gc.copyArea(staticImage, 0, 0);
                gc.dispose();
            }
            // Needs an active window, page and part; if any link in this chain is null the call
            // throws a NullPointerException.
            IWorkbenchSiteProgressService siteService = PlatformUI.getWorkbench()
                    .getActiveWorkbenchWindow().getActivePage().getActivePart().getSite()
                    .getAdapter(IWorkbenchSiteProgressService.class);
            CommandRunner runnable = new CommandRunner();
            runnable.command = command;
            // Deferring layout before the job is scheduled makes the next paints show the snapshot
            // and animation instead of the table.
            setLayoutDeferred(true);
            Job job = new Job("Sorting in Progress") {

                {
                    setPriority(Job.LONG);
                }

                @Override
                public boolean belongsTo(Object family) {
                    if (family == jobFamily) {
                        return true;
                    }
                    return false;
                }

                @Override
                protected IStatus run(IProgressMonitor monitor) {
                    try {

                        // IProgressMonitor.UNKNOWN shows indeterminate progress.
                        monitor.beginTask("Opertation in Progress", IProgressMonitor.UNKNOWN);

                        // The job thread polls the future once a second; a cancel request from the
                        // monitor interrupts the worker through cancel(true), and the loop ends
                        // once the future reports done.
                        Future<?> future = scheduler.submit(runnable);
                        while (!future.isDone()) {
                            // Check if the monitor has been cancelled
                            if (monitor.isCanceled()) {
                                // Cancel the thread pool task to stop processing
                                future.cancel(true);
                            }

                            try {
                                Thread.sleep(1000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Clearing the snapshot lets the next background command capture a fresh
                        // picture.
                        staticImage = null;
                        // The widget calls are posted with asyncExec because the job runs on a
                        // worker thread; deferral is lifted first so the refresh paints the real
                        // table.
                        getDisplay().asyncExec(() -> {
                            setLayoutDeferred(false);
                            // A cancelled run refreshes with true under a busy cursor, and a
                            // finished run refreshes with false.
                            if (monitor.isCanceled()) {
                                try {
                                    siteService.busyCursorWhile((m) -> {
                                        m.beginTask("Restoring Table", IProgressMonitor.UNKNOWN);
                                        CustomNatTable.this.refresh(true);
                                        m.done();
                                    });
                                } catch (InvocationTargetException e) {
                                    e.printStackTrace();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                CustomNatTable.this.refresh(false);
                            }
                        });
                    } catch (Exception e) {
                    } finally {
                        // Runs even when the try block throws, so the monitor is always closed.
                        monitor.done();

                    }

                    return org.eclipse.core.runtime.Status.OK_STATUS;
                }
            };

            // Scheduled with no delay and with the half-busy cursor flag set.
            siteService.schedule(job, 0, true);

            return runnable.res;
        } else if (command instanceof CopyDataToClipboardCommand) {
            // The copy runs first so the clipboard already holds the copied text when it is read
            // back.
            boolean retValue = super.doCommand(command);
            Clipboard clipboard = new Clipboard(Display.getDefault());
            TextTransfer textTransfer = TextTransfer.getInstance();
            // Returns null when the clipboard has no text content, which processCopyContent passes
            // straight through.
            Object dataCopy = clipboard.getContents(textTransfer);
            dataCopy = processCopyContent(dataCopy);
            try {
                // the clipboard may hold no text content
                if (dataCopy != null) {
                    // setContents replaces the whole clipboard with this single text entry.
                    clipboard.setContents(new Object[] { dataCopy.toString() }, new Transfer[] { textTransfer });
                }
            } finally {
                // Disposed in finally so the native clipboard handle is released even if setting
                // contents fails.
                clipboard.dispose();
            }
            // The caller gets the copy command's own result, whatever the post-processing did.
            return retValue;

        }
        return super.doCommand(command);
    }

    /**
     * Replaces every cell that reads "null" with ".", so "A\tnull\tB" becomes "A\t.\tB"; "null"
     * inside a longer text, as in "nullable", is kept. A null input returns null.
     */
    private Object processCopyContent(Object dataCopy) {
        // Text transfer yields a String, so the cast holds for data read from the clipboard.
        String data = (String) dataCopy;
        if (data == null) {
            return null;
        }
        // Both lookarounds accept a text edge, a tab, a CR or an LF, so "null" must fill its cell
        // exactly; in "x\tnull\r\nnull", both matches become ".", while "nullx" fails the
        // lookahead and stays.
        return data.replaceAll("(?<![^\t\r\n])null(?![^\t\r\n])", ".");
    }
}
