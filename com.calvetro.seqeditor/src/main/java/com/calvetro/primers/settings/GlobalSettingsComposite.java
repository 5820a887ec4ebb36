/*
 * Builds a form over a P3GlobalSettings. It starts with a read-only PCR profile combo, then rows
 * from SIMPLE_ROWS and, unless simple, MORE_ROWS. Each tag in a row becomes a Text field, or a
 * checkbox for PRIMER_PICK_ tags. setObject binds the settings and copies their values into the
 * widgets. After that, every Modify event runs edited, which checks the text and writes valid
 * values back; fields that fail the check are kept in a list that getError reports. Choosing a
 * profile loads it into the bound settings and then calls setObject again so the form shows the
 * new values.
 */
package com.calvetro.primers.settings;

import com.calvetro.primer3.P3GlobalSettings;
import com.calvetro.primers.dialogs.PCRProfiles;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Edits the primer3 settings of a search: a PCR profile to start from, then one field per primer3
 * tag. An empty field means primer3's default, shown greyed in it; a field that is not a number
 * turns red and leaves the setting as it was.
 */
public class GlobalSettingsComposite extends Composite {
	/** A label, then up to three fields given as TAG=primer3 default. */
	static final String[][] SIMPLE_ROWS = {
			{ "Product size range (bp)", "PRIMER_PRODUCT_SIZE_RANGE=100-300" },
			{ "Primer size (min, opt, max)", "PRIMER_MIN_SIZE=18", "PRIMER_OPT_SIZE=20", "PRIMER_MAX_SIZE=27" },
			{ "Primer Tm (min, opt, max) \u00b0C", "PRIMER_MIN_TM=57", "PRIMER_OPT_TM=60", "PRIMER_MAX_TM=63" },
			{ "Primer GC % (min, max)", "PRIMER_MIN_GC=20", "PRIMER_MAX_GC=80" },
			{ "Max Tm difference in a pair \u00b0C", "PRIMER_PAIR_MAX_DIFF_TM=5" },
			{ "Number of results", "PRIMER_NUM_RETURN=5" } };
	/**
	 * Same format as SIMPLE_ROWS; these rows are added only when the composite is not built as
	 * simple.
	 */
	static final String[][] MORE_ROWS = {
			{ "Pick a probe", "PRIMER_PICK_INTERNAL_OLIGO=0" },
			{ "Probe size (min, opt, max)", "PRIMER_INTERNAL_MIN_SIZE=18", "PRIMER_INTERNAL_OPT_SIZE=20",
					"PRIMER_INTERNAL_MAX_SIZE=27" },
			{ "Probe Tm (min, opt, max) \u00b0C", "PRIMER_INTERNAL_MIN_TM=57", "PRIMER_INTERNAL_OPT_TM=60",
					"PRIMER_INTERNAL_MAX_TM=63" },
			{ "Max run of one base", "PRIMER_MAX_POLY_X=5" },
			{ "GC clamp (bases)", "PRIMER_GC_CLAMP=0" },
			{ "Max Ns accepted", "PRIMER_MAX_NS_ACCEPTED=0" },
			{ "Monovalent, divalent cations (mM)", "PRIMER_SALT_MONOVALENT=50", "PRIMER_SALT_DIVALENT=1.5" },
			{ "dNTP (mM), oligo (nM)", "PRIMER_DNTP_CONC=0.6", "PRIMER_DNA_CONC=50" },
			{ "Max library mispriming", "PRIMER_MAX_LIBRARY_MISPRIMING=12" } };

	/**
	 * Null until setObject is called; edited and the profile combo do nothing to it while it is
	 * null.
	 */
	private P3GlobalSettings settings;
	/**
	 * Maps each field to its primer3 tag. Insertion order is creation order, so setObject fills
	 * the fields row by row.
	 */
	private final Map<Text, String> fields = new LinkedHashMap<Text, String>();
	/**
	 * Checkboxes made for PRIMER_PICK_ tags, each mapped to its tag.
	 */
	private final Map<Button, String> flags = new LinkedHashMap<Button, String>();
	/**
	 * Fields whose current text failed the check, in the order they last became invalid; getError
	 * reports the first one.
	 */
	private final List<Text> invalid = new ArrayList<Text>();

	/** simple: the main primer settings only, without probe, salt and library settings. */
	public GlobalSettingsComposite(Composite parent, int style, boolean simple) {
		super(parent, style);
		// Four columns: the row label plus up to three field cells, which is why addRows pads
		// short rows.
		setLayout(new GridLayout(4, false));
		new Label(this, SWT.NONE).setText("PCR profile");
		Combo profiles = new Combo(this, SWT.READ_ONLY);
		profiles.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		profiles.setItems(PCRProfiles.getProfileNames().toArray(new String[0]));
		// select shows the first profile name but sends no Selection event, so no profile is
		// loaded until the user picks one.
		profiles.select(0);
		profiles.addListener(SWT.Selection, e -> {
			if (settings == null)
				return;
			// Writes the profile's values into the bound settings. The form still shows the old
			// text, so setObject is run again to copy the new values into every field.
			PCRProfiles.loadSettings(profiles.getText(), settings, true);
			setObject(settings);
		});
		addRows(SIMPLE_ROWS);
		if (!simple)
			addRows(MORE_ROWS);
	}

	private void addRows(String[][] rows) {
		for (String[] row : rows) {
			new Label(this, SWT.NONE).setText(row[0]);
			// Cells 1 to 3 of the row. When the row has fewer fields, an empty Label fills each
			// missing cell so the next row starts in column 0. For example, the GC row has two
			// fields, so cell 3 gets a blank label.
			for (int i = 1; i < 4; i++) {
				if (i >= row.length) {
					new Label(this, SWT.NONE);
					continue;
				}
				// "PRIMER_MIN_SIZE=18" splits into tag PRIMER_MIN_SIZE and default 18. A range
				// such as "100-300" has no '=' of its own, so index 1 is the whole value.
				String tag = row[i].split("=")[0], primer3Default = row[i].split("=")[1];
				// A PRIMER_PICK_ tag is an on/off choice, so it gets a checkbox that stores "1" or
				// "0" instead of a text field.
				if (tag.startsWith("PRIMER_PICK_")) {
					Button flag = new Button(this, SWT.CHECK);
					flag.addListener(SWT.Selection, e -> settings.set(tag, flag.getSelection() ? "1" : "0"));
					flags.put(flag, tag);
					continue;
				}
				Text text = new Text(this, SWT.BORDER);
				GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
				data.widthHint = 70;
				text.setLayoutData(data);
				// The primer3 default appears greyed only while the field is empty, which matches
				// the rule that an empty field leaves the tag unset.
				text.setMessage(primer3Default);
				text.addListener(SWT.Modify, e -> edited(text, tag));
				fields.put(text, tag);
			}
		}
	}

	private void edited(Text text, String tag) {
		String value = text.getText().trim();
		// A _RANGE tag accepts one or more space-separated ranges, for example "100-300 400-600";
		// "100-300," fails. Any other tag accepts an optionally negative decimal, for example
		// "1.5" or "-2"; ".5" and "1e3" fail. Empty text always passes.
		boolean valid = value.isEmpty() || (tag.endsWith("_RANGE") ? value.matches("\\d+-\\d+(\\s+\\d+-\\d+)*")
				: value.matches("-?\\d+(\\.\\d+)?"));
		text.setBackground(valid ? null : getDisplay().getSystemColor(SWT.COLOR_RED));
		// Removing first keeps each field in the list at most once. A field that turns valid drops
		// out of the list; one that is still invalid moves to the end.
		invalid.remove(text);
		if (!valid)
			invalid.add(text);
		else if (settings != null)
			settings.set(tag, value.isEmpty() ? null : value);
	}

	/** Shows the settings and edits them from now on. */
	public void setObject(P3GlobalSettings settings) {
		// Set before the texts change: setText fires Modify, so each field's edited runs and
		// writes its value back into these settings. An empty value is written back as null.
		this.settings = settings;
		for (Map.Entry<Text, String> field : fields.entrySet()) {
			String value = settings.get(field.getValue());
			field.getKey().setText(value == null ? "" : value);
		}
		for (Map.Entry<Button, String> flag : flags.entrySet())
			flag.getKey().setSelection(settings.getDouble(flag.getValue(), 0) != 0);
	}

	/** Why the settings shown cannot be used, or null when they can. */
	public String getError() {
		if (invalid.isEmpty())
			return null;
		// Reports only the first invalid field, by tag, with its current text, for example "Not a
		// valid value for PRIMER_MIN_TM: 5x".
		return "Not a valid value for " + fields.get(invalid.get(0)) + ": " + invalid.get(0).getText();
	}
}
