package com.calvetro.testing;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Small files for the batch job tests, and running work the way the program does.
 */
public final class TestFiles {

	/** Three FASTA records out of natural order, the first one wrapped over two lines. */
	public static final String FASTA = ">seq_10 ten\nACGTAC\nGT\n>seq_2\nGGCC\n>seq_1 one\nAATT\n";
	/** Two FASTQ records out of natural order. */
	public static final String FASTQ = "@r_10\nACGT\n+\nIIII\n@r_2\nGG\n+\nII\n";

	private TestFiles() {
	}

	/** Writes content to dir/name, creating the folders on the way. */
	public static File write(File dir, String name, String content) throws IOException {
		File file = new File(dir, name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	public static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** The sorted names in a folder. */
	public static List<String> names(File dir) {
		String[] names = dir.list();
		Arrays.sort(names);
		return Arrays.asList(names);
	}

	/** Runs a runnable as the progress dialog does, with a monitor that is never cancelled. */
	public static void run(IRunnableWithProgress runnable) throws Exception {
		runnable.run(new NullProgressMonitor());
	}

	/**
	 * Calls work on a worker thread, as a job or a progress dialog would, while this thread runs
	 * the display and closes every dialog that opens. Returns the titles of the dialogs, each
	 * marked "@ui" when it was opened on the display's thread; rethrows what work threw.
	 */
	public static List<String> runClosingDialogs(Callable<?> work) throws Exception {
		Display display = Display.getDefault();
		List<String> titles = new ArrayList<String>();
		Runnable closer = new Runnable() {
			@Override
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.isVisible()) {
						titles.add(shell.getText() + (Thread.currentThread() == display.getThread() ? "@ui" : ""));
						shell.close();
					}
				}
				display.timerExec(20, this);
			}
		};
		display.timerExec(20, closer);
		Exception[] thrown = new Exception[1];
		Thread worker = new Thread(() -> {
			try {
				work.call();
			} catch (Exception e) {
				thrown[0] = e;
			}
		});
		worker.start();
		while (worker.isAlive()) {
			if (!display.readAndDispatch())
				Thread.sleep(5);
		}
		display.timerExec(-1, closer);
		if (thrown[0] != null)
			throw thrown[0];
		return titles;
	}
}
