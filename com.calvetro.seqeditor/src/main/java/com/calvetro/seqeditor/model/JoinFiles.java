/*
 * Joins the named files into one output, replacing any existing output and appending each input in
 * array order; it opens dialogs, so it needs the workbench display thread.
 */
package com.calvetro.seqeditor.model;

import com.calvetro.seqeditor.model.management.ManagementUtils;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

public class JoinFiles {

	public boolean join(String[] joinFiles, String outputFile) {
		// An empty list returns false before the output is touched.
		if(joinFiles.length == 0){
			System.out.println("Error. Invalid join file number");
			return false;
		}
		
		File output = new File(outputFile);

		if(output.exists()) {
			output.delete();
		}
				
		for(String fileName : joinFiles) {
			try {
				ManagementUtils.appendFile(new File(fileName), output);
			} catch (Exception e) {
				
				// A failed append shows an error and the loop goes on, so true is returned even
				// when files were skipped.
				MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Join files", "Failed appending '" + FilenameUtils.getName(fileName) + "' to '" + FilenameUtils.getName(output.getName()) + "'");
			}
		}
		
		return true;
	}
}
