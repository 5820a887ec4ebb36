/*
 * Holds an array of files as the input of an editor whose name and tooltip are both "Join files".
 * It reports that it does not exist and supplies no image, persistable element or adapter, so the
 * workbench has nothing to save or restore it from. The files are set by the constructor, can be
 * replaced through the setter and are handed back unchanged by the getter.
 */
package com.calvetro.seqeditor.editors;

import java.io.File;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class ManagementFilesEditorInput implements IEditorInput {

    /**
     * Stored as given, with no copy and no null check; whatever array the caller passed is the one
     * callers of getInputFiles receive.
     */
    private File[] inputFiles;

    public ManagementFilesEditorInput(File[] inputFiles) {
        this.inputFiles = inputFiles;
    }

    @Override
    public boolean exists() {
        return false;
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return null;
    }

    @Override
    public String getName() {
        return "Join files";
    }

    @Override
    public IPersistableElement getPersistable() {
        return null;
    }

    @Override
    public String getToolTipText() {
        return "Join files";
    }

    @Override
    public Object getAdapter(Class adapter) {
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (super.equals(obj)) {
            return true;
        } else if (obj instanceof File[]) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return "Join file".hashCode();
    }

    public File[] getInputFiles() {
        return inputFiles;
    }

    public void setInputFile(File[] inputFiles) {
        this.inputFiles = inputFiles;
    }
}
