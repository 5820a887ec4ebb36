package com.calvetro.fileExplorerBasic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileContentProviderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Folders come first, names ignore case, hidden files are left out, and each element equals
	 * the File that a job builds from the absolute path, so a refresh by path finds it.
	 */
	@Test
	public void listsFoldersFirstSortedByNameWithoutHiddenFiles() throws IOException {
		File root = tmp.getRoot().getAbsoluteFile();
		tmp.newFile("b.fasta");
		tmp.newFile("A.gff");
		tmp.newFile(".hidden");
		tmp.newFolder("zeta");
		tmp.newFolder("Alpha");

		FileExplorerBasic.FileContentProvider provider = new FileExplorerBasic.FileContentProvider();
		Object[] elements = provider.getElements(root);

		assertArrayEquals(new Object[] { new File(root.getPath() + "/Alpha"), new File(root.getPath() + "/zeta"),
				new File(root.getPath() + "/A.gff"), new File(root.getPath() + "/b.fasta") }, elements);
		assertTrue(provider.hasChildren(elements[0]));
		assertEquals(root, provider.getParent(elements[2]));
		assertEquals(0, provider.getElements(null).length);
	}
}
