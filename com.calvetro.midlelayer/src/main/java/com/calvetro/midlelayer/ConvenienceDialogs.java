/*
 * Builds ready-to-open SWT file dialogs and JFace message dialogs for loading and saving FASTA,
 * CSV and GFF/GTF files and for the prompts shown around them. Every method is static and returns
 * the dialog unopened, so the caller opens it and reads the chosen path or pressed-button index.
 * Each file-dialog builder first picks parallel filter-name and filter-pattern arrays by SWT
 * platform, then settles the starting folder and proposed name. The nucleic-acid save dialog
 * passes its proposed name through suggestSafeName so that it does not clash with an existing
 * file. The FASTA-exists prompt parses the target file under a progress dialog and picks one of
 * three button sets from what it finds.
 */
package com.calvetro.midlelayer;

import com.calvetro.javabiotoolkit.exceptions.FastaReaderNotParsedException;
import com.calvetro.javabiotoolkit.io.FASTAReader;
import com.calvetro.utils.FilenameUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Holds only static factory methods and no fields, so every call is independent and calls can come
 * in any order.
 */
public class ConvenienceDialogs {

	/**
	 * Returns an unopened single-selection dialog with five filters; open() then gives the chosen
	 * path, or null when cancelled. filterPath must not be null, since the File constructor below
	 * throws NullPointerException on null.
	 */
	public static FileDialog openFastaFile(Shell parentShell, String filterPath) {
		
		String fastaFilterNames[], fastaFilterExtensions[];
		// Each file-dialog builder repeats this platform test: win32 and wpf get short patterns,
		// and other platforms get the spelled-out lists. Names and extensions are parallel arrays,
		// so entry i of one labels entry i of the other, and both must keep the same length.
		if ((SWT.getPlatform().equals("win32"))||(SWT.getPlatform().equals("wpf"))) {
			 fastaFilterNames = new String[] {"Generic FASTA files (*.fasta ; *.fa ; *.seq ; *.fsa)", "Nucleic acid FASTA files (*.fna ; *.ffn)", "Amino acid FASTA files (*.faa)", "Plain text files (*.txt)", "All files (*.*)" };
			 fastaFilterExtensions = new String[] {"*.fasta;*.fa;*.seq;*.fsa",
													 "*.fna;*.ffn",
													 "*.faa",
													 "*.txt",
													 "*.*" }; 
		}
		else {
			 fastaFilterNames = new String[] {"Generic FASTA files (*.fasta ; *.fa ; *.seq ; *.fsa)", "Nucleic acid FASTA files (*.fna ; *.ffn)", "Amino acid FASTA files (*.faa)", "Plain text files (*.txt)", "All files (*)" };
			 // Upper- and lower-case spellings are listed one by one so that names such as
			 // READS.FASTA or reads.Fa still pass where pattern matching is case sensitive. The
			 // last entry is "*" rather than "*.*", so names without a dot also show.
			 fastaFilterExtensions = new String[] {"*.fasta;*.fastA;*.fasTa;*.fasTA;*.faSta;*.faStA;*.faSTa;*.faSTA;*.fAsta;*.fAstA;*.fAsTa;*.fAsTA;*.fASta;*.fAStA;*.fASTa;*.fASTA;*.Fasta;*.FastA;*.FasTa;*.FasTA;*.FaSta;*.FaStA;*.FaSTa;*.FaSTA;*.FAsta;*.FAstA;*.FAsTa;*.FAsTA;*.FASta;*.FAStA;*.FASTa;*.FASTA;*.fa;*.fA;*.Fa;*.FA;*.seq;*.seQ;*.sEq;*.sEQ;*.Seq;*.SeQ;*.SEq;*.SEQ;*.fsa;*.fsA;*.fSa;*.fSA;*.Fsa;*.FsA;*.FSa;*.FSA"
					 								 , "*.fna;*.fnA;*.fNa;*.fNA;*.Fna;*.FnA;*.FNa;*.FNA;*.ffn;*.ffN;*.fFn;*.fFN;*.Ffn;*.FfN;*.FFn;*.FFN"
													 , "*.faa;*.faA;*.fAa;*.fAA;*.Faa;*.FaA;*.FAa;*.FAA"
													 , "*.txt;*.txT;*.tXt;*.tXT;*.Txt;*.TxT;*.TXt;*.TXT"
													 , "*"
													 }; 
		}
		// Starting-folder rule: an existing directory is kept, and an existing file is replaced by
		// its parent. Anything else, such as a deleted path or an empty string, falls back to the
		// user's home folder; "/data/run1/reads.fa" gives "/data/run1".
		File filterPathFile = new File (filterPath);
		if (!filterPathFile.isDirectory()) {
			if (filterPathFile.isFile())
				filterPath = filterPathFile.getParent();
			else
				filterPath = System.getProperty("user.home");
		}
			
		// SWT.SINGLE limits the selection to one file.
		FileDialog openFileDialog = new FileDialog(parentShell, SWT.SINGLE);
		openFileDialog.setFilterNames(fastaFilterNames);
		openFileDialog.setFilterExtensions(fastaFilterExtensions);
		openFileDialog.setFilterPath(filterPath);
		return openFileDialog;
	}
	
	/**
	 * Same as openFastaFile, but with four filters and no amino-acid entry, so getFilterIndex
	 * results differ: "Plain text" is index 2 here and index 3 there.
	 */
	public static FileDialog openNucleicAcidFastaFile(Shell parentShell, String filterPath) {
		String fastaFilterNames[], fastaFilterExtensions[];
		if ((SWT.getPlatform().equals("win32"))||(SWT.getPlatform().equals("wpf"))) {
			 fastaFilterNames = new String[] {"Generic FASTA files (*.fasta ; *.fa ; *.seq ; *.fsa)", "Nucleic acid FASTA files (*.fna ; *.ffn)", "Plain text files (*.txt)", "All files (*.*)" };
			 fastaFilterExtensions = new String[] {"*.fasta;*.fa;*.seq;*.fsa",
													 "*.fna;*.ffn",
													 "*.txt",
													 "*.*" }; 
		}
		else {
			 fastaFilterNames = new String[] {"Generic FASTA files (*.fasta ; *.fa ; *.seq ; *.fsa)", "Nucleic acid FASTA files (*.fna ; *.ffn)", "Plain text files (*.txt)", "All files (*)" };
			 fastaFilterExtensions = new String[] {"*.fasta;*.fastA;*.fasTa;*.fasTA;*.faSta;*.faStA;*.faSTa;*.faSTA;*.fAsta;*.fAstA;*.fAsTa;*.fAsTA;*.fASta;*.fAStA;*.fASTa;*.fASTA;*.Fasta;*.FastA;*.FasTa;*.FasTA;*.FaSta;*.FaStA;*.FaSTa;*.FaSTA;*.FAsta;*.FAstA;*.FAsTa;*.FAsTA;*.FASta;*.FAStA;*.FASTa;*.FASTA;*.fa;*.fA;*.Fa;*.FA;*.seq;*.seQ;*.sEq;*.sEQ;*.Seq;*.SeQ;*.SEq;*.SEQ;*.fsa;*.fsA;*.fSa;*.fSA;*.Fsa;*.FsA;*.FSa;*.FSA"
					 								 , "*.fna;*.fnA;*.fNa;*.fNA;*.Fna;*.FnA;*.FNa;*.FNA;*.ffn;*.ffN;*.fFn;*.fFN;*.Ffn;*.FfN;*.FFn;*.FFN"
													 , "*.txt;*.txT;*.tXt;*.tXT;*.Txt;*.TxT;*.TXt;*.TXT"
													 , "*"
													 }; 
		}
		
		File filterPathFile = new File (filterPath);
		if (!filterPathFile.isDirectory()) {
			if (filterPathFile.isFile())
				filterPath = filterPathFile.getParent();
			else
				filterPath = System.getProperty("user.home");
		}
			
		FileDialog openFileDialog = new FileDialog(parentShell, SWT.SINGLE);
		openFileDialog.setFilterNames(fastaFilterNames);
		openFileDialog.setFilterExtensions(fastaFilterExtensions);
		openFileDialog.setFilterPath(filterPath);
		return openFileDialog;
	}
	
	/**
	 * Four filters, with the amino-acid entry at index 1 where openNucleicAcidFastaFile has its
	 * nucleic-acid entry.
	 */
	public static FileDialog openAminoAcidFastaFile(Shell parentShell, String filterPath) {
		String fastaFilterNames[], fastaFilterExtensions[];
		if ((SWT.getPlatform().equals("win32"))||(SWT.getPlatform().equals("wpf"))) {
			 fastaFilterNames = new String[] {"Generic FASTA files (*.fasta ; *.fa ; *.seq ; *.fsa)", "Amino acid FASTA files (*.faa)", "Plain text files (*.txt)", "All files (*.*)" };
			 fastaFilterExtensions = new String[] {"*.fasta;*.fa;*.seq;*.fsa",
													 "*.faa",
													 "*.txt",
													 "*.*" }; 
		}
		else {
			 fastaFilterNames = new String[] {"Generic FASTA files (*.fasta ; *.fa ; *.seq ; *.fsa)", "Amino acid FASTA files (*.faa)", "Plain text files (*.txt)", "All files (*)" };
			 fastaFilterExtensions = new String[] {"*.fasta;*.fastA;*.fasTa;*.fasTA;*.faSta;*.faStA;*.faSTa;*.faSTA;*.fAsta;*.fAstA;*.fAsTa;*.fAsTA;*.fASta;*.fAStA;*.fASTa;*.fASTA;*.Fasta;*.FastA;*.FasTa;*.FasTA;*.FaSta;*.FaStA;*.FaSTa;*.FaSTA;*.FAsta;*.FAstA;*.FAsTa;*.FAsTA;*.FASta;*.FAStA;*.FASTa;*.FASTA;*.fa;*.fA;*.Fa;*.FA;*.seq;*.seQ;*.sEq;*.sEQ;*.Seq;*.SeQ;*.SEq;*.SEQ;*.fsa;*.fsA;*.fSa;*.fSA;*.Fsa;*.FsA;*.FSa;*.FSA"
					 								 , "*.faa;*.faA;*.fAa;*.fAA;*.Faa;*.FaA;*.FAa;*.FAA"
													 , "*.txt;*.txT;*.tXt;*.tXT;*.Txt;*.TxT;*.TXt;*.TXT"
													 , "*"
													 }; 
		}
		
		File filterPathFile = new File (filterPath);
		if (!filterPathFile.isDirectory()) {
			if (filterPathFile.isFile())
				filterPath = filterPathFile.getParent();
			else
				filterPath = System.getProperty("user.home");
		}
			
		FileDialog openFileDialog = new FileDialog(parentShell, SWT.SINGLE);
		openFileDialog.setFilterNames(fastaFilterNames);
		openFileDialog.setFilterExtensions(fastaFilterExtensions);
		openFileDialog.setFilterPath(filterPath);
		return openFileDialog;
	}
	
	/**
	 * fileDirPath is taken as the target folder and fileName as the proposed name; fileName must
	 * not be null because endsWith is called on it.
	 */
	public static FileDialog saveAsNucleicAcidFasta(Shell parentShell, File fileDirPath, String fileName) {
		
		String fastaFilterNames[], fastaFilterExtensions[];
		if ((SWT.getPlatform().equals("win32"))||(SWT.getPlatform().equals("wpf"))) {
			 fastaFilterNames = new String[] {"Generic FASTA files (*.fasta ; *.fa ; *.seq ; *fsa)", "Nucleic acid FASTA files (*.fna ; *.ffn)", "Plain text files (*.txt)", "All files (*.*)" };
			 fastaFilterExtensions = new String[] {"*.fasta;*.fa;*.seq;*.fsa",
													 "*.fna;*.ffn",
													 "*.txt",
													 "*.*" }; 
		}
		else {
			 fastaFilterNames = new String[] {"Generic FASTA files (*.fasta ; *.fa ; *.seq ; *.fsa)", "Nucleic acid FASTA files (*.fna ; *.ffn)", "Plain text files (*.txt)", "All files (*)" };
			 fastaFilterExtensions = new String[] {"*.fasta;*.fastA;*.fasTa;*.fasTA;*.faSta;*.faStA;*.faSTa;*.faSTA;*.fAsta;*.fAstA;*.fAsTa;*.fAsTA;*.fASta;*.fAStA;*.fASTa;*.fASTA;*.Fasta;*.FastA;*.FasTa;*.FasTA;*.FaSta;*.FaStA;*.FaSTa;*.FaSTA;*.FAsta;*.FAstA;*.FAsTa;*.FAsTA;*.FASta;*.FAStA;*.FASTa;*.FASTA;*.fa;*.fA;*.Fa;*.FA;*.seq;*.seQ;*.sEq;*.sEQ;*.Seq;*.SeQ;*.SEq;*.SEQ;*.fsa;*.fsA;*.fSa;*.fSA;*.Fsa;*.FsA;*.FSa;*.FSA"
					 								 , "*.fna;*.fnA;*.fNa;*.fNA;*.Fna;*.FnA;*.FNa;*.FNA;*.ffn;*.ffN;*.fFn;*.fFN;*.Ffn;*.FfN;*.FFn;*.FFN"
													 , "*.txt;*.txT;*.tXt;*.tXT;*.Txt;*.TxT;*.TXt;*.TXT"
													 , "*"
													 }; 
		}
		
		// Adds ".fasta" unless the name already ends with it. Only that exact ending is checked,
		// so "contig" becomes "contig.fasta" and "contig.fa" becomes "contig.fa.fasta".
		if (!fileName.endsWith(".fasta"))
			fileName += ".fasta";
		String filterPath = System.getProperty("user.home");
		FileDialog saveAsFileDialog = new FileDialog(parentShell, SWT.SAVE);
		saveAsFileDialog.setFilterNames(fastaFilterNames);
		saveAsFileDialog.setFilterExtensions(fastaFilterExtensions);
		saveAsFileDialog.setFilterPath(filterPath);
		// With overwrite enabled, the dialog asks the user to confirm before it returns a path
		// that already exists.
		saveAsFileDialog.setOverwrite(true);
		
		// This replaces the filter path set above. filterPath is also updated, so the clash check
		// below looks in the same folder the dialog will show.
		if ((fileDirPath != null)&&(!fileDirPath.getPath().equals(""))) {
			saveAsFileDialog.setFilterPath(fileDirPath.getPath());
			filterPath = fileDirPath.getPath();
		}
		else
			saveAsFileDialog.setFilterPath(System.getProperty("user.home"));
		// The clash check runs on the full path, but only the resulting name is kept. With
		// contig.fasta and contig_1.fasta already in the folder, the dialog proposes
		// contig_2.fasta.
		File safeFile = new File (ConvenienceDialogs.suggestSafeName(new File(filterPath, fileName).getPath()));
		fileName = safeFile.getName();
		saveAsFileDialog.setFileName(fileName);
		return saveAsFileDialog;
	}
	
	/**
	 * Returns fileName unchanged when no file exists at that path. Otherwise it adds or increments
	 * a trailing "_N" on the base name and recurses until a free path is found. For example, base
	 * "seq" becomes "seq_1", and base "seq_9" becomes "seq_10", each followed by the original
	 * extension with its dot. Each taken candidate adds one level of recursion.
	 */
	public static String suggestSafeName(String fileName) {
		String suggestedFileName = fileName;
		File selectedFile = new File (fileName);
		if (selectedFile.exists()) {

				// When the extension is empty no dot is added, so a bare "notes" becomes
				// "notes_1".
				String filenameNoExt = FilenameUtils.getBasename(fileName);
				String filenameExt = FilenameUtils.getExtension(fileName).isEmpty() ? "" : "." + FilenameUtils.getExtension(fileName);
				// The pattern needs an underscore followed by at least one digit at the very end
				// of the base name. "seq_" fails it and becomes "seq__1"; "seq_07" passes and
				// becomes "seq_8".
				String regex = ".*_\\d+$";
				int number = 1;
				if (filenameNoExt.matches(regex)) {
						// lastIndexOf finds the underscore just before the digits, because the
						// digit run holds no underscore; "a_b_3" splits into "a_b" and "3".
						int underscoreIndex = filenameNoExt.lastIndexOf("_");
						try {
							// A digit run too large for an int, such as "seq_99999999999", makes
							// parseInt throw, and the catch then returns the original name that
							// already exists.
							number = Integer.parseInt(filenameNoExt.substring(underscoreIndex+1, filenameNoExt.length()));
							number ++;
							// When the input has no parent folder, getParent is null and the File
							// constructor uses the child name alone, so a bare name stays bare.
							suggestedFileName = new File(selectedFile.getParent(), filenameNoExt.substring(0, underscoreIndex) + "_" + number + filenameExt).getPath();
							return suggestSafeName(suggestedFileName);
						} catch (Exception e) {
							return fileName;
						}					
				} else {
					suggestedFileName = new File(selectedFile.getParent(), filenameNoExt + "_1" + filenameExt).getPath();
					return suggestSafeName(suggestedFileName);
				}
			
		} else {
			return fileName;
		}
	}
	
	/**
	 * filePath here is a whole file: its folder becomes the filter path and its name the proposed
	 * name. Only when filePath is null or empty is fileName plus ".fasta" proposed in the home
	 * folder, so "prot" gives "prot.fasta". No clash check is made.
	 */
	public static FileDialog saveAsAminoAcidFasta(Shell parentShell, File filePath, String fileName) {
		
		String fastaFilterNames[], fastaFilterExtensions[];
		if ((SWT.getPlatform().equals("win32"))||(SWT.getPlatform().equals("wpf"))) {
			 fastaFilterNames = new String[] {"Generic FASTA files (*.fasta ; *.fa ; *.seq ; *fsa)", "Amino acid FASTA files (*.faa)", "Plain text files (*.txt)", "All files (*.*)" };
			 fastaFilterExtensions = new String[] {"*.fasta;*.fa;*.seq;*.fsa",
													 "*.faa",
													 "*.txt",
													 "*.*" }; 
		}
		else {
			 fastaFilterNames = new String[] {"Generic FASTA files (*.fasta ; *.fa ; *.seq ; *.fsa)", "Amino acid FASTA files (*.faa)", "Plain text files (*.txt)", "All files (*)" };
			 fastaFilterExtensions = new String[] {"*.fasta;*.fastA;*.fasTa;*.fasTA;*.faSta;*.faStA;*.faSTa;*.faSTA;*.fAsta;*.fAstA;*.fAsTa;*.fAsTA;*.fASta;*.fAStA;*.fASTa;*.fASTA;*.Fasta;*.FastA;*.FasTa;*.FasTA;*.FaSta;*.FaStA;*.FaSTa;*.FaSTA;*.FAsta;*.FAstA;*.FAsTa;*.FAsTA;*.FASta;*.FAStA;*.FASTa;*.FASTA;*.fa;*.fA;*.Fa;*.FA;*.seq;*.seQ;*.sEq;*.sEQ;*.Seq;*.SeQ;*.SEq;*.SEQ;*.fsa;*.fsA;*.fSa;*.fSA;*.Fsa;*.FsA;*.FSa;*.FSA"
					 								 , "*.faa;*.faA;*.fAa;*.fAA;*.Faa;*.FaA;*.FAa;*.FAA"
													 , "*.txt;*.txT;*.tXt;*.tXT;*.Txt;*.TxT;*.TXt;*.TXT"
													 , "*"
													 }; 
		}
		

		String filterPath = System.getProperty("user.home");
		FileDialog saveAsFileDialog = new FileDialog(parentShell, SWT.SAVE);
		saveAsFileDialog.setFilterNames(fastaFilterNames);
		saveAsFileDialog.setFilterExtensions(fastaFilterExtensions);
		saveAsFileDialog.setFilterPath(filterPath);
		if ((filePath != null)&&(!filePath.getPath().equals(""))) {
			saveAsFileDialog.setFilterPath(filePath.getParent());
			saveAsFileDialog.setFileName(filePath.getName());
		}
		else
			saveAsFileDialog.setFileName(fileName + ".fasta");
		return saveAsFileDialog;
	}
	
	/**
	 * Same layout as saveAsAminoAcidFasta, but with CSV filters and ".csv" appended in the
	 * fallback, so "counts" gives "counts.csv".
	 */
	public static FileDialog saveAsCsvFile(Shell parentShell, File filePath, String fileName) {
		
		String csvFilterNames[], csvFilterExtensions[];
		if ((SWT.getPlatform().equals("win32"))||(SWT.getPlatform().equals("wpf"))) {
			 csvFilterNames = new String[] {"Comma-separated values files (*.csv)", "Plain text files (*.txt)", "All files (*.*)" };
			 csvFilterExtensions = new String[] {"*.csv",
													 "*.txt",
													 "*.*" }; 
		}
		else {
			 csvFilterNames = new String[] {"Comma-separated values files (*.csv)", "Plain text files (*.txt)", "All files (*)" };
			 csvFilterExtensions = new String[] {"*.csv;*.csV;*.cSv;*.cSV;*.Csv;*.CsV;*.CSv;*.CSV;"
					 								 , "*.txt;*.txT;*.tXt;*.tXT;*.Txt;*.TxT;*.TXt;*.TXT"
													 , "*"
													 }; 
		}
		

		String filterPath = System.getProperty("user.home");
		FileDialog saveAsFileDialog = new FileDialog(parentShell, SWT.SAVE);

		// The dialog asks the user to confirm before returning an existing path.
		saveAsFileDialog.setOverwrite(true);
		saveAsFileDialog.setFilterNames(csvFilterNames);
		saveAsFileDialog.setFilterExtensions(csvFilterExtensions);
		saveAsFileDialog.setFilterPath(filterPath);
		if ((filePath != null)&&(!filePath.getPath().equals(""))) {
			saveAsFileDialog.setFilterPath(filePath.getParent());
			saveAsFileDialog.setFileName(filePath.getName());
		}
		else
			saveAsFileDialog.setFileName(fileName + ".csv");
		return saveAsFileDialog;
	}
	
	/**
	 * Both platform branches carry the same two patterns; only the second label differs.
	 */
	public static FileDialog saveAsAnnotationFile(Shell parentShell, String fileName, File dir) {
		String gffFilterNames[], gffFilterExtensions[];
		if ((SWT.getPlatform().equals("win32"))||(SWT.getPlatform().equals("wpf"))) {
			 gffFilterNames = new String[] {"Generic Feature Format files (*.gff)", "Gene Transfer Format files (*.gtf)"};
			 gffFilterExtensions = new String[] {"*.gff",
													 "*.gtf"
													 }; 
		}
		else {
			 gffFilterNames = new String[] {"Generic Feature Format files (*.gff)", "Gene Transfer Format (*.gtf)"};
			 gffFilterExtensions = new String[] {"*.gff",
													 "*.gtf"
													 }; 
		}
		FileDialog saveAsFileDialog = new FileDialog(parentShell, SWT.SAVE);
		saveAsFileDialog.setOverwrite(true);
		saveAsFileDialog.setFilterNames(gffFilterNames);
		saveAsFileDialog.setFilterExtensions(gffFilterExtensions);
		// dir is used as the folder; a null or empty dir falls back to the home folder.
		if ((dir != null)&&(!dir.getPath().equals(""))) {
			saveAsFileDialog.setFilterPath(dir.getPath());
		} else {
			saveAsFileDialog.setFilterPath(System.getProperty("user.home"));
		}
		// Names already ending in .gff, .gtf or .gff3 are kept, and any other gets ".gff": "genes"
		// gives "genes.gff" and "genes.txt" gives "genes.txt.gff". The test is case sensitive, so
		// "genes.GFF" gives "genes.GFF.gff".
		if ((fileName.endsWith(".gff"))||(fileName.endsWith(".gtf"))||(fileName.endsWith(".gff3")))
			saveAsFileDialog.setFileName(fileName);
		else
			saveAsFileDialog.setFileName(fileName + ".gff");
		return saveAsFileDialog;
	}
	
	public static MessageDialog closeUnsavedConfirm(Shell parentShell, String title) {
		// open() returns the index of the pressed button: 0 save as, 1 close without saving, 2
		// cancel. Button 0 is the default.
		return new MessageDialog(parentShell, "Warning: Unsaved changes", null, "Do you want to save the changes you made to \"" + title + "\"?", MessageDialog.WARNING, new String[] {"Save as...", "Close without saving", "Cancel"}, 0);
	}
	
	public static MessageDialog closeSavedConfirm(Shell parentShell, String title) {
		// Four buttons, so the indices shift from closeUnsavedConfirm: 1 is Save, 2 close without
		// saving and 3 cancel. Code handling the result of one of these dialogs cannot be reused
		// for the other.
		return new MessageDialog(parentShell, "Warning: Unsaved changes", null, "Do you want to save the changes you made to \"" + title + "\"?", MessageDialog.WARNING, new String[] {"Save as...", "Save", "Close without saving", "Cancel"}, 0);
	}
	
	public static MessageDialog openEmptyConfirm (Shell parentShell, int nHeaders) {
		// The singular is used only for exactly one, so 0 and 2 both read "headers", as in
		// "contains 0 headers".
		String headersString = (nHeaders == 1 ? "header" : "headers");
		// Indices are 0 open as template, 1 open another file and 2 cancel.
		return new MessageDialog(parentShell, "Warning: No sequence data", null, "The file you selected contains " + nHeaders + " " + headersString + " and no sequence data. You can open this file and use the headers as a template for edition.", MessageDialog.QUESTION, new String[] {"Open as template", "Open another file...", "Cancel"}, 0);
	}
	
	public static MessageDialog chooseDnaOrRnaOrAmino (Shell parentShell) {
		// Indices are 0 DNA, 1 RNA and 2 amino acids; DNA is the default.
		return new MessageDialog(parentShell, "Warning: Unable to detect sequence type", null, "How would you like to open this sequence?", MessageDialog.QUESTION, new String[] {"As DNA", "As RNA", "As amino acids"}, 0);
	}
	
	/**
	 * Parses the named file on a worker thread under a progress dialog, then picks the prompt.
	 * Failures from creating the reader propagate directly, and parse failures arrive wrapped in
	 * InvocationTargetException.
	 */
	public static MessageDialog confirmDialogFastaFileExists(Shell parentShell, String sequenceDescription, String fileName) throws FileNotFoundException, IOException, FastaReaderNotParsedException, InvocationTargetException, InterruptedException {
		
		MessageDialog questionDialog;
		File filePath = new File(fileName);		
		// filePath, far and sequenceDescription are read inside the anonymous runnable below, so
		// they must stay effectively final.
		FASTAReader far = new FASTAReader(filePath, Charset.defaultCharset());
	    ProgressMonitorDialog progressMonitor = new ProgressMonitorDialog(parentShell);
	    IRunnableWithProgress runnable = new IRunnableWithProgress(){
			@Override
	        public void run(IProgressMonitor progressMonitor) throws InvocationTargetException{
	        
	    	      // Total work is the file length in bytes cast to int; lengths above
	    	      // Integer.MAX_VALUE wrap in that cast.
	    	      progressMonitor.beginTask("Checking file contents:", (int)filePath.length());
		          try {
		        	  far.parse(true, progressMonitor);
		          	progressMonitor.subTask("Searching for \"" + sequenceDescription + "\" in file FASTA headers.\nThis could take some time depending on the number of FASTA records in the file. Please wait...");
		          	progressMonitor.done();
	            } catch (FileNotFoundException exception ){
	            	// run may only throw InvocationTargetException, so I/O failures are wrapped
	            	// here and reach the caller through progressMonitor.run.
	            	throw new InvocationTargetException(exception);
	            } catch (IOException exception ) {
	            	throw new InvocationTargetException(exception);
	            }
	    	 }
		 };		 
		try {
			// fork=true runs the parse off the UI thread, and cancelable=true shows a Cancel
			// button. run blocks until the runnable ends, so far is fully parsed before the checks
			// below.
			progressMonitor.run(true, true, runnable);
			// Three outcomes share button meanings: 0 Cancel, 1 Replace, 2 Append, 3 Update. Index
			// 0 is the default, so Enter cancels. A file with no records offers only Cancel and
			// Replace.
			if (far.getFastaRecords().size()==0) {
				questionDialog = new MessageDialog(parentShell, "Warning: File exists", null, "The file you selected does not seem to be a FASTA file. Do you want to replace it?", MessageDialog.QUESTION, new String[] {"Cancel", "Replace"}, 0);
				return questionDialog;
			}
			
			// findRecords looks up records by sequenceDescription. No match offers Append as well;
			// a match adds Update too.
			if (far.findRecords(sequenceDescription).size()==0) {
				questionDialog = new MessageDialog(parentShell, "Warning: File exists", null, "The file you selected is a FASTA file. Do you want to replace it or append the sequence to the end of the existing file?", MessageDialog.QUESTION, new String[] {"Cancel", "Replace", "Append"}, 0);
				return questionDialog;
			} else {
				questionDialog = new MessageDialog(parentShell, "Warning: Sequence exists", null, "The file you selected is a FASTA file and it already contains a record with the same header. Do you want to replace the file or update it with the new sequence?", MessageDialog.QUESTION, new String[] {"Cancel", "Replace", "Append", "Update"}, 0); 
				return questionDialog;
			}
		}
		catch(InvocationTargetException exception) {
	        throw exception;
	    }
		catch(InterruptedException exception) {
	        throw exception;
	    }
	}
	
/**
 * Same decision and button indices as the overload above, but on a reader the caller must already
 * have parsed. This overload never calls parse and shows no progress.
 */
public static MessageDialog confirmDialogFastaFileExists(Shell parentShell, String sequenceDescription, FASTAReader far) throws FileNotFoundException, IOException, FastaReaderNotParsedException {
		
		MessageDialog questionDialog;		
			if (far.getFastaRecords().size()==0) {
				questionDialog = new MessageDialog(parentShell, "Warning: File exists", null, "The file you selected does not seem to be a FASTA file. Do you want to replace it?", MessageDialog.QUESTION, new String[] {"Cancel", "Replace"}, 0);
				return questionDialog;
			}
			
			if (far.findRecords(sequenceDescription).size()==0) {
				questionDialog = new MessageDialog(parentShell, "Warning: File exists", null, "The file you selected is a FASTA file. Do you want to replace it or append the sequence to the existing file?", MessageDialog.QUESTION, new String[] {"Cancel", "Replace", "Append"}, 0);
				return questionDialog;
			} else {
				questionDialog = new MessageDialog(parentShell, "Warning: Sequence exists", null, "The file you selected is a FASTA file and it already contains a record with your sequence name. Do you want to replace the file or update it with the new sequence?", MessageDialog.QUESTION, new String[] {"Cancel", "Replace", "Append", "Update"}, 0); 
				return questionDialog;
			}
	}
	
	public static MessageDialog appendOrReplace(Shell parentShell, String sequenceDescription, String fileName) {
		
		// Indices are 0 Append, 1 Replace, 2 Cancel, with Append as the default.
		// sequenceDescription and fileName go in unquoted, and the title is empty.
		return new MessageDialog(parentShell, "", null, "There is a record titled " + sequenceDescription + " in the file " + fileName + ". Do you want to replace it?", MessageDialog.QUESTION, new String[] {"Append", "Replace", "Cancel"}, 0);
	}
	
	public static MessageDialog sequenceDescription(Shell parentShell, String sequenceDescription, String fileName) {
		
		// Builds the same dialog as appendOrReplace, with the same text and button order.
		return new MessageDialog(parentShell, "", null, "There is a record titled " + sequenceDescription + " in the file " + fileName + ". Do you want to replace it?", MessageDialog.QUESTION, new String[] {"Append", "Replace", "Cancel"}, 0);
	}
	
	public static void main (String[] argv) {
		// Manual check of the numbered-suffix pattern used by suggestSafeName: "_1" and "foo_12"
		// print true and the other four print false, since each of those lacks an underscore
		// directly before a final digit run.
		String regex = ".*_\\d+$";
		System.out.println("_1".matches(regex));
		System.out.println("123_45as".matches(regex));
		System.out.println("123456789".matches(regex));
		System.out.println("".matches(regex));
		System.out.println("foo_12".matches(regex));
		System.out.println("aa123bb".matches(regex));
		// Prints the path unchanged when nothing exists there, and otherwise the first free "_N"
		// variant.
		System.out.println (suggestSafeName("/home/user/eclipse/2019-09/eclipse/notice.html"));
	}

}
