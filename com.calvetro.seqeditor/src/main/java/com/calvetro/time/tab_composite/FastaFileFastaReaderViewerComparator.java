/*
 * Orders TimeSequence rows in a JFace viewer by the column the user last chose: column 0 by
 * position in the editor input's sequence list, 1 by name, 2 by length, and any other index leaves
 * order unchanged. setColumn updates the shared sort column and direction state that compare then
 * reads, so it must be called before the viewer re-sorts.
 */
package com.calvetro.time.tab_composite;

import com.calvetro.javabiotoolkit.io.FASTAFileHandler;
import com.calvetro.seqeditor.editors.TimeEditorInput;
import com.calvetro.seqeditor.editors.TimeSequence;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

public class FastaFileFastaReaderViewerComparator extends ViewerComparator {
	private int propertyIndex;
	private static final int ASCENDING = 1;
	private int direction = ASCENDING;
	private FASTAFileHandler fastaFileHandler;
	TimeEditorInput editorInput;

	public FastaFileFastaReaderViewerComparator( TimeEditorInput editorInput ) {
		this.propertyIndex = 0;
		direction = ASCENDING;
		this.fastaFileHandler = editorInput.getFastaFileHandler();
		this.editorInput = editorInput;
	}

	public int getDirection() {
		// Gives the SWT arrow flag for the column header, DOWN while ascending.
		return direction == ASCENDING ? SWT.DOWN : SWT.UP;
	}

	public void setColumn( int column ) {
		if ( column == this.propertyIndex ) {
			// Same column as last sort; toggle the direction
			direction = 1 - direction;
		}
		else {
			// New column; do an ascending sort
			this.propertyIndex = column;
			direction = ASCENDING;
		}
	}

	@Override
	public int compare( Viewer viewer, Object e1, Object e2 ) {
		TimeSequence s1 = ( TimeSequence ) e1;
		TimeSequence s2 = ( TimeSequence ) e2;
		int rc = 0;
		switch ( propertyIndex ) {
			case 0:
				// Restores the order the sequences have in the input list, by list index.
				rc = editorInput.getSequences().indexOf( s1 ) - editorInput.getSequences().indexOf( s2 );
				break;
			case 1:
				rc = s1.getSequenceName().compareTo( s2.getSequenceName() );
				break;
			case 2:
				rc = ( int ) ( s1.length() - s2.length() );
				break;
			default:
				rc = 0;
		}
		// If descending order, flip the direction
		if ( direction != ASCENDING ) {
			rc = -rc;
		}
		return rc;
	}

}
