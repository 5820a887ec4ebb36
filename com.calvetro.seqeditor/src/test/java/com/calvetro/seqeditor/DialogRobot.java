package com.calvetro.seqeditor;

import static org.junit.Assert.assertNotNull;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * Drives the dialogs that a menu action opens, as a user would: the handler fills each new dialog
 * and presses its buttons; message dialogs are closed and their text kept; jobs are waited for.
 */
final class DialogRobot {

	final Display display = Display.getDefault();
	/** The texts of the message dialogs shown, in order. */
	final List<String> messages = new ArrayList<String>();
	private final Set<Shell> seen = new HashSet<Shell>();

	/**
	 * Runs the action on this (the UI) thread and hands every dialog it opens, other than message
	 * and progress dialogs, to the handler; returns once the jobs it scheduled are done.
	 */
	void run(Runnable action, BiConsumer<Object, Shell> handler) {
		boolean[] running = { true };
		display.timerExec(50, new Runnable() {
			@Override
			public void run() {
				if (!running[0])
					return;
				display.timerExec(50, this);
				for (Shell s : display.getShells()) {
					if (s.isDisposed() || !s.isVisible() || !seen.add(s))
						continue;
					Object d = s.getData();
					if (d instanceof MessageDialog) {
						messages.add(labels(s));
						((Dialog) d).close();
					} else if (!(d instanceof ProgressMonitorDialog)) {
						handler.accept(d, s);
					}
				}
			}
		});
		try {
			action.run();
			long end = System.currentTimeMillis() + 60000;
			while (!Job.getJobManager().isIdle() && System.currentTimeMillis() < end)
				spin(50);
			spin(500);
		} finally {
			running[0] = false;
		}
	}

	/** Dispatches events for a while. */
	void spin(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end)
			if (!display.readAndDispatch())
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					return;
				}
	}

	String lastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	private static String labels(Composite c) {
		StringBuilder sb = new StringBuilder();
		for (Control child : c.getChildren()) {
			if (child instanceof Label)
				sb.append(((Label) child).getText()).append('\n');
			else if (child instanceof Composite)
				sb.append(labels((Composite) child));
		}
		return sb.toString();
	}

	private static List<Control> all(Composite c, List<Control> into) {
		for (Control child : c.getChildren()) {
			into.add(child);
			if (child instanceof Composite)
				all((Composite) child, into);
		}
		return into;
	}

	/** The control right after the label with this text. */
	static Control after(Shell s, String label) {
		for (Control c : all(s, new ArrayList<Control>()))
			if (c instanceof Label && label.equals(((Label) c).getText())) {
				Control[] siblings = c.getParent().getChildren();
				for (int i = 0; i < siblings.length - 1; i++)
					if (siblings[i] == c)
						return siblings[i + 1];
			}
		throw new AssertionError("No field " + label);
	}

	static void set(Shell s, String label, String text) {
		((Text) after(s, label)).setText(text);
	}

	static void set(Shell s, String label, int value) {
		((Spinner) after(s, label)).setSelection(value);
	}

	static Button button(Shell s, String text) {
		for (Control c : all(s, new ArrayList<Control>()))
			if (c instanceof Button && text.equals(((Button) c).getText()))
				return (Button) c;
		throw new AssertionError("No button " + text);
	}

	/** Checks a check box or chooses a radio button, as a click does. */
	static void choose(Shell s, String text) {
		Button b = button(s, text);
		if ((b.getStyle() & SWT.RADIO) != 0)
			for (Control c : b.getParent().getChildren())
				if (c instanceof Button && (c.getStyle() & SWT.RADIO) != 0)
					((Button) c).setSelection(false);
		b.setSelection(true);
		b.notifyListeners(SWT.Selection, new Event());
	}

	static void press(Shell s, String text) {
		Button b = button(s, text);
		assertNotNull(b);
		b.notifyListeners(SWT.Selection, new Event());
	}

	static void ok(Shell s) {
		press(s, IDialogConstants.OK_LABEL);
	}
}
