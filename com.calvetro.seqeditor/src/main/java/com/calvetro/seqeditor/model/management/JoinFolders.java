/*
 * Finds directories whose names match search keys, lists and copies directory trees, and counts
 * their entries. Matching walks each input folder depth-first, builds one regular expression per
 * key with prepareRegExp, records a hit through setMatchingFile and does not descend into a
 * matched directory. The public search and listing methods are synchronized on the instance.
 */
package com.calvetro.seqeditor.model.management;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;

public class JoinFolders {

	public synchronized List<MatchingFile> getMatchingDirectories(String[] listInputFolders, String[] keys, boolean exact, boolean regexp, boolean caseSensitive) {
		List<MatchingFile> listMatchingFiles = new ArrayList<MatchingFile>();
		
		for(String f : listInputFolders) {
			File tf = new File(f);
			
			// Results from all input folders are concatenated in the order the folders are given.
			List<MatchingFile> mFiles = getMatchingDirectories(tf, keys, exact, regexp, caseSensitive);
			
			if(mFiles != null && mFiles.size() > 0) {
				listMatchingFiles.addAll(mFiles);
			}			
		}
		
		return listMatchingFiles;
	}

	public synchronized List<MatchingFile> getMatchingDirectories(File parent, String[] keys, boolean exact, boolean regexp, boolean caseSensitive) {
		List<MatchingFile> listMatchingFiles = new ArrayList<MatchingFile>();

		boolean matches = false;
		String pattern = null;
		
	    for(File f : parent.listFiles()) {
	    	if(f.isDirectory()) {
	    		
	    		for(String k : keys) {
	    			pattern = prepareRegExp(k, exact, regexp, caseSensitive);

	    			try {
		    			// Pattern.matches needs the whole name to match; a key that is not a valid
		    			// expression throws and is ignored by the empty catch.
		    			if(Pattern.matches(pattern, f.getName())) {
		    				listMatchingFiles = setMatchingFile(listMatchingFiles, f);
		    				matches = true;
		    			}
	    			} catch(Exception pex) {
	    			}
	    		}
	    		
	    		// Subfolders are visited only when no key matched this directory.
	    		if(!matches) {
	    			listMatchingFiles.addAll(getMatchingDirectories(f, keys, exact, regexp, caseSensitive));
	    		}
	    	}
	    	
    		// Reset for the next child, since matches is shared across the loop.
    		matches = false;
	    }
	    
		return listMatchingFiles;
	}
		
	
	private List<MatchingFile> setMatchingFile(List<MatchingFile> listMatchingFiles, File f) {
		boolean matches = true;
		
		// Skip the directory if it is already in the list
		for(MatchingFile e : listMatchingFiles) {
			// Compared by absolute path, the value each MatchingFile is given as its source.
			if(f.getAbsolutePath().equals(e.getSource())) {
				matches = false;
			}
		}
		
		if(matches) {
			MatchingFile matchingFile = new MatchingFile(f.getAbsolutePath(), f.getName(), true);
			listMatchingFiles.add(matchingFile);							
		}
		
		return listMatchingFiles;
	}

	private String prepareRegExp(String term, boolean exact, boolean regexp, boolean caseSens) {
		StringBuilder pattern = new StringBuilder();
		
		if(!caseSens) {
			pattern.append("(?i)");
		}
		
		// Backslash is escaped first so the backslashes added for later characters are not
		// doubled. Example: "a.b" without caseSens gives "(?i).*a\.b.*", matching "xA.by"; with
		// exact it gives "(?i)(a\.b)", matching only a whole name such as "a.b".
		if(!regexp) {
			term = term.replace("\\", "\\\\");
			term = term.replace(".", "\\.");
			term = term.replace("?", "\\?");
			term = term.replace("*", "\\*");			
			term = term.replace("[", "\\[");			
			term = term.replace("]", "\\]");
			term = term.replace("(", "\\(");
			term = term.replace(")", "\\)");
			term = term.replace("|", "\\|");			
			
			if(exact) {
				pattern.append("(" + term + ")");
			} else {
				pattern.append(".*" + term + ".*");				
			}
		} else {
			// With regexp set the term is used unchanged, apart from the case flag.
			pattern.append(term);
		}
		
		
		return pattern.toString();
	}


	
	public synchronized List<MatchingFile> getMatchingRecursiveList(File parent, String startPath) {	
		List<MatchingFile> listMatching = new ArrayList<MatchingFile>();
		
		for(File child : parent.listFiles()) {
			if(child.isFile()) {
				// Only files are listed; the second value is the absolute path with the startPath
				// prefix cut off, so "/d/x/a.fa" under "/d" becomes "/x/a.fa". startPath must be a
				// prefix of every child's absolute path.
				listMatching.add(new MatchingFile(child.getAbsolutePath(), child.getAbsolutePath().substring(startPath.length()), false));
			} else {
				listMatching.addAll(getMatchingRecursiveList(child, startPath));
			}
		}
	
		return listMatching;
	}

	
	/**
	 * Mirrors parent's tree under destination, creating each subfolder before recursing into it;
	 * monitor may be null. A file that fails to copy is printed and the rest are still copied.
	 */
	public void copyFilesRecursive(File parent, File destination, IProgressMonitor monitor) {		
		for(File f : parent.listFiles()) {
			File fileToCreate = new File(destination + File.separator + f.getName());
			
			if(f.isDirectory()) {				
				fileToCreate.mkdir();
				if(monitor != null) {
					monitor.subTask(f.getAbsolutePath());
				}
				copyFilesRecursive(f, fileToCreate, monitor);
				
				if(monitor != null) {
					// A directory's unit of work is reported after all of its contents.
					monitor.worked(1);
				}
			} else {
			    try {	
			    	if(monitor != null) {
			    		monitor.subTask(f.getAbsolutePath());							
			    	}
			    	ManagementUtils.copyFile(f, fileToCreate);
							    	
					if(monitor != null) {
						monitor.worked(1);
					}
				
					
			    } catch (IOException e) {
			        e.printStackTrace();
			    }				
			}
		}
	}
	
	public int getFileCount(File parent) {
		// Starts at 1 to count parent itself, and each subfolder adds its own count. Example: two
		// files and one subfolder holding one file give 1 + 2 + (1 + 1) = 5.
		int counter = 1;
		
		 for(File f : parent.listFiles()) {
	       		if(f.isDirectory()) {
	       			counter += getFileCount(f);
	       		} else {
	       			counter++;
	       		}
	       }
		
		return counter;
	}
}
