/*
 * Runs one primer3 multiplex search over a group of input sequences. The constructor tags each
 * sequence with the group name and picks the shared settings and non-target libraries. getPrimers
 * writes the libraries and a primer3 input file into a per-group folder, runs the bundled primer3
 * jar as a separate process and parses its output into a MultiplexResult. stillRunning, valid and
 * runtimeEx hold the run's state for isFinished, isValid and getErrorsMsg.
 */
package com.calvetro.primers;

import com.calvetro.primer3.P3GlobalSettings;
import com.calvetro.primer3.P3ReaderWriter;
import com.calvetro.primer3.P3RetVal;
import com.calvetro.primer3.primer.MultiplexResult;
import com.calvetro.primer3.primer.MultiplexSet;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class MultiplexPrimerSearch extends BasicPrimerFinder {

	private String runtimeEx = null;
	static int counterTrack = 0;
	MultiplexPrimerSearchArgs mArgs;
	List<InputSeqArgs> inputSeqArgs;
	P3GlobalSettings pa;
	SeqLibSource primersNonTarget, probesNonTarget;
	
	public static class MultiplexPrimerSearchArgs{
		String groupName = "Multiplex Group";
		
		public void setSearchName(String name) {
			groupName = name; 
		}
	}

	/**
	 * Keyed by the primer3 sequence name; two inputs with the same name leave only the later one
	 * here.
	 */
	HashMap<String, InputSeqArgs> inputSeqArgsMap = new HashMap<String, InputSeqArgs>();

	ArrayList<P3RetVal> retvals = new ArrayList<P3RetVal>();
	MultiplexResult multiplexResult;

	public MultiplexPrimerSearch(MultiplexPrimerSearchArgs searchArgs, List<InputSeqArgs> inputSeqArgs) {
		this.mArgs = searchArgs; 
		this.inputSeqArgs = inputSeqArgs;
		
		for(InputSeqArgs args : inputSeqArgs) {
			 inputSeqArgsMap.put(args.getSequenceName(), args);
			 
			 // The test repeats for each input, so both libraries come from the first input that
			 // has a primers library, or from the last input if none has one.
			 if (primersNonTarget==null) {
				 primersNonTarget = args.getPrimersNonTargetLibSource();
				 probesNonTarget = args.getProbesNonTargetLibSource();
			 }
			 
			 // Settings come from the first input whose settings are not null; other inputs'
			 // settings are reached only through getGlobalP3Settings(String).
			 if (pa==null) {
				 pa = args.getGlobalSettings();
			 }
			 
			 args.getSeqArgs().setMultiplex(mArgs.groupName);
		}
	}

	@Override
	public P3GlobalSettings getGlobalP3Settings() {
		return pa; 
	}

	@Override
	public String getSearchName() {
		return mArgs.groupName;
	}
		
	@Override
	public String getInputSeqName(String resName) {
		if (inputSeqArgsMap.containsKey(resName)) 
			return inputSeqArgsMap.get(resName).getSourceSequenceName();
		
		return null; 
	}

	@Override
	public P3GlobalSettings getGlobalP3Settings(String resName) {
		if (inputSeqArgsMap.containsKey(resName)) 
			return inputSeqArgsMap.get(resName).getGlobalSettings();
		
		return null; 
	}

	@Override
	public void getPrimers(IProgressMonitor monitor) {
		stillRunning = true;
		setValid(true);
		
		// Example: the default name Multiplex Group becomes Multiplex_Group, giving a folder
		// Primer3/Multiplex_Group that holds Multiplex_Group.p3.input, .p3.output and .p3.errors.
		String groupName = mArgs.groupName.replace(" ", "_");
		
		Path newFolder = Paths.get(primer3ResultFolder , groupName); 
		
		String p3InputFile = String.format("%s.p3.input", groupName);
		String p3InputFilePath = Paths.get(primer3ResultFolder , groupName ,p3InputFile).toString();
		String outputFilePath = Paths.get(primer3ResultFolder , groupName , String.format("%s.p3.output", groupName)).toString();
		String errFilePath = Paths.get(primer3ResultFolder , groupName , String.format("%s.p3.errors", groupName)).toString();
		

		try {
			// deleteIfExists removes only an empty folder; for a folder with files the error is
			// printed and files of the same names are overwritten.
			Files.deleteIfExists(newFolder);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		try {
			Files.createDirectories(newFolder);
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			String primersNonTargetLibFile = null, probesNonTargetLibFile = null;
			// The settings object may be shared with other searches, so the library paths of an
			// earlier search are cleared first.
			pa.getPrimersArgs().repeatLibraryFilename = null;
			pa.getOligosArgs().repeatLibraryFilename = null;
			if (primersNonTarget!=null) {
				primersNonTargetLibFile = Paths.get(primer3ResultFolder , groupName , "primersNonTargetLib.fasta").toString();
				writeSeqLib(primersNonTargetLibFile, primersNonTarget,monitor);
				pa.getPrimersArgs().repeatLibraryFilename = primersNonTargetLibFile;
			}
			
			if (probesNonTarget!=null) {
				probesNonTargetLibFile = Paths.get(primer3ResultFolder , groupName , "probesNonTargetLib.fasta").toString();
				writeSeqLib(probesNonTargetLibFile, probesNonTarget,monitor);
				pa.getOligosArgs().repeatLibraryFilename = probesNonTargetLibFile;
			}
			
			pa.setDump(true);
			P3ReaderWriter.writeP3File(p3InputFilePath, inputSeqArgs, pa);
			for(InputSeqArgs args : inputSeqArgs) {
				P3RetVal retval = new P3RetVal(pa, args.getSeqArgs());
				args.getSeqArgs()._adjust_seq_args(pa, retval);
			}
			// runProcess strips the length of primer3_tool_cmd plus one character from the front,
			// so the command must be exactly this prefix, a space and the input path.
			int returnValue = runProcess(primer3_tool_cmd + " " + p3InputFilePath, outputFilePath, errFilePath);
			// A non-zero exit marks the run invalid but the output is still parsed, and
			// getErrorsMsg stays empty unless an exception follows.
			if(returnValue != 0) {
				setValid(false);
			}

			multiplexResult = P3RetVal.read_from_multiplex_file(outputFilePath, pa, inputSeqArgs);
			
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including the output parse, keeps its message for getErrorsMsg, and
			// multiplexResult keeps its earlier value.
			runtimeEx = e.getMessage();
			setValid(false);
		}

		// Reached after both success and failure, so isFinished becomes true either way.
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
		return valid;

	}

	@Override
	public boolean hasResult() {
		if(multiplexResult != null && multiplexResult.getMultiplexSet() != null && multiplexResult.getMultiplexSet().size() > 0) {
			return true;
		}
		return false;
	}

	@Override
	public String getErrorsMsg() {
		if(runtimeEx != null) {
			return runtimeEx;
		}
		return "";
	}

	/**
	 * Needs a parsed result; until getPrimers has produced one, multiplexResult is null and this
	 * throws a NullPointerException.
	 */
	public P3RetVal[] getRetVals(){
		return multiplexResult.getRetVals();
	}

	public List<MultiplexSet> getResultSets() {
		return multiplexResult.getMultiplexSet();
	}

}
