/*
 * Builds a list of search rows from the viewer's column names and turns each row into an
 * IEvalCondition when OK is pressed. The rows are joined in a CompositeEvalCondition whose mode
 * comes from the OR radio, and the result is run over every feature of the viewer's current model.
 * The matching features are checked or unchecked through checkAllRows, and the annotation table,
 * if there is one, is refreshed. The rows list and the widgets in rowsComposite stay in step,
 * because a row's Remove button takes it out of both. Any validation failure sets an error message
 * and leaves the dialog open with nothing changed.
 */
package com.calvetro.annotations.view.dialog;

import com.calvetro.annotations.selection.CompositeEvalCondition;
import com.calvetro.annotations.selection.IEvalCondition;
import com.calvetro.midlelayer.IAnnotatedFeature;
import com.calvetro.midlelayer.IAnnotationModel;
import com.calvetro.midlelayer.IAnnotationTable;
import com.calvetro.midlelayer.IAnnotationViewer;
import com.calvetro.midlelayer.IAttributeInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * "Search Features" / "Conditional Checking": rows of (column, operator, value) combined with AND or
 * OR. On OK the dialog checks (or unchecks) the matching features of the current model in the
 * viewer itself.
 */
public class AnnotationMultiSearchDialog extends TitleAreaDialog {

	/**
	 * The comparisons (= to >=) are numeric when the column is numeric and the value a number, and
	 * text comparisons otherwise. A missing attribute reads as the empty text.
	 */
	enum Operator {
		/**
		 * Declaration order matters twice: isComparison treats the first six constants as
		 * comparisons, and the operator combo lists values() in this order, so okPressed maps the
		 * combo's selection index straight back to a constant.
		 */
		EQ("="), NE("!="), LT("<"), LE("<="), GT(">"), GE(">="), CONTAINS("contains"), NOT_CONTAINS(
				"does not contain"), STARTS("starts with"), ENDS("ends with"), REGEX("regex");

		final String label;

		Operator(String label) {
			this.label = label;
		}

		boolean isComparison() {
			return ordinal() <= GE.ordinal();
		}

		/**
		 * Maps a compareTo-style result to this operator's verdict; callers use it only for the
		 * six comparison constants, so the default arm stands for GE.
		 */
		boolean accepts(int comparison) {
			return switch (this) {
			case EQ -> comparison == 0;
			case NE -> comparison != 0;
			case LT -> comparison < 0;
			case LE -> comparison <= 0;
			case GT -> comparison > 0;
			default -> comparison >= 0;
			};
		}
	}

	private final IAnnotationViewer viewer;
	private final List<Row> rows = new ArrayList<>();
	private Composite rowsComposite;
	private Button anyButton;
	private Button ignoreCaseButton;
	private Button uncheckButton;

	/**
	 * One condition line, whose four widgets fill exactly one line of rowsComposite's four-column
	 * grid.
	 */
	private class Row {
		final Combo column;
		final Combo operator;
		final Text value;
		final Button remove;

		Row() {
			column = new Combo(rowsComposite, SWT.READ_ONLY);
			column.setItems(viewer.getColumnNames());
			column.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			// With no columns the combo stays empty, and the row's column text is then the empty
			// string.
			if (column.getItemCount() > 0) {
				column.select(0);
			}
			operator = new Combo(rowsComposite, SWT.READ_ONLY);
			for (Operator op : Operator.values()) {
				operator.add(op.label);
			}
			// Starts on "=", the first constant.
			operator.select(0);
			value = new Text(rowsComposite, SWT.BORDER);
			GridData valueData = new GridData(SWT.FILL, SWT.CENTER, true, false);
			valueData.widthHint = 150;
			value.setLayoutData(valueData);
			remove = new Button(rowsComposite, SWT.PUSH);
			remove.setText("Remove");
			// The row leaves rows before its widgets are disposed, so okPressed never reads a
			// disposed widget; the shell is then laid out again.
			remove.addListener(SWT.Selection, e -> {
				rows.remove(this);
				column.dispose();
				operator.dispose();
				value.dispose();
				remove.dispose();
				relayout();
			});
		}
	}

	public AnnotationMultiSearchDialog(Shell parentShell, IAnnotationViewer viewer) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		setHelpAvailable(false);
		this.viewer = viewer;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle("Search Features");
		setMessage("Check the features that match the conditions");
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout(2, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Each radio pair gets its own composite, so the two pairs are separate radio groups.
		Composite matchComposite = radioComposite(container);
		Button allButton = new Button(matchComposite, SWT.RADIO);
		allButton.setText("Match all conditions (AND)");
		allButton.setSelection(true);
		anyButton = new Button(matchComposite, SWT.RADIO);
		anyButton.setText("Match any condition (OR)");

		rowsComposite = new Composite(container, SWT.NONE);
		rowsComposite.setLayout(new GridLayout(4, false));
		rowsComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		rows.add(new Row());

		Button addButton = new Button(container, SWT.PUSH);
		addButton.setText("Add condition");
		addButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		addButton.addListener(SWT.Selection, e -> {
			rows.add(new Row());
			relayout();
		});
		ignoreCaseButton = new Button(container, SWT.CHECK);
		ignoreCaseButton.setText("Ignore case");
		ignoreCaseButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		Composite checkComposite = radioComposite(container);
		Button checkButton = new Button(checkComposite, SWT.RADIO);
		checkButton.setText("Check the matching features");
		checkButton.setSelection(true);
		uncheckButton = new Button(checkComposite, SWT.RADIO);
		uncheckButton.setText("Uncheck the matching features");
		return area;
	}

	private static Composite radioComposite(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		return composite;
	}

	/**
	 * Only grows the shell: for example, a 500x300 shell whose content wants 450x360 becomes
	 * 500x360, so removing rows never shrinks it.
	 */
	private void relayout() {
		Shell shell = getShell();
		Point current = shell.getSize();
		Point wanted = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		shell.setSize(Math.max(current.x, wanted.x), Math.max(current.y, wanted.y));
		shell.layout(true, true);
	}

	@Override
	protected void okPressed() {
		IAnnotationModel model = viewer.getCurrentModel();
		if (model == null) {
			setErrorMessage("No annotation set is shown");
			return;
		}
		if (rows.isEmpty()) {
			setErrorMessage("Add at least one condition");
			return;
		}
		// The OR radio's selection is passed as the flag, so the composite matches when any row
		// matches; otherwise every row must match.
		CompositeEvalCondition condition = new CompositeEvalCondition(anyButton.getSelection());
		// Pattern.compile runs inside createCondition, so a bad regex is caught here and keeps the
		// dialog open before any feature is touched.
		try {
			for (Row row : rows) {
				String column = row.column.getText();
				condition.addCond(createCondition(column, Operator.values()[row.operator.getSelectionIndex()],
						row.value.getText(), isNumeric(model, column), ignoreCaseButton.getSelection()));
			}
		} catch (PatternSyntaxException ex) {
			setErrorMessage("Invalid regular expression: " + ex.getDescription());
			return;
		}
		// All matches are found before anything changes, so the "no match" case leaves every check
		// state as it was.
		List<IAnnotatedFeature> matches = model.getFeatureCollection().stream().filter(condition::eval)
				.collect(Collectors.toList());
		if (matches.isEmpty()) {
			setErrorMessage("No feature matches the conditions");
			return;
		}
		// Checks the matches unless the Uncheck radio is selected.
		viewer.checkAllRows(matches, !uncheckButton.getSelection());
		IAnnotationTable table = viewer.getAnnotationTable();
		if (table != null) {
			table.refresh();
		}
		super.okPressed();
	}

	/**
	 * The first attribute whose name equals the column decides; a column with no attribute info
	 * counts as text.
	 */
	private static boolean isNumeric(IAnnotationModel model, String column) {
		for (IAttributeInfo info : model.getAttributesInfo()) {
			if (info.getName().equals(column)) {
				return info.isNumeric();
			}
		}
		return false;
	}

	/**
	 * One row's test on a feature's value in column.
	 * 
	 * @throws PatternSyntaxException for an invalid REGEX value
	 */
	static IEvalCondition createCondition(String column, Operator operator, String value, boolean numericColumn,
			boolean ignoreCase) {
		// The numeric path needs all three of these: a comparison operator, a numeric column and a
		// value that parses, e.g. GE with "10". A value such as "10x", or an operator such as
		// CONTAINS, takes the text path below.
		Double number = operator.isComparison() && numericColumn ? toDouble(value) : null;
		if (number != null) {
			return feature -> {
				Double d = toDouble(feature.getAttribute(column));
				// A feature whose value is missing or not a number matches only NE. For example,
				// 9.5 against 10 gives Double.compare = -1, so LT, LE and NE accept it.
				return d == null ? operator == Operator.NE : operator.accepts(Double.compare(d, number));
			};
		}
		if (operator == Operator.REGEX) {
			// The attribute text is not lower-cased here, because the pattern flag ignores case
			// instead. find() matches anywhere in the value, so anchors are needed to test the
			// whole value.
			Pattern pattern = Pattern.compile(value, ignoreCase ? Pattern.CASE_INSENSITIVE : 0);
			return feature -> pattern.matcher(text(feature.getAttribute(column), false)).find();
		}
		// When case is ignored, both sides are lower-cased under Locale.ROOT, so results do not
		// depend on the default locale.
		String key = ignoreCase ? value.toLowerCase(Locale.ROOT) : value;
		return feature -> {
			String s = text(feature.getAttribute(column), ignoreCase);
			return switch (operator) {
			case CONTAINS -> s.contains(key);
			case NOT_CONTAINS -> !s.contains(key);
			case STARTS -> s.startsWith(key);
			case ENDS -> s.endsWith(key);
			// Comparison operators fall through to lexicographic order here, so as text "9" is
			// greater than "10".
			default -> operator.accepts(s.compareTo(key));
			};
		};
	}

	/**
	 * null becomes the empty text, so a missing attribute satisfies CONTAINS only for an empty
	 * value.
	 */
	private static String text(Object value, boolean lowerCase) {
		String s = value == null ? "" : value.toString();
		return lowerCase ? s.toLowerCase(Locale.ROOT) : s;
	}

	/**
	 * Numbers pass through as they are; other values are parsed from their trimmed text, and null
	 * or unparseable input gives null instead of an exception.
	 */
	private static Double toDouble(Object value) {
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		try {
			return value == null ? null : Double.valueOf(value.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
