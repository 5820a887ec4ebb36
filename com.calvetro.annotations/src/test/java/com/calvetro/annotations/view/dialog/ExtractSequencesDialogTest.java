/*
 * Builds the extraction dialog over a one-gene GFF3 model in a real SWT shell, then drives it by
 * firing Selection events on widgets found by walking the control tree. After the mode combo is
 * switched away and back, the upstream checkbox must still be checked and its spinner still
 * enabled. Unchecking it must then disable the spinner and clear addUpstream in the options.
 */
package com.calvetro.annotations.view.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvetro.annotations.model.GFF3Model;
import com.calvetro.annotations.parser.AnnotationGFF3Parser;
import com.calvetro.midlelayer.IAnnotationViewer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The extraction dialog's options as the user switches the extract mode.
 */
public class ExtractSequencesDialogTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Walks depth-first, adding each parent before its children, so first() returns the earliest
	 * match in tree order.
	 */
	static void collect(Control control, List<Control> controls) {
		controls.add(control);
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				collect(child, controls);
			}
		}
	}

	/**
	 * A non-null text is compared with Button.getText, so pass a text only when the type is
	 * Button. Disposed controls are skipped, so lookups made after the mode switch return live
	 * widgets.
	 */
	static <T extends Control> T first(Shell shell, Class<T> type, String text) {
		List<Control> controls = new ArrayList<Control>();
		collect(shell, controls);
		for (Control control : controls) {
			if (type.isInstance(control) && !control.isDisposed()
					&& (text == null || text.equals(((Button) control).getText()))) {
				return type.cast(control);
			}
		}
		return null;
	}

	/**
	 * Setting a widget's selection in code sends no Selection event, so this fires one to run the
	 * dialog's listeners as a user click would.
	 */
	static void select(Control control) {
		control.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	public void upstreamCheckboxFollowsItsSpinnerAfterAModeSwitch() throws IOException {
		File file = folder.newFile("a.gff3");
		Files.write(file.toPath(), "chr1\tsrc\tgene\t10\t90\t.\t+\t.\tID=g1\n".getBytes(StandardCharsets.UTF_8));
		GFF3Model model = new AnnotationGFF3Parser(null).read(file.getPath());
		// Only getCurrentModel answers; every other viewer method returns null.
		IAnnotationViewer viewer = (IAnnotationViewer) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IAnnotationViewer.class }, (p, m, a) -> m.getName().equals("getCurrentModel") ? model : null);
		Display display = Display.getDefault();
		// JFace data binding needs a default realm, so the dialog is built and driven with the
		// display's realm set.
		Realm.runWithDefault(DisplayRealm.getRealm(display), () -> {
			Shell parent = new Shell(display);
			ExtractSequencesDialog dialog = new ExtractSequencesDialog(parent, viewer);
			dialog.create();
			Shell shell = dialog.getShell();
			String upstream = "Extract Upstream sequence of length (bp) : ";
			Button up = first(shell, Button.class, upstream);
			up.setSelection(true);
			select(up);

			Combo mode = first(shell, Combo.class, null);
			mode.select(1);
			select(mode);
			mode.select(0);
			select(mode);

			// The checkbox is looked up again because the mode switch may have replaced it.
			up = first(shell, Button.class, upstream);
			Spinner spinner = first(shell, Spinner.class, null);
			assertTrue(up.getSelection());
			assertTrue(spinner.getEnabled());
			up.setSelection(false);
			select(up);
			assertFalse(spinner.getEnabled());
			assertFalse(dialog.getExtractOptions().addUpstream);
			// Disposing the parent shell also disposes the dialog's shell, which is its child.
			parent.dispose();
		});
	}
}
