/*
 * Lists one checkable, colour-filled row for each distinct colour among the filters that
 * CsvSelectTermDialog has registered for the viewer, plus any colour the user picks. On OK it
 * collects the ticked rows' colours from their item data and calls checkByColor once per colour,
 * with the mode taken from the radio pair. It then refreshes the annotation table if there is one.
 */
package com.calvetro.annotations.view.dialog;

import com.calvetro.midlelayer.IAnnotationTable;
import com.calvetro.midlelayer.IAnnotationViewer;
import com.calvetro.midlelayer.IColorFilter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * "Check by colors": checks (or unchecks) the features coloured with the ticked colours. The colours
 * offered are those of the filters added with the Color Rows dialog; "Other color..." adds any
 * other. On OK the dialog applies the checks to the viewer itself.
 */
public class CheckbyColorDialog extends TitleAreaDialog {

	private final IAnnotationViewer viewer;
	private Table colorTable;
	private Button uncheckButton;

	public CheckbyColorDialog(Shell parentShell, IAnnotationViewer viewer) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		setHelpAvailable(false);
		this.viewer = viewer;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle("Check by colors");
		setMessage("Check the features colored with the ticked colors");
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout(2, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		colorTable = new Table(container, SWT.BORDER | SWT.CHECK | SWT.FULL_SELECTION | SWT.V_SCROLL);
		GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tableData.heightHint = 150;
		tableData.widthHint = 300;
		colorTable.setLayoutData(tableData);
		// One row per colour, named after the filters that use it.
		Map<RGB, List<String>> colors = new LinkedHashMap<>();
		// Filters that share a colour merge into one row keyed by RGB; for example, filters "a"
		// and "b" that are both yellow give the row "a, b". The linked map keeps the order in
		// which colours first appear.
		for (IColorFilter filter : CsvSelectTermDialog.getAddedFilters(viewer)) {
			colors.computeIfAbsent(filter.getColor().getRGB(), c -> new ArrayList<>()).add(filter.getFilterName());
		}
		colors.forEach((rgb, names) -> addColor(rgb, String.join(", ", names)));

		Button otherButton = new Button(container, SWT.PUSH);
		otherButton.setText("Other color...");
		otherButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		otherButton.addListener(SWT.Selection, e -> {
			RGB rgb = new ColorDialog(getShell()).open();
			if (rgb != null) {
				// A picked colour is added already ticked and labelled with its RGB text; picking
				// a colour already listed adds a second row for it.
				addColor(rgb, rgb.toString()).setChecked(true);
			}
		});

		// These two radios are the only radio buttons in container, so they form one group.
		Button checkButton = new Button(container, SWT.RADIO);
		checkButton.setText("Check the features");
		checkButton.setSelection(true);
		checkButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		uncheckButton = new Button(container, SWT.RADIO);
		uncheckButton.setText("Uncheck the features");
		uncheckButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		return area;
	}

	private TableItem addColor(RGB rgb, String text) {
		TableItem item = new TableItem(colorTable, SWT.NONE);
		item.setText(text);
		item.setBackground(new Color(rgb));
		// okPressed reads this RGB back; the row's text is only a label.
		item.setData(rgb);
		return item;
	}

	@Override
	protected void okPressed() {
		List<RGB> ticked = new ArrayList<>();
		for (TableItem item : colorTable.getItems()) {
			if (item.getChecked()) {
				ticked.add((RGB) item.getData());
			}
		}
		// With nothing ticked the dialog stays open and nothing changes.
		if (ticked.isEmpty()) {
			setErrorMessage("Tick at least one color");
			return;
		}
		boolean check = !uncheckButton.getSelection();
		// Colours are applied one after another in table order, with the same check or uncheck
		// mode for each.
		for (RGB rgb : ticked) {
			viewer.checkByColor(rgb, check);
		}
		IAnnotationTable table = viewer.getAnnotationTable();
		if (table != null) {
			table.refresh();
		}
		super.okPressed();
	}
}
