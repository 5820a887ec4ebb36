/*
 * Runs one primer3 search for a single input sequence as an external process and keeps the parsed
 * result for later queries. getPrimers builds a folder for the sequence under the result folder,
 * optionally writes non-target FASTA libraries, writes the primer3 input file, runs the tool and
 * reads its output back into retval. stillRunning is set at the start of that call and cleared at
 * its end. isValid, hasResult and getErrorsMsg read the state getPrimers leaves behind (the valid
 * flag, retval and runtimeEx), so their answers describe the last completed run.
 */
package com.calvetro.primers;

import com.calvetro.primer3.P3GlobalSettings;
import com.calvetro.primer3.P3ReaderWriter;
import com.calvetro.primer3.P3RetVal;
import com.calvetro.primer3.SeqArgs;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;

public class SingleplexPrimerSearch extends BasicPrimerFinder {
	private InputSeqArgs args;
	/**
	 * Parsed primer3 result; null until getPrimers builds one, and isValid and hasResult treat
	 * null as no result.
	 */
	private P3RetVal retval = null;
	private Integer returnValue = null; // Value retuned by running the process
	/**
	 * Message of an exception caught in getPrimers; when set, getErrorsMsg returns it in place of
	 * primer3's own errors.
	 */
	private String runtimeEx = null;
	/**
	 * Stem for the folder and file names, e.g. a sequence named "my seq" gives folder my_seq
	 * holding my_seq.p3.input, my_seq.p3.output and my_seq.p3.errors.
	 */
	private String seqName;

	public SingleplexPrimerSearch(InputSeqArgs inputArgs) {
		this.args = inputArgs;
		this.seqName = args.getSeqArgs().getSequenceName().replace(" ", "_");// just simple
																				// file
																				// name
	}

	@Override
	public P3GlobalSettings getGlobalP3Settings() {
		return args.getGlobalSettings();
	}

	@Override
	public String getSearchName() {
		return args.getSeqArgs().getSequenceName();
	}

	@Override
	public String getInputSeqName(String resName) {
		// Only the name of this search's one sequence maps back to its source sequence; any other
		// name yields an empty string.
		if (resName.equals(this.args.getSequenceName()))
			return args.getSourceSequenceName();
		else
			return "";
	}

	@Override
	public P3GlobalSettings getGlobalP3Settings(String resName) {
		return args.getGlobalSettings();
	}

	@Override
	public void getPrimers(IProgressMonitor monitor) {
		stillRunning = true;
		// The flag is reset so an earlier failed run does not carry over; a nonzero exit or a
		// caught exception sets it false again.
		setValid(true);
		Path newFolder = Paths.get(primer3ResultFolder, seqName);
		String p3InputFile = String.format("%s.p3.input", seqName);
		String p3InputFilePath = Paths.get(primer3ResultFolder, seqName, p3InputFile).toString();
		String outputFilePath = Paths.get(primer3ResultFolder, seqName, String.format("%s.p3.output", seqName))
				.toString();
		String errFilePath = Paths.get(primer3ResultFolder, seqName, String.format("%s.p3.errors", seqName)).toString();

		// Failures to remove or create the folder are only printed and the run goes on; a write
		// that then fails is caught by the block below.
		try {
			Files.deleteIfExists(newFolder);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		try {
			Files.createDirectories(newFolder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		P3GlobalSettings globalP3Settings = args.getGlobalSettings();

		try {

			// The library paths are kept in the settings object, which other searches may share, so
			// the paths of an earlier search are cleared first.
			globalP3Settings.getPrimersArgs().repeatLibraryFilename = null;
			globalP3Settings.getOligosArgs().repeatLibraryFilename = null;
			if (args.getPrimersNonTargetLibSource() != null) {
				System.out.println(args.getPrimersNonTargetLibSource());
				String primersNonTargetLibFile = Paths.get(primer3ResultFolder, seqName, "primersNonTargetLib.fasta")
						.toString();
				// The library is written and its path stored before the input file is written
				// below, so the settings passed to writeP3File carry the path.
				writeSeqLib(primersNonTargetLibFile, args.getPrimersNonTargetLibSource(), monitor);
				globalP3Settings.getPrimersArgs().repeatLibraryFilename = primersNonTargetLibFile;
			}
			// The probe library is used only when internal oligos are picked; otherwise the oligo
			// library path stays null from the reset above.
			if (args.p3GlobalSettings.isPickInternalOligo())
				if (args.getProbesNonTargetLibSource() != null) {
					String probesNonTargetLibFile = Paths.get(primer3ResultFolder, seqName, "probesNonTargetLib.fasta")
							.toString();
					writeSeqLib(probesNonTargetLibFile, args.getProbesNonTargetLibSource(), monitor);
					System.out.println(args.getProbesNonTargetLibSource());
					globalP3Settings.getOligosArgs().repeatLibraryFilename = probesNonTargetLibFile;
				}

			globalP3Settings.setDump(true);
			P3ReaderWriter.writeP3File(p3InputFilePath, args, globalP3Settings);
			// This P3RetVal is handed to _adjust_seq_args and is replaced by the result read from
			// the output file once the tool has run.
			retval = new P3RetVal(globalP3Settings, args.getSeqArgs());
			args.getSeqArgs()._adjust_seq_args(globalP3Settings, retval);
			returnValue = runProcess(primer3_tool_cmd + " " + p3InputFilePath, outputFilePath, errFilePath);
			// read_from_file takes a list of sequence arguments, so the one sequence is wrapped in
			// a one-element list and the first result is taken.
			ArrayList<SeqArgs> sa = new ArrayList<SeqArgs>();
			sa.add(args.getSeqArgs());

			// A nonzero exit marks the search invalid, but the output is still read so the errors
			// primer3 wrote can reach getErrorsMsg.
			if (returnValue != 0) {
				setValid(false);
			}

			retval = P3RetVal.read_from_file(outputFilePath, globalP3Settings, sa).get(0);

		} catch (Exception e) {
			e.printStackTrace();
			runtimeEx = e.getMessage();
			setValid(false);
		}

		stillRunning = false;
	}

	private void setValid(boolean valid) {
		this.valid = valid;
	}

	@Override
	public void getMorePrimers(IProgressMonitor monitor) {
	}

	@Override
	public boolean isValid() {
		// A true flag holds only if a result exists and primer3 reported neither global nor
		// per-sequence errors.
		if (valid) {
			if (this.retval == null) {
				return false;
			} else if (retval.get_glob_err().isEmpty() && retval.get_per_sequence_err().isEmpty()) {
				return valid;
			} else
				return false;
		}

		return valid;
	}

	@Override
	public boolean hasResult() {
		// True only when best_pairs has at least one pair; a missing result or an empty pair list
		// both count as no result.
		if (retval == null || retval.best_pairs == null)
			return false;
		else if (retval.best_pairs.pairs.size() > 0)
			return true;
		else
			return false;
	}

	@Override
	public String getErrorsMsg() {
		// Global errors come before per-sequence errors in the joined text; an exception message,
		// when present, replaces both.
		String err = "";
		if (retval != null) {
			if (!retval.get_glob_err().isEmpty())
				err += retval.get_glob_err();
			if (!retval.get_per_sequence_err().isEmpty())
				err += retval.get_per_sequence_err();
		}
		if (runtimeEx != null)
			return runtimeEx;
		return err;
	}

	public P3RetVal getRetValue() {
		return retval;
	}

}
