package com.calvetro.seqeditor.editors;

import java.io.File;

/**
 * A sequence editor outside a workbench, on a parsed FASTA file, for the tests of the panels and
 * dialogs that hold one: the editor has its input but no site and no part control.
 */
public final class TimeEditorTesting
{

	private TimeEditorTesting()
	{
	}


	public static TimeEditor editorOn(File fastaFile) throws Exception
	{
		final TimeEditorInput input = new TimeEditorInput(fastaFile);
		input.loadInputFile(null);
		return new TimeEditor()
		{
			{
				setInput(input);
				editorInput = input;
			}
		};
	}
}
