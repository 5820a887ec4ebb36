package com.calvetro.seqeditor.editors;

import java.io.File;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Input of the Multi-FASTA manager: one FASTA or FASTQ file. Two inputs on the same path are
 * equal, so opening the file again brings its editor forward.
 */
public class DBManagerEditorInput implements IEditorInput {

	private final File file;
	private final boolean fastq;

	/**
	 * @param fastq what the caller took the file for; the editor reads the format from the
	 *            content.
	 */
	public DBManagerEditorInput(File file, boolean fastq) {
		if (file == null) {
			throw new IllegalArgumentException("file can not be null");
		}
		this.file = file;
		this.fastq = fastq;
	}

	public File getFile() {
		return file;
	}

	public boolean isFastq() {
		return fastq;
	}

	/**
	 * False keeps the input out of the recently opened list.
	 */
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
		return file.getName();
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		return file.getAbsolutePath();
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof DBManagerEditorInput
				&& ((DBManagerEditorInput) obj).file.getAbsolutePath().equals(file.getAbsolutePath());
	}

	@Override
	public int hashCode() {
		return file.getAbsolutePath().hashCode();
	}
}
