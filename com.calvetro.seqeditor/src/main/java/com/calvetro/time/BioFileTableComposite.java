package com.calvetro.time;

import java.io.File;

import org.eclipse.swt.widgets.Composite;

/**
 * Base for tabs listing the sequences of a file.
 */
public abstract class BioFileTableComposite extends Composite implements ITimeTab
{
	protected File directory;	// Folder at which a browser dialog may first open

	public BioFileTableComposite(Composite parent, int style)
	{
		super(parent, style);
	}

	/**
	 * A path that does not exist is ignored. A file is replaced by its folder, then unreadable
	 * folders are walked upward.
	 */
	@Override
	public void setDirectory(File f)
	{
		if (f.exists())
		{
			if (f.isFile())
				f = f.getParentFile();
			if (f.isDirectory())
				while (!f.canRead())
					f = f.getParentFile();
			this.directory = f;
		}
	}
}
