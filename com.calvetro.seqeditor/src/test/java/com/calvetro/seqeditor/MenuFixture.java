package com.calvetro.seqeditor;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.swt.widgets.Shell;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Two FASTA files in an input folder and an empty output folder, for the menu tests.
 */
public abstract class MenuFixture {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	protected final DialogRobot robot = new DialogRobot();

	protected File a, b, out;

	protected void writeInputs() throws IOException {
		File in = tmp.newFolder("in");
		out = tmp.newFolder("out");
		a = write(new File(in, "a.fasta"), ">seq_10 first\nATGGCTGCTAAATAGCC\n>seq_2\nNNNNNNNNACGT\n>seq_1\nACGTACGTAC\n");
		b = write(new File(in, "b.fasta"), ">x_2\nAAAACCCC\n>x_1\nGGGGTTTTATG\n");
	}

	protected static File write(File f, String text) throws IOException {
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	protected static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	protected String read(String outName) throws IOException {
		return read(new File(out, outName));
	}

	/** Fills the input files and the output folder of a batch dialog. */
	protected void fill(Shell s) {
		DialogRobot.set(s, "Input files:", a.getPath() + "\n" + b.getPath());
		DialogRobot.set(s, "Output folder:", out.getPath());
	}
}
