package com.calvetro.seqeditor;

import static org.junit.Assert.assertTrue;

import com.calvetro.time.editor.actions.TimeEditorCloseAction;
import com.calvetro.time.editor.actions.TimeEditorCloseAllAction;
import com.calvetro.time.editor.actions.TimeEditorOpenAction;

import java.io.File;

import org.junit.Test;

/**
 * The File menu outside a workbench: with no window to open an editor in, Open reads the file and
 * reports that it cannot open it; Close and Close All have nothing to close.
 */
public class FileMenuTest extends MenuFixture {

	@Test
	public void openWithoutAWorkbenchReportsAnError() throws Exception {
		writeInputs();
		robot.run(new TimeEditorOpenAction(a.getPath())::run, (dialog, s) -> {
		});
		assertTrue(robot.lastMessage(), robot.lastMessage().contains("Cannot open " + a.getPath()));

		robot.run(new TimeEditorCloseAction()::run, (dialog, s) -> {
		});
		robot.run(new TimeEditorCloseAllAction()::run, (dialog, s) -> {
		});
		assertTrue(robot.messages.size() == 1);
		assertTrue(new File(a.getPath()).length() > 0);
	}
}
