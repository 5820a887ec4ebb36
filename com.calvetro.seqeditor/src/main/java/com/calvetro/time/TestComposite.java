/*
 * Standalone SWT demo of collapsing a SashForm. main opens a shell that holds this composite. Its
 * two buttons set the weights of a two-pane sash to 50/50 or 100/0, showing or hiding the right
 * pane.
 */
package com.calvetro.time;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class TestComposite extends Composite {

	private SashForm sash;

	public static void main(String[] args) {

		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setLayout(new GridLayout(1, false));
		TestComposite composite = new TestComposite(shell, SWT.NONE);
		// The hints ask the parent grid layout for a 600×600 area for the composite.
		composite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		((GridData)composite.getLayoutData()).widthHint = 600;
		((GridData)composite.getLayoutData()).heightHint = 600;
		shell.open();
		// Standard SWT event loop: events are dispatched until the shell closes, and then the
		// display is disposed.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}

		display.dispose();

	}

	public TestComposite(Composite parent, int style) {

		super(parent, style);

		this.setLayout(new GridLayout(1, false));

		Button b = new Button(this, SWT.NONE);
		b.setText("Hola");
		b.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));

		// The listener reads sash, which is only assigned further down. This works because clicks
		// can only arrive after the constructor has finished.
		b.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				sash.setWeights(new int[] { 50, 50 });
			}
		});

		Button b2 = new Button(this, SWT.NONE);
		b2.setText("Adiós");
		b2.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));

		b2.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				sash.setWeights(new int[] { 100, 0 });
			}
		});

		// Panes are added left then right, so the first weight sets the left pane and the second
		// sets the right pane.
		sash = new SashForm(this, SWT.NONE);
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Composite compositeI = new Composite(sash, SWT.BORDER);
		compositeI.setLayout(new GridLayout(1, false));

		Label label = new Label(compositeI, SWT.NONE);
		label.setText("Izq");
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		compositeI.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		Composite compositeI1 = new Composite(sash, SWT.BORDER);
		compositeI1.setLayout(new GridLayout(1, false));

		Label label1 = new Label(compositeI1, SWT.NONE);
		label1.setText("Dcha");
		label1.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		compositeI1.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		// Starts with all space given to the left pane, so the right pane is hidden until "Hola"
		// gives each pane 50.
		sash.setWeights(new int[] { 100, 0 });
		// Sash width in pixels; with weights 100/0 the bar stays at the right edge.
		sash.setSashWidth(5);

	}

}
