/*
 * Checks joining of sequence files, copying, moving and filtering of files, and copying of
 * folders, all in a temporary folder. Joins are plain text concatenation in the order given: FASTA
 * and FASTQ lines are mixed unchanged, and the output's earlier content is replaced. The copy
 * tests build clashes and subfolders on purpose, then check the resulting names, the content and
 * the sources left behind.
 */
package com.calvetro.seqeditor.jobs.management;

import static com.calvetro.testing.TestFiles.names;
import static com.calvetro.testing.TestFiles.read;
import static com.calvetro.testing.TestFiles.run;
import static com.calvetro.testing.TestFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvetro.seqeditor.model.management.ManagementUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Joining files, and copying or moving files and folders.
 */
public class JoinAndCopyTest {
	/**
	 * A fresh root per test, so the dest, folders and copies names never clash.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes the content under the temporary root, creating any subfolders in the name, such as
	 * dest/s.fa.
	 */
	private File file(String name, String content) throws Exception {
		return write(tmp.getRoot(), name, content);
	}

	@Test
	public void joinReplacesTheOutputAndStopsAtAMissingFile() throws Exception {
		File a = file("a.fa", ">a\nAC\n"), b = file("b.fq", "@b\nGG\n+\nII\n");
		// The old record shows that the join replaces the output instead of appending to it.
		File out = file("out.fa", ">old\nTT\n");
		run(new JoinFilesRunnable(new File[] { a, b }, out));
		assertEquals(">a\nAC\n@b\nGG\n+\nII\n", read(out));

		File jobOut = file("job.fa", ">old\nTT\n");
		// Reversing the input order reverses the joined text, and the job reports OK.
		assertTrue(new JoinFilesJob("Join", new File[] { b, a }, jobOut.getPath(), false).run(new NullProgressMonitor())
				.isOK());
		assertEquals("@b\nGG\n+\nII\n>a\nAC\n", read(jobOut));
		// The missing file sits in the middle of the list.
		IStatus status = new JoinFilesJob("Join", new File[] { a, new File(tmp.getRoot(), "missing.fa"), b },
				jobOut.getPath(), false).run(new NullProgressMonitor());
		assertFalse(status.isOK());
		// Only a's record remains: the join stopped at the missing file, so b was never appended,
		// and the old content was still replaced.
		assertEquals(">a\nAC\n", read(jobOut));
	}

	@Test
	public void copyRenamesOnClashesMovesWhenAskedAndFiltersByName() throws Exception {
		File dest = tmp.newFolder("dest");
		// Puts an s.fa in dest beforehand, so copying s.fa has to clash.
		file("dest/s.fa", "old");
		File s = file("s.fa", ">s\nA\n"), t = file("t.fa", ">t\nC\n");
		// The clash gives s_1.fa. The source s.fa is gone afterwards, so this call moved it, while
		// the call below leaves t.fa in place.
		run(new CopyFilesRunnable(new File[] { s }, dest, true, new String[0], null));
		run(new CopyFilesToDirectoryRunnable(new File[] { t }, dest, false));
		assertEquals(Arrays.asList("s.fa", "s_1.fa", "t.fa"), names(dest));
		assertEquals(">s\nA\n", read(new File(dest, "s_1.fa")));
		assertFalse(s.exists());
		assertTrue(t.exists());

		// Of s.fa, s_1.fa and t.fa only s.fa is returned. "S" picks s.fa and "_1" drops s_1.fa,
		// while "T" drops t.fa even though "t" is in the first list, so case is ignored.
		FilterFilesRunnable filter = new FilterFilesRunnable(null, dest, Arrays.asList("S", "t"), Arrays.asList("_1", "T"));
		run(filter);
		assertEquals(Arrays.asList(new File(dest, "s.fa")), filter.getFilteredList());

		tmp.newFolder("src", "run_a");
		file("src/run_a/x.fa", ">x\nA\n");
		File folders = tmp.newFolder("folders");
		String[] sources = { new File(tmp.getRoot(), "src").getPath() };
		// "_A" matches the folder run_a regardless of case, so run_a is copied whole into folders.
		assertTrue(new CopyFoldersJob("Copy", sources, folders, new String[] { "_A" }, false, false, false, false)
				.run(new NullProgressMonitor()).isOK());
		assertEquals(">x\nA\n", read(new File(folders, "run_a/x.fa")));
		// Copying into a file fails with an error.
		IStatus status = new CopyFoldersJob("Copy", sources, file("not_a_folder", ""), new String[] { "_a" }, false, false,
				false, false).run(new NullProgressMonitor());
		// The target is a plain file, so the job returns ERROR with an IOException attached rather
		// than throwing.
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertTrue(status.getException() instanceof IOException);

		// A subfolder is copied as a subfolder.
		file("src/run_a/sub/y.fa", ">y\nC\n");
		File copies = tmp.newFolder("copies");
		// The source folder itself is created inside the target, with its subfolder below it,
		// which gives copies/run_a/sub/y.fa.
		ManagementUtils.copyDirectory(new File(tmp.getRoot(), "src/run_a"), copies);
		assertEquals(">y\nC\n", read(new File(copies, "run_a/sub/y.fa")));
	}
}
