/*
 * Static file helpers: filtering File lists by substrings of base names or extensions, appending
 * and copying single files through FileChannel transfers, copying folders under a free name, and
 * walking directory trees for folders whose names or paths contain given keys. The filter methods
 * return the input list itself when no names or extensions are given, and otherwise build a new
 * list. The tree walks stop descending at a matched folder.
 */
package com.calvetro.seqeditor.model.management;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class ManagementUtils {

	public static List<File> filterFilesByName(List<File> files, List<String> names, boolean ignoreCase) {
		// Returns the same list object, not a copy.
		if(names == null || names.size() == 0) {
			return files;
		}
		
		List<File> arrayFiles = new ArrayList<File>();
		
		for(File f : files) {
			// getBaseName drops only the last extension, so "seq.v2.fasta" is tested as "seq.v2".
			String basename = FilenameUtils.getBaseName(f.getName());
			
			if(ignoreCase) {
				basename = basename.toLowerCase();
			}
			
			for(String n : names) {
				if(ignoreCase) {
					n = n.toLowerCase();
				}
				
				// A file is added once per name it contains, so a file matching two names appears
				// twice.
				if(basename.indexOf(n) != -1) {
					arrayFiles.add(f);
				}
			}
		}
		
		return arrayFiles;
	}
	
	
	public static List<File> filterFilesByExtension(List<File> files, List<String> extensions, boolean ignoreCase) {
		if(extensions == null || extensions.size() == 0) {
			return files;
		}
		
		List<File> arrayFiles = new ArrayList<File>();
		
		for(File f : files) {
			String extension = FilenameUtils.getExtension(f.getName());

			if(ignoreCase) {
				extension = extension.toLowerCase();
			}
			
			for(String e : extensions) {

				// The keyword "null" selects files with no extension; it is compared before
				// lowercasing, so only the lowercase form works.
				if(e.equals("null") && extension.isEmpty()) {
					arrayFiles.add(f);
				} else {
					if(ignoreCase) {
						e = e.toLowerCase();
					}
					// Substring test: "fa" keeps both ".fa" and ".fasta" files.
					if(extension.indexOf(e) != -1) {					
						arrayFiles.add(f);
					}
				}
			}
		}
		
		return arrayFiles;
	}	
	
	

	/**
	 * Keeps the files whose base name contains none of the names. A null or empty list returns
	 * the input list itself.
	 */
	public static List<File> excludeFilesByName(List<File> files, List<String> names, boolean ignoreCase) {
		if(names == null || names.size() == 0) {
			return files;
		}
		
		List<File> arrayFiles = new ArrayList<File>();
		
		for(File f : files) {
			String basename = FilenameUtils.getBaseName(f.getName());
			
			if(ignoreCase) {
				basename = basename.toLowerCase();
			}
			
			boolean excluded = false;
			for(String n : names) {
				if(ignoreCase) {
					n = n.toLowerCase();
				}
				
				if(basename.indexOf(n) != -1) {
					excluded = true;
				}
			}
			// Each file is kept at most once, unlike filterFilesByName.
			if(!excluded) {
				arrayFiles.add(f);
			}
		}
		
		return arrayFiles;
	}
	
	
	/**
	 * Keeps the files whose extension contains none of the extensions. There is no "null" keyword
	 * here.
	 */
	public static List<File> excludeFilesByExtension(List<File> files, List<String> extensions, boolean ignoreCase) {
		if(extensions == null || extensions.size() == 0) {
			return files;
		}
		
		List<File> arrayFiles = new ArrayList<File>();
		
		for(File f : files) {
			String extension = FilenameUtils.getExtension(f.getName());

			if(ignoreCase) {
				extension = extension.toLowerCase();
			}
			
			boolean excluded = false;
			for(String e : extensions) {
				if(ignoreCase) {
					e = e.toLowerCase();
				}
				
				// Substring test as in filterFilesByExtension, so excluding "fa" also drops
				// ".fasta" files.
				if(extension.indexOf(e) != -1) {
					excluded = true;
				}
			}
			if(!excluded) {
				arrayFiles.add(f);
			}
		}
		
		return arrayFiles;
	}	

    /**
     * Opens output in append mode, creating it if it does not exist, and transfers the input from
     * offset 0 with one transferTo call. Closing a stream also closes its channel.
     */
    public static void appendFile(File input, File output) throws IOException  {
        FileInputStream source = new FileInputStream(input);
        FileOutputStream destination = new FileOutputStream(output, true);
        FileChannel sourceFileChannel = source.getChannel();
        FileChannel destinationFileChannel = destination.getChannel();

        try {
        	long size = sourceFileChannel.size();
        	sourceFileChannel.transferTo(0, size, destinationFileChannel);
        } finally {
        	source.close();
        	destination.close();
        	sourceFileChannel.close();
        	destinationFileChannel.close();        	
        }
    }    

    public static void copyFile(File input, File output) throws IOException  {
        FileInputStream source = new FileInputStream(input);
        // Unlike appendFile, the output is opened without append, so any existing contents are
        // replaced.
        FileOutputStream destination = new FileOutputStream(output);
        FileChannel sourceFileChannel = source.getChannel();
        FileChannel destinationFileChannel = destination.getChannel();
        
        try {
        	long size = sourceFileChannel.size();
        	sourceFileChannel.transferTo(0, size, destinationFileChannel);
        } finally {
        	source.close();
        	destination.close();
        	sourceFileChannel.close();
        	destinationFileChannel.close();        	
        }    	
    }
	   
    public static void copyDirectory(File inputFolder, File outputFolder) {
    	String finalName = inputFolder.getName();
        File[] listFiles = inputFolder.listFiles();
    	int counter = 1;
    	
    	// Example: copying "data" into a folder itself named "data" gives "data_1", since
    	// folderNameExists(File, String) compares only the folder's own name; the loop raises the
    	// counter until the suffixed name differs.
    	if(ManagementUtils.folderNameExists(outputFolder, inputFolder.getName())) {
    		while(ManagementUtils.folderNameExists(outputFolder, inputFolder.getName() + "_" + counter)) {
    			counter++;
    		}
    		
    		finalName = finalName + "_" + counter;
    	}       
        
        // The copy is created inside outputFolder; if mkdir fails the method returns without
        // copying anything.
        File outputDir = new File(outputFolder + File.separator + finalName);
        
        if(!outputDir.exists()) {
	        if(!outputDir.mkdir()) {
	        	return;
	        }	            
        }
        
        for(File f : listFiles) {
        	if(f.isFile()) {
        		try {
        			// Each file keeps its name inside outputDir; a failure is printed and the
        			// remaining entries are still copied.
        			FileUtils.copyFileToDirectory(f, outputDir);
        		} catch (IOException e) {
        			e.printStackTrace();
        		}
        	} else {
        		try {
        			// A subfolder is copied as a subfolder of the same name, keeping its files apart.
        			FileUtils.copyDirectoryToDirectory(f, outputDir);
        		} catch (IOException e) {
        			e.printStackTrace();
        		}
        	}
        }
    }
    
    public static File copyFolder(File inputFolder, File outputFolder) {
    	String finalName = inputFolder.getName();
    	int counter = 1;
    	
    	if(ManagementUtils.folderNameExists(outputFolder, inputFolder.getName())) {
    		while(ManagementUtils.folderNameExists(outputFolder, inputFolder.getName() + "_" + counter)) {
    			counter++;
    		}
    		
    		finalName = finalName + "_" + counter;
    	}       
        
        // Unlike copyDirectory, the new folder goes beside outputFolder, under its parent, and
        // only the empty folder is made; the File is returned whether or not mkdir succeeded.
        File outputDir = new File(outputFolder.getParent() + File.separator + finalName);

        if(!outputDir.exists()) {
	        outputDir.mkdir();
        }
        
        return outputDir;
    }    
    
    public static void fileCopy(File file, File outputDir) {
		if(file.isFile()) {
    		try {
    			FileUtils.copyFileToDirectory(file, outputDir);
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    	} else {
    		try {
    			// A directory's contents are copied straight into outputDir rather than into a
    			// subfolder named after it; failures are printed, not thrown.
    			FileUtils.copyDirectory(file, outputDir);
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    	}
    }
    
    public static boolean folderNameExists(File[] outputFolderContents, String name) {
    	for(File f : outputFolderContents) {
    		// Case-insensitive, and only directories count.
    		if(f.isDirectory() && f.getName().equalsIgnoreCase(name)) {
    			return true;
    		}
    	}
    	
    	return false;
    }
    
    public static boolean folderNameExists(File outputFolder, String name) {
    	// Tests only outputFolder's own name, not its contents.
    	if(outputFolder.isDirectory() && outputFolder.getName().equalsIgnoreCase(name)) {
    		return true;
    	}
    	
    	return false;
    }
    
    public static List<File> getDirectoryListRecursive(File parent, String[] names) {
    	List<File> listMatchFolders = new ArrayList<File>();
    	List<File> listMatchSubFolders = new ArrayList<File>();
    	
    	for(File f : parent.listFiles()) {
    		if(f.isDirectory()) {
    			boolean matches = false;
    			
    			// Case-insensitive substring match; the loop stops at the first name that matches.
    			for(int nameIndex = 0; nameIndex < names.length && !matches; nameIndex++) {    				
    				if(f.getName().toLowerCase().indexOf(names[nameIndex].toLowerCase()) >= 0) {
    					matches = true;
    				}
    			}
    			
    			
    			// A non-matching folder is searched recursively; a matching one is added without
    			// looking inside it.
    			if(!matches) {
    				listMatchSubFolders = getDirectoryListRecursive(f, names);
    				
    				for(File file : listMatchSubFolders) {
    					listMatchFolders.add(file);
    				}
    			} else {
    				listMatchFolders.add(f);
    			}
    		}
    	}
    	
    	return listMatchFolders;
    }
    
    
	public static void getMatchingDirectories(File parent, String[] keys, List<MatchingFile> matchingFiles) {
		boolean matches = false;
		
	    for(File f : parent.listFiles()) {
	    	if(f.isDirectory()) {
	    		matches = false;
	    		
	    		for(String k : keys) {
	    			// Tested against the whole absolute path, case-sensitively, so a key already
	    			// present in parent's path matches every child directory.
	    			int index = f.getAbsolutePath().indexOf(k);

	    			if(index >= 0) {
	    				// The display name starts at the key's first occurrence: key "run" in
	    				// "/data/run1" gives "run1".
	    				MatchingFile matchingFile = new MatchingFile(f.getAbsolutePath(), f.getAbsolutePath().substring(index), true);

	    				matchingFiles.add(matchingFile);
	    				// Each matching key adds its own entry, so a directory matching two keys
	    				// is added twice, each with a full file list from getMatchingList.
	    				matchingFile.addChildren(getMatchingList(f, f.getAbsolutePath()));
	    				matches = true;                						
	    			} 
	    		}
	    		
	    		if(!matches) {
	    			getMatchingDirectories(f, keys, matchingFiles);
	    		}
	    	}
	    }
	}
	
	private static List<MatchingFile> getMatchingList(File parent, String startPath) {	
		List<MatchingFile> listMatching = new ArrayList<MatchingFile>();
		
		for(File child : parent.listFiles()) {
			if(child.isFile()) {
				// Names are relative to startPath and keep the leading separator, for example
				// "/sub/a.fa".
				listMatching.add(new MatchingFile(child.getAbsolutePath(), child.getAbsolutePath().substring(startPath.length()), false));
			} else {
				listMatching.addAll(getMatchingList(child, startPath));
			}
		}
	
		return listMatching;
	}		
}
