package com.calvetro.primers;

import com.calvetro.primer3.P3GlobalSettings;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

@SuppressWarnings("restriction")
public abstract class BasicPrimerFinder {
	static String primer3_tool_name =  "primer3-2.4.0.jar";	
	static String primer3_tool_path =  "primer3-2.4.0.jar";
	static String primer3_tool_cmd;
	protected boolean stillRunning=false;
	protected static int DEFAULT_VERSION = 2;
	protected boolean valid=true;
	String homeFolder;
	String primer3ResultFolder;
	
	public BasicPrimerFinder() {
		String homeFolder = System.getProperty("user.home");
		homeFolder = String.format("%s%sGPRO%sSeqEditor", homeFolder,File.separator,File.separator);
		// The osgi.instance.area.default property, when set, replaces the folder.
		this.homeFolder = System.getProperty("osgi.instance.area.default", homeFolder)
				.replace("@user.home", System.getProperty("user.home")).replaceFirst("^file:", "");
		primer3ResultFolder = String.format("%s%sPrimer3",this.homeFolder,File.separator);
		// These fields are static, so each new finder rewrites the tool path and command for all
		// instances.
		primer3_tool_path = Paths.get(primer3ResultFolder, primer3_tool_name).toString();
		
		primer3_tool_cmd = "java -jar " + primer3_tool_path;
		// Must follow the primer3ResultFolder assignment, because the jar is copied into that
		// folder.
		copyTool();
		
	}
	
	public abstract P3GlobalSettings getGlobalP3Settings();
	public abstract String getSearchName();
	public abstract String getInputSeqName(String resName);
	public abstract P3GlobalSettings getGlobalP3Settings(String resName);
	public abstract void getPrimers(IProgressMonitor monitor);
	public abstract void getMorePrimers(IProgressMonitor monitor);
	public boolean isFinished() {
		return !stillRunning;
	}
	
	public abstract boolean isValid();
	public abstract boolean hasResult();
	public abstract String getErrorsMsg();
	
	
	/**
	 * Writes the sequences of a non-target library source to a file in FASTA format.
	 * An empty source gives an empty file, which primer3 reports as an empty library.
	 *  
	 * @param monitor
	 * @throws SeqLibSourceNotFoundException 
	 */
	protected void writeSeqLib(String outFileName, SeqLibSource nonTargetLibSource, IProgressMonitor monitor) throws SeqLibSource.SeqLibSourceNotFoundException {
		SubMonitor subMonitor = null;  
		if (monitor!=null) {
			monitor.setTaskName("Writing None Target Lib");
		}
		
		BufferedWriter bufferedFileWriter = null;
		try {
			// overwrites any existing file
			bufferedFileWriter = new BufferedWriter(new FileWriter(new File(outFileName)));
			
			for(IInputSequenceSource seqSource : nonTargetLibSource.getSequencesSource()) {
				if (subMonitor!=null && subMonitor.isCanceled()) { 
					break;
				}
		
				String dnaSeq = seqSource.getSequence();
				String seqName = seqSource.getSequenceName();
				// Each record is a ">name" header line followed by the whole sequence on a single
				// line.
				bufferedFileWriter.write(">" + seqName);
				bufferedFileWriter.newLine();
				bufferedFileWriter.write(dnaSeq);
				bufferedFileWriter.newLine();
				if(subMonitor != null) {
					subMonitor.worked(1);
				}
			}
		} catch (IOException e) { 
			// Write errors are only printed; the caller gets a normal return and possibly a
			// partial file.
			e.printStackTrace();
		} finally {
			if (bufferedFileWriter!=null)
				try {
					bufferedFileWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

	}
	
	protected void copyTool() {
		// copy the bundled primer3 jar from the class path into the result folder
		ClassLoader classLoader  = getClass().getClassLoader();
				
		URL url = classLoader.getResource("resources/" + primer3_tool_name);
		File dest = Paths.get(primer3ResultFolder, primer3_tool_name).toFile();
		
		try {
			FileUtils.copyURLToFile(url, dest);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * The command is primer3_tool_cmd, a space and the input file. It runs as an argument list, so
	 * the jar and file paths may contain spaces. Stderr is read on its own thread while stdout is
	 * read, so that neither stream can fill up and stall the process.
	 */
	protected static int runProcess(String command, String outStreamFile, String errStreamFile) throws Exception {
		
	    Process pro = Runtime.getRuntime().exec(new String[] { "java", "-jar", primer3_tool_path,
	    		command.substring(primer3_tool_cmd.length() + 1) });
	    
	    Thread errThread = new Thread(() -> writeStream(errStreamFile, pro.getErrorStream()));
	    errThread.start();
	    writeStream(outStreamFile, pro.getInputStream());
	    errThread.join();
	    
	    pro.waitFor();
	    System.out.println(command + " exitValue() " + pro.exitValue());
	    
	    return pro.exitValue();
	  }

	private static void writeStream(String  outFileName, InputStream inStream)
	{
		// Creates or truncates the target file; copy errors are only printed.
		try (OutputStream out = Files.newOutputStream(Paths.get(outFileName))) {
		    long bytes = inStream.transferTo(out);
		    System.out.println("Bytes transferred: " + bytes);
		} catch (IOException ex) {
		    ex.printStackTrace();
		}
		

	}

}
