/*
 * Parses the terms field into a deduplicated list and finds the features of the current model
 * whose value in the chosen column equals or contains one of the terms. It wraps them in a colour
 * filter, which is added to the viewer and recorded in a static registry kept per viewer. The
 * filter is either a StaticColorFilter limited to the column or the nested RowColorFilter for
 * whole rows. The file loader only appends first fields to the terms field, so typed and loaded
 * terms go through the same parsing on OK. CheckbyColorDialog reads the registry through
 * getAddedFilters.
 */
package com.calvetro.annotations.view.dialog;

import com.calvetro.annotations.selection.IAttributeColorFilter;
import com.calvetro.annotations.selection.StaticColorFilter;
import com.calvetro.midlelayer.IAnnotatedFeature;
import com.calvetro.midlelayer.IAnnotationModel;
import com.calvetro.midlelayer.IAnnotationTable;
import com.calvetro.midlelayer.IAnnotationViewer;
import com.calvetro.midlelayer.IColorFilter;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * "Color Rows": colours the features whose value in one column matches one of a list of terms. The
 * terms are typed or pasted, or read from a CSV/text file (first field of each line). On OK the
 * dialog adds the colour filter to the viewer itself.
 */
public class CsvSelectTermDialog extends TitleAreaDialog {

	/** The filters added through this dialog, per viewer; CheckbyColorDialog lists their colours. */
	private static final Map<IAnnotationViewer, List<IColorFilter>> ADDED_FILTERS = new WeakHashMap<>();

	private final IAnnotationViewer viewer;
	private Combo columnCombo;
	private Text termsText;
	private Button wholeValueButton;
	private Button ignoreCaseButton;
	private Button columnOnlyButton;
	private Button colorButton;
	/**
	 * The colour shown on the Choose button; it is replaced only when the colour dialog returns a
	 * choice.
	 */
	private RGB rgb = new RGB(255, 255, 128);

	public CsvSelectTermDialog(Shell parentShell, IAnnotationViewer viewer) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		setHelpAvailable(false);
		this.viewer = viewer;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle("Color Rows");
		setMessage("Color the features whose column value matches one of the terms");
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout(3, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		new Label(container, SWT.NONE).setText("Column:");
		columnCombo = new Combo(container, SWT.READ_ONLY);
		columnCombo.setItems(viewer.getColumnNames());
		columnCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		if (columnCombo.getItemCount() > 0) {
			columnCombo.select(0);
		}

		Label termsLabel = new Label(container, SWT.NONE);
		termsLabel.setText("Terms:");
		termsLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		termsText = new Text(container, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		termsText.setToolTipText("One term per line (commas, semicolons and tabs also separate terms)");
		GridData termsData = new GridData(SWT.FILL, SWT.FILL, true, true);
		termsData.heightHint = 150;
		termsText.setLayoutData(termsData);
		Button loadButton = new Button(container, SWT.PUSH);
		loadButton.setText("Load file...");
		loadButton.setToolTipText("Read the terms from the first field of each line of a CSV or text file");
		loadButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		loadButton.addListener(SWT.Selection, e -> loadTermsFile());

		wholeValueButton = new Button(container, SWT.CHECK);
		wholeValueButton.setText("Match the whole value (otherwise: value contains the term)");
		wholeValueButton.setSelection(true);
		wholeValueButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		ignoreCaseButton = new Button(container, SWT.CHECK);
		ignoreCaseButton.setText("Ignore case");
		ignoreCaseButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		columnOnlyButton = new Button(container, SWT.CHECK);
		columnOnlyButton.setText("Color only the cells of this column (otherwise the whole row)");
		columnOnlyButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));

		new Label(container, SWT.NONE).setText("Color:");
		colorButton = new Button(container, SWT.PUSH);
		colorButton.setText("Choose...");
		colorButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		colorButton.setBackground(new Color(rgb));
		colorButton.addListener(SWT.Selection, e -> {
			ColorDialog colorDialog = new ColorDialog(getShell());
			colorDialog.setRGB(rgb);
			RGB chosen = colorDialog.open();
			if (chosen != null) {
				rgb = chosen;
				colorButton.setBackground(new Color(rgb));
			}
		});
		return area;
	}

	private void loadTermsFile() {
		FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);
		fileDialog.setFilterExtensions(new String[] { "*.csv;*.tsv;*.txt", "*.*" });
		String path = fileDialog.open();
		if (path == null) {
			return;
		}
		try {
			// Loaded terms are appended after the text already typed, each on a new line; an empty
			// field gets no leading break.
			StringBuilder sb = new StringBuilder(termsText.getText().trim());
			for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
				// parseTerms splits the line at commas, semicolons and tabs and strips quotes, so
				// the line "abc",12 contributes abc; blank lines add nothing.
				List<String> fields = parseTerms(line);
				if (!fields.isEmpty()) {
					sb.append(sb.length() > 0 ? "\n" : "").append(fields.get(0));
				}
			}
			termsText.setText(sb.toString());
			// A successful load clears an earlier read error.
			setErrorMessage(null);
		} catch (IOException | RuntimeException ex) {
			// RuntimeException is caught as well, so an invalid path from Paths.get shows as an
			// error message instead of escaping the listener.
			setErrorMessage("Cannot read " + path + ": " + ex.getMessage());
		}
	}

	@Override
	protected void okPressed() {
		IAnnotationModel model = viewer.getCurrentModel();
		List<String> terms = parseTerms(termsText.getText());
		// The model and column are checked before the terms; with no selected column there is
		// nothing to match against.
		if (model == null || columnCombo.getSelectionIndex() < 0) {
			setErrorMessage("No annotation set is shown");
			return;
		}
		if (terms.isEmpty()) {
			setErrorMessage("Enter at least one term");
			return;
		}
		String column = columnCombo.getText();
		Set<IAnnotatedFeature> matches = findMatches(model.getFeatureCollection(), column, terms,
				wholeValueButton.getSelection(), ignoreCaseButton.getSelection());
		if (matches.isEmpty()) {
			setErrorMessage("No feature matches the terms in column " + column);
			return;
		}
		// Short label for the filter: a single term is used as it is, otherwise the first term
		// plus a count, e.g. [a, b, c] gives "a+2".
		String value = terms.size() == 1 ? terms.get(0) : terms.get(0) + "+" + (terms.size() - 1);
		IColorFilter filter;
		if (columnOnlyButton.getSelection()) {
			StaticColorFilter staticFilter = new StaticColorFilter(column, value, new Color(rgb));
			staticFilter.setFilterByColumn(true);
			matches.forEach(staticFilter::addFeature);
			filter = staticFilter;
		} else {
			// The row filter's name joins the column, the label and the RGB text, so the same
			// terms in another colour get a different name. The matches set is passed on as it is
			// and serves as the filter's membership.
			filter = new RowColorFilter(column, "row_" + column + "_" + value + rgb, new Color(rgb), matches);
		}
		viewer.addColorFilter(filter);
		// The filter is registered after addColorFilter, so CheckbyColorDialog lists only filters
		// the viewer has received. Access is synchronized because WeakHashMap is not thread-safe,
		// and an entry goes away once its viewer is no longer referenced elsewhere.
		synchronized (ADDED_FILTERS) {
			ADDED_FILTERS.computeIfAbsent(viewer, v -> new ArrayList<>()).add(filter);
		}
		IAnnotationTable table = viewer.getAnnotationTable();
		if (table != null) {
			table.refresh();
		}
		super.okPressed();
	}

	/**
	 * Splits text into trimmed terms at line breaks, commas, semicolons and tabs; surrounding quotes
	 * are removed, empty and repeated terms skipped.
	 */
	static List<String> parseTerms(String text) {
		Set<String> terms = new LinkedHashSet<>();
		// A run of separators counts as one, so "a,,b" gives the pieces a and b; a leading
		// separator yields an empty first piece, which is skipped below.
		for (String piece : text.split("[\\r\\n,;\\t]+")) {
			String term = piece.trim();
			// Quotes are removed only when the same kind opens and closes the term: "x" and 'x'
			// both become x, but "x' stays as it is. A lone quote character is kept because of the
			// length check.
			if (term.length() >= 2 && (term.startsWith("\"") && term.endsWith("\"")
					|| term.startsWith("'") && term.endsWith("'"))) {
				term = term.substring(1, term.length() - 1).trim();
			}
			// A pair of quotes with nothing inside becomes empty after stripping and is dropped.
			if (!term.isEmpty()) {
				terms.add(term);
			}
		}
		// The linked set keeps the order of first occurrence; duplicates are found
		// case-sensitively, so A and a both stay.
		return new ArrayList<>(terms);
	}

	/**
	 * The features whose value in column equals (wholeValue) or contains one of the terms.
	 */
	static Set<IAnnotatedFeature> findMatches(Collection<IAnnotatedFeature> features, String column,
			List<String> terms, boolean wholeValue, boolean ignoreCase) {
		// The list serves the contains test, and the set serves the whole-value test, which needs
		// only one hash lookup per feature.
		List<String> keys = new ArrayList<>();
		for (String term : terms) {
			keys.add(ignoreCase ? term.toLowerCase(Locale.ROOT) : term);
		}
		Set<String> keySet = new HashSet<>(keys);
		Set<IAnnotatedFeature> matches = new LinkedHashSet<>();
		for (IAnnotatedFeature feature : features) {
			Object raw = feature.getAttribute(column);
			// Features without the attribute never match, not even an empty term.
			if (raw == null) {
				continue;
			}
			// Whole-value matching compares toString exactly, without trimming, so " x" does not
			// equal the term x.
			String value = ignoreCase ? raw.toString().toLowerCase(Locale.ROOT) : raw.toString();
			if (wholeValue ? keySet.contains(value) : keys.stream().anyMatch(value::contains)) {
				matches.add(feature);
			}
		}
		return matches;
	}

	/** The filters added through this dialog to the viewer, oldest first. */
	static List<IColorFilter> getAddedFilters(IAnnotationViewer viewer) {
		synchronized (ADDED_FILTERS) {
			// Returns a copy, so callers can iterate while later dialogs add filters; a viewer
			// with no entry gives an empty list.
			return new ArrayList<>(ADDED_FILTERS.getOrDefault(viewer, List.of()));
		}
	}

	/**
	 * Colours every cell of the matched features (a StaticColorFilter colours only by column).
	 */
	private static class RowColorFilter implements IAttributeColorFilter {
		private final String column;
		private final String name;
		private final Color color;
		private final Set<IAnnotatedFeature> features;

		RowColorFilter(String column, String name, Color color, Set<IAnnotatedFeature> features) {
			this.column = column;
			this.name = name;
			this.color = color;
			this.features = features;
		}

		@Override
		public boolean applyFilter(IAnnotatedFeature feature) {
			// Colours exactly the features that matched when OK was pressed.
			return features.contains(feature);
		}

		@Override
		public String getFilterName() {
			return name;
		}

		@Override
		public Color getColor() {
			return color;
		}

		@Override
		public String getFilterAttribute() {
			// Reports the matched column as the filter attribute, although applyFilter does not
			// use it.
			return column;
		}
	}
}
