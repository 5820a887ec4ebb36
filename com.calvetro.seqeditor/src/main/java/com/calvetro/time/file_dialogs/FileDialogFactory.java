package com.calvetro.time.file_dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * A factory for creating FileDialog objects.
 * 
 */
public class FileDialogFactory {

	// Different lists of filter names and extensions for different import and
	// export cases under Windows platform.
	
	private static String[] nucleotideFastaFilterNamesWindows = {
			"Generic FASTA files (*.fasta ; *.fa ; *.seq ; *fsa)",
			"Nucleic acid FASTA files (*.fna ; *.ffn)",
			"Plain text files (*.txt)", "All files (*.*)" 
			};
	
	private static String[] peptideFastaFilterNamesWindows = {
			"Generic FASTA files (*.fasta ; *.fa ; *.seq ; *.fsa)",
			"Amino acid FASTA files (*.faa)", "Plain text files (*.txt)",
			"All files (*.*)" 
			};
	
	private static String[] bitmapImageFilterNamesWindows = {
			"PNG image files (*.png)", "JPEG image files (*.jpg ; *.jpeg)",
			"TIFF image files (*.tif ; *.tiff)", "All files (*.*)" 
			};
	
	private static String[] pngImageFilterNamesWindows = {
			"PNG image files (*.png)", "All files (*.*)" 
			};
	
	private static String[] jpegImageFilterNamesWindows = {
			"JPEG image files (*.jpg ; *.jpeg)", "All files (*.*)" 
			};
	
	private static String[] tiffImageFilterNamesWindows = {
			"TIFF image files (*.tif ; *.tiff)", "All files (*.*)"
			};
	
	private static String[] csvFilterNamesWindows = {
			"CSV files (*.csv)", "All files (*.*)" 
			};

	private static String[] gffFilterNamesWindows = {
			"GFF files (*.GFF)", "All files (*.*)" 
			};

	/**
	 * Unix names end in "All files (*)" rather than "(*.*)" to match the "*" catch-all pattern
	 * used on these platforms. A file with no dot in its name would not match "*.*".
	 */
	private static String[] nucleotideFastaFilterNamesUnix = {
			"Generic FASTA files (*.fasta ; *.fa ; *.seq ; *.fsa)",
			"Nucleic acid FASTA files (*.fna ; *.ffn)",
			"Plain text files (*.txt)", "All files (*)" 
			};
	
	private static String[] peptideFastaFilterNamesUnix = {
			"Generic FASTA files (*.fasta ; *.fa ; *.seq ; *.fsa)",
			"Amino acid FASTA files (*.faa)", "Plain text files (*.txt)",
			"All files (*)" 
			};
	
	private static String[] bitmapImageFilterNamesUnix = {
			"PNG image files (*.png)", "JPEG image files (*.jpg ; *.jpeg)",
			"TIFF image files (*.tif ; *.tiff)", "All files (*)" 
			};
	
	private static String[] pngImageFilterNamesUnix = {
			"PNG image files (*.png)", "All files (*)" 
			};
	
	private static String[] jpegImageFilterNamesUnix = {
			"JPEG image files (*.jpg ; *.jpeg)", "All files (*)" 
			};
	
	private static String[] tiffImageFilterNamesUnix = {
			"TIFF image files (*.tif ; *.tiff)", "All files (*)" };
	
	private static String[] csvFilterNamesUnix = {
			"CSV files (*.csv)", "All files (*)" 
			};

	private static String[] gffFilterNamesUnix = {
			"GFF files (*.gff)", "All files (*)" 
			};

	/**
	 * Each extensions array lines up by index with the names array of the same file type and
	 * platform. SWT shows name i for pattern entry i, so both arrays must keep the same length and
	 * order. Patterns inside one entry are separated by ";" and are grouped under that one name.
	 */
	private static String[] nucleotideFastaFilterExtensionsWindows = {
			"*.fasta;*.fa;*.seq;*.fsa", "*.fna;*.ffn" ,"*.txt", "*.*"
			};
	
	private static String[] peptideFastaFilterExtensionsWindows = {
			"*.fasta;*.fa;*.seq;*.fsa", "*.faa", "*.txt", "*.*"
			};
	
	private static String[] bitmapImageFilterExtensionsWindows = {
			"*.png", "*.jpg;*.jpeg", "*.tif;*.tiff", "*.*"
			};

	private static String[] pngImageFilterExtensionsWindows = {
			"*.png", "*.*"
			};
	
	private static String[] jpegImageFilterExtensionsWindows = {
			"*.jpg;*.jpeg", "*.*"
			};
	
	private static String[] tiffImageFilterExtensionsWindows = {
			"*.tif;*.tiff", "*.*"
			};
	
	private static String[] csvFilterExtensionsWindows = {
			"*.csv", "*.*"
			};


	private static String[] gffFilterExtensionsWindows = {
			"*.gff;*.gft", "*.*"
			};


	/**
	 * Non-Windows file choosers match these patterns case-sensitively, so each extension is listed
	 * in every upper and lower case spelling. A suffix of n letters needs 2^n entries. Here
	 * "fasta" gives 32, "fa" gives 4, and "seq" and "fsa" give 8 each, so the first filter holds
	 * 52 patterns. Any new extension must be spelled out the same way, or files with other
	 * capitalisation stay hidden.
	 */
	private static String[] nucleotideFastaFilterExtensionsUnix = {
			"*.fasta;*.fastA;*.fasTa;*.fasTA;*.faSta;*.faStA;*.faSTa;*.faSTA;*.fAsta;*.fAstA;*.fAsTa;*.fAsTA;*.fASta;*.fAStA;*.fASTa;*.fASTA;*.Fasta;*.FastA;*.FasTa;*.FasTA;*.FaSta;*.FaStA;*.FaSTa;*.FaSTA;*.FAsta;*.FAstA;*.FAsTa;*.FAsTA;*.FASta;*.FAStA;*.FASTa;*.FASTA;*.fa;*.fA;*.Fa;*.FA;*.seq;*.seQ;*.sEq;*.sEQ;*.Seq;*.SeQ;*.SEq;*.SEQ;*.fsa;*.fsA;*.fSa;*.fSA;*.Fsa;*.FsA;*.FSa;*.FSA",
			"*.fna;*.fnA;*.fNa;*.fNA;*.Fna;*.FnA;*.FNa;*.FNA;*.ffn;*.ffN;*.fFn;*.fFN;*.Ffn;*.FfN;*.FFn;*.FFN",
			"*.txt;*.txT;*.tXt;*.tXT;*.Txt;*.TxT;*.TXt;*.TXT",
			"*"
			};
	
	private static String[] peptideFastaFilterExtensionsUnix = {
			"*.fasta;*.fastA;*.fasTa;*.fasTA;*.faSta;*.faStA;*.faSTa;*.faSTA;*.fAsta;*.fAstA;*.fAsTa;*.fAsTA;*.fASta;*.fAStA;*.fASTa;*.fASTA;*.Fasta;*.FastA;*.FasTa;*.FasTA;*.FaSta;*.FaStA;*.FaSTa;*.FaSTA;*.FAsta;*.FAstA;*.FAsTa;*.FAsTA;*.FASta;*.FAStA;*.FASTa;*.FASTA;*.fa;*.fA;*.Fa;*.FA;*.seq;*.seQ;*.sEq;*.sEQ;*.Seq;*.SeQ;*.SEq;*.SEQ;*.fsa;*.fsA;*.fSa;*.fSA;*.Fsa;*.FsA;*.FSa;*.FSA",
			"*.faa;*.faA;*.fAa;*.fAA;*.Faa;*.FaA;*.FAa;*.FAA", "*.txt;*.txT;*.tXt;*.tXT;*.Txt;*.TxT;*.TXt;*.TXT", "*"
			};
	
	/**
	 * These follow the same case-spelling rule. The PNG, JPEG and TIFF entries must stay at the
	 * same indices as their names in bitmapImageFilterNamesUnix.
	 */
	private static String[] bitmapImageFilterExtensionsUnix = {
			"*.png;*.pnG;*.pNg;*.pNG;*.Png;*.PnG;*.PNg;*.PNG;",
			"*.jpg;*.jpG;*.jPg;*.jPG;*.Jpg;*.JpG;*.JPg;*.JPG;*.jpeg;*.jpeG;*.jpEg;*.jpEG;*.jPeg;*.jPeG;*.jPEg;*.jPEG;*.Jpeg;*.JpeG;*.JpEg;*.JpEG;*.JPeg;*.JPeG;*.JPEg;*.JPEG",
			"*.tif;*.tiF;*.tIf;*.tIF;*.Tif;*.TiF;*.TIf;*.TIF;*.tiff;*.tifF;*.tiFf;*.tiFF;*.tIff;*.tIfF;*.tIFf;*.tIFF;*.Tiff;*.TifF;*.TiFf;*.TiFF;*.TIff;*.TIfF;*.TIFf;*.TIFF",
			"*"
			};
	
	private static String[] pngImageFilterExtensionsUnix = {
			"*.png;*.pnG;*.pNg;*.pNG;*.Png;*.PnG;*.PNg;*.PNG",
			"*"
			};

	private static String[] jpegImageFilterExtensionsUnix = {
			"*.jpg;*.jpG;*.jPg;*.jPG;*.Jpg;*.JpG;*.JPg;*.JPG;*.jpeg;*.jpeG;*.jpEg;*.jpEG;*.jPeg;*.jPeG;*.jPEg;*.jPEG;*.Jpeg;*.JpeG;*.JpEg;*.JpEG;*.JPeg;*.JPeG;*.JPEg;*.JPEG",
			"*"
			};

	private static String[] tiffImageFilterExtensionsUnix = {
			"*.tif;*.tiF;*.tIf;*.tIF;*.Tif;*.TiF;*.TIf;*.TIF;*.tiff;*.tifF;*.tiFf;*.tiFF;*.tIff;*.tIfF;*.tIFf;*.tIFF;*.Tiff;*.TifF;*.TiFf;*.TiFF;*.TIff;*.TIfF;*.TIFf;*.TIFF",
			"*"
			};
	
	/**
	 * "csv" has 3 letters, so it needs 2^3 = 8 spellings.
	 */
	private static String[] csvFilterExtensionsUnix = {
			"*.csv;*.csV;*.cSv;*.cSV;*.Csv;*.CsV;*.CSv;*.CSV",
			"*"
			};

	private static String[] gffFilterExtensionsUnix = {
			"*.gff;*.gft",
			"*"
	};

	
	/**
	 * Gets a new FileDialog for use on importing and exporting files of nucleic acid sequences and annotations in FASTA file format.
	 *
	 * @param parentShell The shell that the dialog will be positioned in front of.
	 * @param style The constant describing the type of file dialog to create. Valid values are SWT.OPEN for an "Open" file dialog, SWT.SAVE for a "Save As" file dialog, and SWT.MULTI for an "Open" file dialog that allows multiple files to be chosen.
	 * @param filterPath The initial directory displayed in the dialog.
	 * @param fileName The initial file name displayed in the dialog.
	 * @return A FileDialog for use on importing and exporting files of nucleic acid sequences and annotations in FASTA file format.
	 */
	public static FileDialog getNucleicAcidFastaFileDialog(Shell parentShell, int style, String filterPath, String fileName) {
		
		String []filterNames;
		String []filterExtensions;
		
		// SWT reports "win32" and "wpf" for its Windows ports. Every other platform string selects
		// the Unix arrays with the case-spelled patterns.
		if( SWT.getPlatform().equals("win32") || SWT.getPlatform().equals("wpf") ) {
			filterNames = nucleotideFastaFilterNamesWindows;
			filterExtensions = nucleotideFastaFilterExtensionsWindows;
		} else {
			filterNames = nucleotideFastaFilterNamesUnix;
			filterExtensions = nucleotideFastaFilterExtensionsUnix;
		}
		
		FileDialog fileDialog = new FileDialog(parentShell, style);
		fileDialog.setFilterNames(filterNames);
		fileDialog.setFilterExtensions(filterExtensions);
		fileDialog.setFilterPath(filterPath);
		// With overwrite enabled, a Save dialog asks the user to confirm before it returns the
		// name of an existing file.
		fileDialog.setOverwrite(true);
		
		fileDialog.setFilterPath(filterPath);
		
		// A null, empty or whitespace-only name leaves the dialog's file name unset. Otherwise the
		// default extension is appended to the name as given, so "contigs" becomes
		// "contigs.fasta". Leading and trailing spaces are kept, because only the check trims.
		if( (fileName != null) && (!fileName.trim().equals("")) ) {
			fileDialog.setFileName(fileName + ".fasta");
		}
		
		return fileDialog;
	}
	
	
	
	/**
	 * Gets a new FileDialog for use on importing and exporting files of amino acid sequences and annotations in FASTA file format.
	 *
	 * @param parentShell The shell that the dialog will be positioned in front of.
	 * @param style The constant describing the type of file dialog to create. Valid values are SWT.OPEN for an "Open" file dialog, SWT.SAVE for a "Save As" file dialog, and SWT.MULTI for an "Open" file dialog that allows multiple files to be chosen.
	 * @param filterPath The initial directory displayed in the dialog.
	 * @param fileName The initial file name displayed in the dialog.
	 * @return A FileDialog for use on importing and exporting files of amino acid sequences and annotations in FASTA file format.
	 */
	public static FileDialog getAminoAcidFastaFileDialog(Shell parentShell, int style, String filterPath, String fileName) {
		
		String []filterNames;
		String []filterExtensions;
		
		if( SWT.getPlatform().equals("win32") || SWT.getPlatform().equals("wpf") ) {
			filterNames = peptideFastaFilterNamesWindows;
			filterExtensions = peptideFastaFilterExtensionsWindows;
		} else {
			filterNames = peptideFastaFilterNamesUnix;
			filterExtensions = peptideFastaFilterExtensionsUnix;
		}

		FileDialog fileDialog = new FileDialog(parentShell, style);
		fileDialog.setFilterNames(filterNames);
		fileDialog.setFilterExtensions(filterExtensions);
		fileDialog.setFilterPath(filterPath);
		fileDialog.setOverwrite(true);
		
		fileDialog.setFilterPath(filterPath);
		
		// Amino acid files also get ".fasta", matching the first, generic filter, rather than
		// ".faa".
		if( (fileName != null) && (!fileName.trim().equals("")) ) {
			fileDialog.setFileName(fileName + ".fasta");
		}

		return fileDialog;
	}
	
	
	
	/**
	 * Gets a new FileDialog for use on importing and exporting bitmap files in PNG, JPEG, TIFF, or any image format.
	 *
	 * @param parentShell The shell that the dialog will be positioned in front of.
	 * @param style The constant describing the type of file dialog to create. Valid values are SWT.OPEN for an "Open" file dialog, SWT.SAVE for a "Save As" file dialog, and SWT.MULTI for an "Open" file dialog that allows multiple files to be chosen.
	 * @param filterPath The initial directory displayed in the dialog.
	 * @param fileName The initial file name displayed in the dialog.
	 * @return A FileDialog for use on importing and exporting bitmap files in PNG, JPEG, TIFF, or any image format.
	 */
	public static FileDialog getBitmapImageFileDialog(Shell parentShell, int style, String filterPath, String fileName) {
		
		String []filterNames;
		String []filterExtensions;
		
		if( SWT.getPlatform().equals("win32") || SWT.getPlatform().equals("wpf") ) {
			filterNames = bitmapImageFilterNamesWindows;
			filterExtensions = bitmapImageFilterExtensionsWindows;
		} else {
			filterNames = bitmapImageFilterNamesUnix;
			filterExtensions = bitmapImageFilterExtensionsUnix;
		}

		FileDialog fileDialog = new FileDialog(parentShell, style);
		fileDialog.setFilterNames(filterNames);
		fileDialog.setFilterExtensions(filterExtensions);
		fileDialog.setFilterPath(filterPath);
		fileDialog.setOverwrite(true);
		
		fileDialog.setFilterPath(filterPath);
		
		// ".png" matches the first filter in the bitmap lists, which is the one shown initially.
		if( (fileName != null) && (!fileName.trim().equals("")) ) {
			fileDialog.setFileName(fileName + ".png");
		}
		
		return fileDialog;
	}
	

	
	/**
	 * Gets a new FileDialog for use on importing and exporting bitmap files in PNG, JPEG, TIFF, or any image format.
	 *
	 * @param parentShell The shell that the dialog will be positioned in front of.
	 * @param style The constant describing the type of file dialog to create. Valid values are SWT.OPEN for an "Open" file dialog, SWT.SAVE for a "Save As" file dialog, and SWT.MULTI for an "Open" file dialog that allows multiple files to be chosen.
	 * @param filterPath The initial directory displayed in the dialog.
	 * @param fileName The initial file name displayed in the dialog.
	 * @param format SWT constant indicating the format of the image file.
	 * @return A FileDialog for use on importing and exporting bitmap files in PNG, JPEG, TIFF, or any image format.
	 */
	public static FileDialog getBitmapImageFileDialog(Shell parentShell, int style, String filterPath, String fileName, int format) {

		String []filterNames;
		String []filterExtensions;
		
		// An unrecognised format constant falls back to the PNG filters. Every branch therefore
		// assigns both arrays before they are used.
		switch(format) {
		
			case SWT.IMAGE_PNG:
				if( SWT.getPlatform().equals("win32") || SWT.getPlatform().equals("wpf") ) {
					filterNames = pngImageFilterNamesWindows;
					filterExtensions = pngImageFilterExtensionsWindows;
				} else {
					filterNames = pngImageFilterNamesUnix;
					filterExtensions = pngImageFilterExtensionsUnix;
				}
				break;
				
			case SWT.IMAGE_JPEG:
				if( SWT.getPlatform().equals("win32") || SWT.getPlatform().equals("wpf") ) {
					filterNames = jpegImageFilterNamesWindows;
					filterExtensions = jpegImageFilterExtensionsWindows;
				} else {
					filterNames = jpegImageFilterNamesUnix;
					filterExtensions = jpegImageFilterExtensionsUnix;
				}
				break;
				
			case SWT.IMAGE_TIFF:
				if( SWT.getPlatform().equals("win32") || SWT.getPlatform().equals("wpf") ) {
					filterNames = tiffImageFilterNamesWindows;
					filterExtensions = tiffImageFilterExtensionsWindows;
				} else {
					filterNames = tiffImageFilterNamesUnix;
					filterExtensions = tiffImageFilterExtensionsUnix;
				}
				break;
				
			default:
				if( SWT.getPlatform().equals("win32") || SWT.getPlatform().equals("wpf") ) {
					filterNames = pngImageFilterNamesWindows;
					filterExtensions = pngImageFilterExtensionsWindows;
				} else {
					filterNames = pngImageFilterNamesUnix;
					filterExtensions = pngImageFilterExtensionsUnix;
				}
				break;
		}

		FileDialog fileDialog = new FileDialog(parentShell, style);
		fileDialog.setFilterNames(filterNames);
		fileDialog.setFilterExtensions(filterExtensions);
		fileDialog.setFilterPath(filterPath);
		fileDialog.setOverwrite(true);
		
		fileDialog.setFilterPath(filterPath);
		// Unlike the other factories, this overload passes fileName through unchanged. No
		// extension is appended and there is no null or blank check, so the caller supplies any
		// suffix.
		fileDialog.setFileName(fileName);
		
		return fileDialog;		
	}
	
	
	
	/**
	 * Gets a new FileDialog for use on importing and exporting bitmap files in PNG format.
	 *
	 * @param parentShell The shell that the dialog will be positioned in front of.
	 * @param style The constant describing the type of file dialog to create. Valid values are SWT.OPEN for an "Open" file dialog, SWT.SAVE for a "Save As" file dialog, and SWT.MULTI for an "Open" file dialog that allows multiple files to be chosen.
	 * @param filterPath The initial directory displayed in the dialog.
	 * @param fileName The initial file name displayed in the dialog.
	 * @return A FileDialog for use on importing and exporting bitmap files in PNG format.
	 */
	public static FileDialog getPNGImageFileDialog(Shell parentShell, int style, String filterPath, String fileName) {
		
		String []filterNames;
		String []filterExtensions;
		
		if( SWT.getPlatform().equals("win32") || SWT.getPlatform().equals("wpf") ) {
			filterNames = pngImageFilterNamesWindows;
			filterExtensions = pngImageFilterExtensionsWindows;
		} else {
			filterNames = pngImageFilterNamesUnix;
			filterExtensions = pngImageFilterExtensionsUnix;
		}

		FileDialog fileDialog = new FileDialog(parentShell, style);
		fileDialog.setFilterNames(filterNames);
		fileDialog.setFilterExtensions(filterExtensions);
		fileDialog.setFilterPath(filterPath);
		fileDialog.setOverwrite(true);
		
		fileDialog.setFilterPath(filterPath);
		
		if( (fileName != null) && (!fileName.trim().equals("")) ) {
			fileDialog.setFileName(fileName + ".png");
		}
		
		return fileDialog;
	}
	

	
	/**
	 * Gets a new FileDialog for use on importing and exporting bitmap files in JPEG format.
	 *
	 * @param parentShell The shell that the dialog will be positioned in front of.
	 * @param style The constant describing the type of file dialog to create. Valid values are SWT.OPEN for an "Open" file dialog, SWT.SAVE for a "Save As" file dialog, and SWT.MULTI for an "Open" file dialog that allows multiple files to be chosen.
	 * @param filterPath The initial directory displayed in the dialog.
	 * @param fileName The initial file name displayed in the dialog.
	 * @return A FileDialog for use on importing and exporting bitmap files in JPEG format.
	 */
	public static FileDialog getJPEGImageFileDialog(Shell parentShell, int style, String filterPath, String fileName) {
		
		String []filterNames;
		String []filterExtensions;
		
		if( SWT.getPlatform().equals("win32") || SWT.getPlatform().equals("wpf") ) {
			filterNames = jpegImageFilterNamesWindows;
			filterExtensions = jpegImageFilterExtensionsWindows;
		} else {
			filterNames = jpegImageFilterNamesUnix;
			filterExtensions = jpegImageFilterExtensionsUnix;
		}

		FileDialog fileDialog = new FileDialog(parentShell, style);
		fileDialog.setFilterNames(filterNames);
		fileDialog.setFilterExtensions(filterExtensions);
		fileDialog.setFilterPath(filterPath);
		fileDialog.setOverwrite(true);
		
		fileDialog.setFilterPath(filterPath);
		
		if( (fileName != null) && (!fileName.trim().equals("")) ) {
			// The filter accepts both ".jpg" and ".jpeg", and the suggested name takes ".jpeg".
			fileDialog.setFileName(fileName + ".jpeg");
		}
		
		return fileDialog;
	}
	
	
	
	/**
	 * Gets a new FileDialog for use on importing and exporting bitmap files in TIFF format.
	 *
	 * @param parentShell The shell that the dialog will be positioned in front of.
	 * @param style The constant describing the type of file dialog to create. Valid values are SWT.OPEN for an "Open" file dialog, SWT.SAVE for a "Save As" file dialog, and SWT.MULTI for an "Open" file dialog that allows multiple files to be chosen.
	 * @param filterPath The initial directory displayed in the dialog.
	 * @param fileName The initial file name displayed in the dialog.
	 * @return A FileDialog for use on importing and exporting bitmap files in TIFF format.
	 */
	public static FileDialog getTIFFImageFileDialog(Shell parentShell, int style, String filterPath, String fileName) {
		
		String []filterNames;
		String []filterExtensions;
		
		if( SWT.getPlatform().equals("win32") || SWT.getPlatform().equals("wpf") ) {
			filterNames = tiffImageFilterNamesWindows;
			filterExtensions = tiffImageFilterExtensionsWindows;
		} else {
			filterNames = tiffImageFilterNamesUnix;
			filterExtensions = tiffImageFilterExtensionsUnix;
		}

		FileDialog fileDialog = new FileDialog(parentShell, style);
		fileDialog.setFilterNames(filterNames);
		fileDialog.setFilterExtensions(filterExtensions);
		fileDialog.setFilterPath(filterPath);
		fileDialog.setOverwrite(true);
		
		fileDialog.setFilterPath(filterPath);
		
		if( (fileName != null) && (!fileName.trim().equals("")) ) {
			// The filter accepts both ".tif" and ".tiff", and the suggested name takes ".tiff".
			fileDialog.setFileName(fileName + ".tiff");
		}
		
		return fileDialog;		
	}

	
	
	/**
	 * Gets a new FileDialog for use on importing and exporting plain text files in comma-delimited format.
	 *
	 * @param parentShell The shell that the dialog will be positioned in front of.
	 * @param style The constant describing the type of file dialog to create. Valid values are SWT.OPEN for an "Open" file dialog, SWT.SAVE for a "Save As" file dialog, and SWT.MULTI for an "Open" file dialog that allows multiple files to be chosen.
	 * @param filterPath The initial directory displayed in the dialog.
	 * @param fileName The initial file name displayed in the dialog.
	 * @return A FileDialog for use on importing and exporting plain text files in comma-delimited format.
	 */
	public static FileDialog getCSVFileDialog(Shell parentShell, int style, String filterPath, String fileName) {
		
		String []filterNames;
		String []filterExtensions;
		
		if( SWT.getPlatform().equals("win32") || SWT.getPlatform().equals("wpf") ) {
			filterNames = csvFilterNamesWindows;
			filterExtensions = csvFilterExtensionsWindows;
		} else {
			filterNames = csvFilterNamesUnix;
			filterExtensions = csvFilterExtensionsUnix;
		}

		FileDialog fileDialog = new FileDialog(parentShell, style);
		fileDialog.setFilterNames(filterNames);
		fileDialog.setFilterExtensions(filterExtensions);
		fileDialog.setFilterPath(filterPath);
		fileDialog.setOverwrite(true);
		
		fileDialog.setFilterPath(filterPath);
		
		if( (fileName != null) && (!fileName.trim().equals("")) ) {
			fileDialog.setFileName(fileName + ".csv");
		}
		
		return fileDialog;
	}
	
	
	/**
	 * Builds a dialog for GFF files using the same steps as the other factories. It appends ".gff"
	 * to a non-blank file name.
	 */
	public static FileDialog getGFFFileDialog(Shell parentShell, int style, String filterPath, String fileName) {

		String []filterNames;
		String []filterExtensions;

		if( SWT.getPlatform().equals("win32") || SWT.getPlatform().equals("wpf") ) {
			filterNames = gffFilterNamesWindows;
			filterExtensions = gffFilterExtensionsWindows;
		} else {
			filterNames = gffFilterNamesUnix;
			filterExtensions = gffFilterExtensionsUnix;
		}

		FileDialog fileDialog = new FileDialog(parentShell, style);
		fileDialog.setFilterNames(filterNames);
		fileDialog.setFilterExtensions(filterExtensions);
		fileDialog.setFilterPath(filterPath);
		fileDialog.setOverwrite(true);

		fileDialog.setFilterPath(filterPath);

		if( (fileName != null) && (!fileName.trim().equals("")) ) {
			fileDialog.setFileName(fileName + ".gff");
		}

		return fileDialog;
	}

}
