/*
 * Contract for one tab of the time editor, covering its description, file binding, editing
 * commands, lock state, transformations, searches, showing annotation sets, refresh and deleting
 * the selection. Most operations come with a can-check, so a caller can see whether the tab
 * supports an action before running it.
 */
package com.calvetro.time;

import com.calvetro.midlelayer.IAnnotationSet;

import java.io.File;

public interface ITimeTab
{
	// *** Naming
	String getDescription();

	// *** Storage
	File getFile();

	File getDirectory();

	void setFile(File file);

	void setDirectory(File directory);

	boolean canSave();

	boolean canSaveAs();

	// *** Edition
	boolean canUndo();

	void undo();

	boolean canRedo();

	void redo();

	boolean canCut();

	void cut();

	boolean canCopy();

	void copy();

	boolean canPaste();

	void paste();

	// *** Status
	boolean canLockUnlock();

	boolean isLocked();

	void switchLock();

	// *** Transformations
	boolean canTranslate();

	boolean canChangeGeometry();

	boolean canChangeOrientation();

	// *** Search
	boolean canFindORFs();

	boolean canFindMotifs();

	void showHideAnnotationSet(IAnnotationSet annotationSet);

	boolean canShowAnnotationSet(String annotationSetName);
	
	boolean isShowingAnnotationSet(String annotationSetName);
	
	// *** Actualization
	void update();

	void deleteSelection();	
}
