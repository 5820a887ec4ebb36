/*
 * Builds a DBManagerEditor straight on a shell over a FASTA or FASTQ file from TestFiles. It
 * presses buttons and fills fields by their visible labels, and reads results back from the record
 * table, the first StyledText, the last wrapping status label and files in the temporary folder.
 * open also starts a 50 ms timer that answers each visible message dialog with OK and records its
 * title, so actions that raise dialogs do not block and tests can assert which dialogs appeared.
 * The timer stops once close has disposed the shell.
 */
package com.calvetro.seqeditor.editors;

import static com.calvetro.testing.TestFiles.FASTA;
import static com.calvetro.testing.TestFiles.FASTQ;
import static com.calvetro.testing.TestFiles.read;
import static com.calvetro.testing.TestFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Multi-FASTA manager through its own controls, on a Shell under Xvfb: createPartControl needs
 * no workbench site, so the editor is given its input and built on the shell. The runnables' own
 * results are tested in dbmanager.runnables; here, what the editor passes them and shows.
 */
public class DBManagerEditorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	Display display = Display.getDefault();
	Shell shell;
	File file;
	/** The titles of the message dialogs seen, each answered OK. */
	List<String> dialogs = new ArrayList<String>();

	void open(String name, String content) throws Exception {
		file = write(tmp.getRoot(), name, content);
		shell = new Shell(display);
		shell.setLayout(new FillLayout());
		shell.setSize(1200, 900);
		// setInput runs in an instance initializer of an anonymous subclass, giving the editor its
		// input without a site.
		DBManagerEditor editor = new DBManagerEditor() {
			{
				setInput(new DBManagerEditorInput(file, false));
			}
		};
		editor.createPartControl(shell);
		shell.open();
		display.timerExec(50, new Runnable() {
			public void run() {
				// Stops rescheduling once the shell is gone, so the timer does not outlive the
				// test.
				if (shell.isDisposed())
					return;
				for (Shell s : display.getShells())
					if (s.isVisible() && s.getData() instanceof MessageDialog) {
						dialogs.add(s.getText());
						// Clicks OK inside the message dialog's own shell.
						press(s, "OK");
					}
				display.timerExec(50, this);
			}
		});
	}

	@After
	public void close() {
		if (shell != null)
			shell.dispose();
	}

	/**
	 * Lists all descendants depth first, each parent before its children; field, press and find
	 * all search this list.
	 */
	static List<Control> all(Composite c, List<Control> into) {
		for (Control child : c.getChildren()) {
			into.add(child);
			if (child instanceof Composite)
				all((Composite) child, into);
		}
		return into;
	}

	/** The control after the label with this text. */
	Control field(String label) {
		// The first label with exactly this text wins, and the field is its next sibling in
		// creation order.
		for (Control c : all(shell, new ArrayList<Control>()))
			if (c instanceof Label && label.equals(((Label) c).getText())) {
				List<Control> siblings = Arrays.asList(c.getParent().getChildren());
				return siblings.get(siblings.indexOf(c) + 1);
			}
		throw new AssertionError("No field " + label);
	}

	void set(String label, String text) {
		((Text) field(label)).setText(text);
	}

	void set(String label, int value) {
		((Spinner) field(label)).setSelection(value);
	}

	/**
	 * A check box is toggled before the Selection event, as a click would be, because
	 * notifyListeners changes no state; pressing it twice restores it.
	 */
	static void press(Composite parent, String text) {
		for (Control c : all(parent, new ArrayList<Control>()))
			if (c instanceof Button && text.equals(((Button) c).getText())) {
				if ((c.getStyle() & SWT.CHECK) != 0)
					((Button) c).setSelection(!((Button) c).getSelection());
				c.notifyListeners(SWT.Selection, new Event());
				return;
			}
		throw new AssertionError("No button " + text);
	}

	void press(String text) {
		press(shell, text);
	}

	<T extends Control> List<T> find(Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control c : all(shell, new ArrayList<Control>()))
			if (type.isInstance(c))
				found.add(type.cast(c));
		return found;
	}

	Table table() {
		// The record list is the first Table.
		return find(Table.class).get(0);
	}

	List<String> column(int index) {
		List<String> texts = new ArrayList<String>();
		for (TableItem item : table().getItems())
			texts.add(item.getText(index));
		return texts;
	}

	String result() {
		// The first StyledText is the result area; the second, made when a record is
		// double-clicked, is the sequence editor.
		return find(StyledText.class).get(0).getText();
	}

	/**
	 * The status line is the last label created with SWT.WRAP.
	 */
	String status() {
		Label last = null;
		for (Label label : find(Label.class))
			if ((label.getStyle() & SWT.WRAP) != 0)
				last = label;
		return last.getText();
	}

	/**
	 * Pumps events for a fixed time, queuing an empty 20 ms timer whenever the queue is empty.
	 */
	void spin(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end)
			if (!display.readAndDispatch())
				display.timerExec(20, () -> {
				});
	}

	@Test
	public void listsTheRecordsAndShowsAndSavesARange() throws Exception {
		open("a.fa", FASTA);
		// The columns are the number from 1, the whole header and the length over joined lines;
		// seq_10's 8 is ACGTAC plus GT.
		assertEquals(Arrays.asList("1", "2", "3"), column(0));
		assertEquals(Arrays.asList("seq_10 ten", "seq_2", "seq_1 one"), column(1));
		assertEquals(Arrays.asList("8", "4", "4"), column(2));
		assertTrue(status(), status().startsWith("FASTA file with 3 records."));

		// Selecting records 2 and 3 sets the range, counted from 1 as in the list.
		table().setSelection(new int[] { 1, 2 });
		table().notifyListeners(SWT.Selection, new Event());
		// Rows 1 and 2, counted from 0, appear in the range as 2 and 3.
		assertEquals(2, ((Spinner) field("From")).getSelection());
		assertEquals(3, ((Spinner) field("To")).getSelection());
		press("Show range");
		// The shown range has no trailing newline, but the saved file ends with one.
		assertEquals(">seq_2\nGGCC\n>seq_1 one\nAATT", result());
		set("Output file", "range.fa");
		press("Save range to output");
		assertEquals(">seq_2\nGGCC\n>seq_1 one\nAATT\n", read(new File(tmp.getRoot(), "range.fa")));

		set("From", 3);
		set("To", 1);
		press("Show range");
		// From after To is refused in the status line, and nothing is shown.
		assertEquals("From must not be after To.", status());

		// The file open here is never an output.
		set("Output file", file.getPath());
		press("Save range to output");
		assertEquals("The output file must not be the file open here.", status());
		// The open file stays untouched, and no message dialog was raised.
		assertEquals(FASTA, read(file));
		assertTrue(dialogs.isEmpty());
	}

	@Test
	public void showsRecordsByNameAndOpensOneInTheSequenceEditor() throws Exception {
		open("a.fa", FASTA);
		press("Show by names");
		// An empty names field is refused.
		assertEquals("Enter at least one name.", status());
		set("Names (whole headers), one per line", "seq_1 one\n\nnope\nseq_1 one\n");
		press("Show by names");
		// The blank line and the repeated name are dropped: two distinct names are asked for, one
		// is found and nope is reported, and seq_1 one is shown once.
		assertEquals(">seq_1 one\nAATT\n", result());
		assertEquals("Names found: 1 of 2. Not found: nope", status());

		table().setSelection(new int[] { 0, 1 });
		table().notifyListeners(SWT.Selection, new Event());
		press("Use selected names");
		// The headers of the selected rows fill the names field, one per line, each ending with a
		// newline.
		assertEquals("seq_10 ten\nseq_2\n", ((Text) field("Names (whole headers), one per line")).getText());

		// A double-click opens the record, its lines joined, in the editable sequence area.
		table().setSelection(0);
		// DefaultSelection is the double-click event.
		table().notifyListeners(SWT.DefaultSelection, new Event());
		StyledText sequence = find(StyledText.class).get(1);
		// The record's lines ACGTAC and GT are joined.
		assertEquals("ACGTACGT", sequence.getText());
		assertTrue(sequence.getEditable());
	}

	@Test
	public void searchesHeadersInTheListAndInTheFile() throws Exception {
		open("a.fa", FASTA);
		// An empty term would match everywhere: no job runs.
		press("Count in file");
		// Both file actions refuse an empty term in the same way.
		assertEquals("Enter a search term.", status());
		press("Replace in file");
		assertEquals("Enter a search term.", status());
		// With regular expressions on, seq_( is an unclosed group and is reported as invalid; the
		// second press turns the option off.
		press("Regular expression");
		set("Term", "seq_(");
		press("Count in list");
		assertTrue(status(), status().startsWith("Invalid regular expression"));
		press("Regular expression");

		set("Term", "SEQ_1");
		press("Count in list");
		// SEQ_1 matches seq_10 ten and seq_1 one, so matching ignores case and is not whole-word
		// by default.
		assertEquals("Matching names in the list: 2 of 3.", status());
		press("Whole word");
		press("Count in file");
		// With Whole word on, only seq_1 one matches among the file headers; the next press turns
		// it off.
		assertEquals("Matching headers in the file: 1.", status());
		press("Whole word");

		// Plain text replaces as typed, '$' included; the list changes, the file does not.
		set("Replacement", "$x");
		press("Replace in list");
		// Each match of seq_1 becomes the literal $x: seq_10 ten gives $x0 ten, so $ is not read
		// as a group reference.
		assertEquals(Arrays.asList("$x0 ten", "seq_2", "$x one"), column(1));
		assertEquals(FASTA, read(file));
		set("Output file", "list.csv");
		press("Export list to CSV");
		File csv = new File(tmp.getRoot(), "list.csv");
		// Export runs in the background and ends with a message dialog titled File saved
		// sucessfully; this waits up to 10 seconds for the timer to record it.
		long end = System.currentTimeMillis() + 10000;
		while (dialogs.isEmpty() && System.currentTimeMillis() < end)
			spin(50);
		// The fields are quoted and separated by semicolons, each row ends with a separator, and
		// the rows hold the replaced list, not the file.
		assertEquals("\"#\";\"Name\";\"Length\";\n\"1\";\"$x0 ten\";\"8\";\n\"2\";\"seq_2\";\"4\";\n\"3\";\"$x one\";\"4\";\n",
				read(csv));
		// Reload reads the file again and drops the list-only replacement.
		press("Reload");
		assertEquals(Arrays.asList("seq_10 ten", "seq_2", "seq_1 one"), column(1));

		set("Output file", "replaced.fa");
		press("Replace to output");
		// Replacing into the output keeps the record's original line breaks (ACGTAC, GT).
		assertEquals(">$x0 ten\nACGTAC\nGT\n>seq_2\nGGCC\n>$x one\nAATT\n", read(new File(tmp.getRoot(), "replaced.fa")));
		set("Output file", "matches.fa");
		press("Save matches to output");
		// Saved matches keep their original headers, chosen by the same case-insensitive term.
		assertEquals(">seq_10 ten\nACGTAC\nGT\n>seq_1 one\nAATT\n", read(new File(tmp.getRoot(), "matches.fa")));

		// In the file: first into a copy, then, once confirmed, in place and listed anew.
		press("Replace in file");
		// By default, Replace in file writes a_copy.fa next to the input, equal to the replaced
		// output, and leaves the input unchanged.
		assertEquals(FASTA, read(file));
		assertEquals(read(new File(tmp.getRoot(), "replaced.fa")), read(new File(tmp.getRoot(), "a_copy.fa")));
		// With the copy option unchecked, the next replace rewrites a.fa itself after a
		// confirmation titled Multi-FASTA Manager, which the timer answers with OK.
		press("Keep the original, write a _copy file");
		press("Replace in file");
		assertEquals(Arrays.asList("File saved sucessfully", "Multi-FASTA Manager"), dialogs);
		assertEquals(read(new File(tmp.getRoot(), "replaced.fa")), read(file));
		assertEquals(Arrays.asList("$x0 ten", "seq_2", "$x one"), column(1));
		// Two headers changed: seq_10 ten and seq_1 one.
		assertEquals("Headers changed in a.fa: 2.", status());
	}

	@Test
	public void sortsIntoTheOutput() throws Exception {
		open("a.fa", FASTA);
		set("Output file", "natural.fa");
		press("Sort naturally to output");
		// Natural order is seq_1, seq_2, seq_10, and the records keep their line breaks.
		assertEquals(">seq_1 one\nAATT\n>seq_2\nGGCC\n>seq_10 ten\nACGTAC\nGT\n", read(new File(tmp.getRoot(), "natural.fa")));

		press("Sort by name list to output");
		// Without a name list file, the sort asks for one.
		assertTrue(status(), status().startsWith("Choose the file of whole headers"));
		set("Name list file", write(tmp.getRoot(), "order.txt", "seq_2\n>seq_1 one\nnope\n").getPath());
		set("Output file", "listed.fa");
		press("Sort by name list to output");
		// A leading > on a list line is ignored, whole headers must match and nope is skipped, so
		// two records are written.
		assertEquals(">seq_2\nGGCC\n>seq_1 one\nAATT\n", read(new File(tmp.getRoot(), "listed.fa")));
		assertTrue(status(), status().startsWith("Records written in the order of order.txt: 2,"));
	}

	@Test
	public void pagesThroughALongSequenceAndSavesTheEditedBlockInItsPlace() throws Exception {
		// 10000 A, 10000 C, 4999 G and a final T make 25000 bases, written in 80-character lines.
		String bases = "A".repeat(10000) + "C".repeat(10000) + "G".repeat(4999) + "T";
		open("long.fa", ">long\n" + bases.replaceAll("(.{80})", "$1\n") + "\n>short\nACGT\n");
		// Shown by index, the joined sequence is broken into lines a text area can draw.
		press("Show range");
		// Shown by index, lines hold 120 bases: 25000 = 208 × 120 + 40, so the last line holds 39
		// G and the T.
		assertTrue(result().startsWith(">long\n" + "A".repeat(120) + "\n"));
		assertTrue(result().endsWith("\n" + "G".repeat(39) + "T\n>short\nACGT"));
		// The 6 characters skipped are the header line with its newline.
		assertEquals(bases, result().substring(6, result().indexOf("\n>short")).replace("\n", ""));

		table().setSelection(0);
		table().notifyListeners(SWT.DefaultSelection, new Event());
		// Opening this sequence first raises the large-sequence notice.
		assertEquals(Arrays.asList("Very large sequence notice"), dialogs);
		StyledText sequence = find(StyledText.class).get(1);
		// The sequence opens in 10000-base blocks, and the position label uses the locale's number
		// format.
		assertEquals("A".repeat(10000), sequence.getText());
		NumberFormat number = NumberFormat.getInstance();
		assertTrue(find(Label.class).stream().anyMatch(l -> l.getText().equals("Showing sequence positions from 1 to "
				+ number.format(10000) + " of " + number.format(25000))));
		press("Next >");
		assertEquals("C".repeat(10000), sequence.getText());
		press("Next >");
		// The last block ends with the last base.
		assertEquals("G".repeat(4999) + "T", sequence.getText());

		// Saved, an edited block replaces only itself; saved again, its new end is kept.
		sequence.replaceTextRange(0, 4999, "NN");
		// The first 4999 G became NN, so the block is now NNT; only that block is replaced, and
		// the record is written back as one unbroken line.
		press("Save sequence");
		assertEquals(">long\n" + "A".repeat(10000) + "C".repeat(10000) + "NNT\n>short\nACGT\n", read(file));
		// The second save uses the block's new length of 3: NN replaced by G gives GT, with no
		// leftovers of the old 5000-base block.
		sequence.replaceTextRange(0, 2, "G");
		press("Save sequence");
		assertEquals(">long\n" + "A".repeat(10000) + "C".repeat(10000) + "GT\n>short\nACGT\n", read(file));
		// Previous goes back to the C block.
		press("< Previous");
		assertEquals("C".repeat(10000), sequence.getText());

		// Another sequence opens at its first block.
		table().setSelection(1);
		table().notifyListeners(SWT.DefaultSelection, new Event());
		assertEquals("ACGT", sequence.getText());
		// Each save raised its own Edit sequence dialog.
		assertEquals(Arrays.asList("Very large sequence notice", "Edit sequence", "Edit sequence"), dialogs);
	}

	@Test
	public void worksOnAFastqFileAndShowsItsReadsReadOnly() throws Exception {
		open("r.fq", FASTQ);
		// FASTQ records are listed by name without the @, with their read lengths.
		assertEquals(Arrays.asList("r_10", "r_2"), column(1));
		assertEquals(Arrays.asList("4", "2"), column(2));
		assertTrue(status(), status().startsWith("FASTQ file with 2 records."));
		set("From", 2);
		set("To", 2);
		press("Show range");
		// A FASTQ range shows all four lines of a record.
		assertEquals("@r_2\nGG\n+\nII", result());

		table().setSelection(1);
		table().notifyListeners(SWT.DefaultSelection, new Event());
		StyledText sequence = find(StyledText.class).get(1);
		assertEquals("GG", sequence.getText());
		// FASTQ reads open read-only.
		assertFalse(sequence.getEditable());
	}
}
