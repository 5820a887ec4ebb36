/*
 * Runs singleplex and multiplex primer searches the way the jobs run them. Results go to a folder
 * taken from the osgi.instance.area.default property, which each test points at its temporary
 * folder. Each search writes its input, output and error files under Primer3/<name>, and the tests
 * read those files and the search's validity, errors and results. The cases cover paths with
 * spaces, a long error stream, mispriming libraries that must not leak from one search into a
 * later one, and the reading of FASTA libraries.
 */
package com.calvetro.primers;

import static com.calvetro.primer3.Templates.T1;
import static com.calvetro.primer3.Templates.T2;
import static com.calvetro.primer3.Templates.T3;
import static com.calvetro.primer3.Templates.input;
import static com.calvetro.primer3.Templates.source;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvetro.primer3.P3GlobalSettings;
import com.calvetro.primer3.primer.MultiplexSet;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Singleplex and multiplex searches as the jobs run them, with results under a temporary folder.
 */
public class PrimerSearchTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void resultsInTemporaryFolder() {
		// Searches put their results under this property's folder; setting it per test and
		// clearing it afterwards keeps runs apart.
		System.setProperty("osgi.instance.area.default", folder.getRoot().getPath());
	}

	@After
	public void clearProperty() {
		System.clearProperty("osgi.instance.area.default");
	}

	/**
	 * Spaces in a name become underscores, as target_1 and my_group show.
	 */
	private File runFile(String name, String suffix) {
		return new File(folder.getRoot(), "Primer3/" + name + "/" + name + suffix);
	}

	@Test
	public void singleplexSearchRunsTheEngineInTheResultFolder() {
		P3GlobalSettings pa = P3GlobalSettings.p3_create_global_settings();
		SingleplexPrimerSearch search = new SingleplexPrimerSearch(input("target 1", T1, pa));
		// A null monitor is accepted.
		search.getPrimers(null);

		assertTrue(search.getErrorsMsg(), search.isValid());
		assertTrue(search.hasResult());
		assertEquals(5, search.getRetValue().best_pairs.pairs.size());
		// The engine jar is copied into the Primer3 folder.
		assertTrue(new File(folder.getRoot(), "Primer3/primer3-2.4.0.jar").isFile());
		assertTrue(runFile("target_1", ".p3.output").length() > 0);
		assertEquals("target 1", search.getInputSeqName("target 1"));
	}

	@Test
	public void aResultFolderWithASpaceIsUsed() {
		// Overrides the root with a path that holds a space; the engine still runs and gives a
		// result.
		System.setProperty("osgi.instance.area.default", new File(folder.getRoot(), "my home").getPath());
		SingleplexPrimerSearch search = new SingleplexPrimerSearch(
				input("target", T1, P3GlobalSettings.p3_create_global_settings()));
		search.getPrimers(null);

		assertTrue(search.getErrorsMsg(), search.isValid());
		assertTrue(search.hasResult());
	}

	@Test(timeout = 60000)
	public void aLongErrorStreamDoesNotStallTheEngine() {
		P3GlobalSettings pa = P3GlobalSettings.p3_create_global_settings();
		// primer3 ignores the comment; the settings dump writes it to the error stream
		pa.set("PRIMER_COMMENT", "a long note ".repeat(8000));
		SingleplexPrimerSearch search = new SingleplexPrimerSearch(input("target", T1, pa));
		search.getPrimers(null);

		assertTrue(search.getErrorsMsg(), search.isValid());
		// The comment alone is 12 characters times 8000, or 96000, so a larger errors file shows
		// the whole error stream was captured.
		assertTrue(runFile("target", ".p3.errors").length() > 96000);
	}

	@Test
	public void aLibraryIsNotReusedByALaterSearchOnTheSameSettings() throws Exception {
		P3GlobalSettings pa = P3GlobalSettings.p3_create_global_settings();
		TimeEditorsSource library = new TimeEditorsSource();
		library.addSource(source("other", T3));
		InputSeqArgs first = input("first", T1, pa), second = input("second", T2, pa);
		first.setPrimersNonTargetLibSource(library);
		new SingleplexPrimerSearch(first).getPrimers(null);
		SingleplexPrimerSearch later = new SingleplexPrimerSearch(second);
		later.getPrimers(null);

		// Only the first search gets a library line; the later one on the same settings has no
		// LIBRARY line at all.
		assertTrue(Files.readString(runFile("first", ".p3.input").toPath()).contains("PRIMER_MISPRIMING_LIBRARY="));
		assertFalse(Files.readString(runFile("second", ".p3.input").toPath()).contains("LIBRARY"));
		assertTrue(later.getErrorsMsg(), later.isValid());
	}

	@Test
	public void anEmptyLibraryIsReportedNotReplacedByAnOldOne() {
		P3GlobalSettings pa = P3GlobalSettings.p3_create_global_settings();
		TimeEditorsSource library = new TimeEditorsSource();
		library.addSource(source("other", T3));
		InputSeqArgs args = input("target", T1, pa);
		args.setPrimersNonTargetLibSource(library);
		new SingleplexPrimerSearch(args).getPrimers(null);
		// An empty source makes the search invalid with an Empty mispriming library message,
		// instead of falling back to the earlier library.
		args.setPrimersNonTargetLibSource(new TimeEditorsSource());
		SingleplexPrimerSearch again = new SingleplexPrimerSearch(args);
		again.getPrimers(null);

		assertFalse(again.isValid());
		assertTrue(again.getErrorsMsg(), again.getErrorsMsg().contains("Empty mispriming library"));
	}

	@Test
	public void fastaLibrariesWithAmbiguityCodesAreRead() throws Exception {
		File fasta = folder.newFile("lib.fa");
		// A record's lines are joined, lowercase letters and ambiguity codes are kept, the name is
		// the whole header after >, and the source name is the file path.
		Files.writeString(fasta.toPath(), ">one first\nACGTNRYKM\nacgtn\n>two\nGGCC\n");
		ExtFastaSource library = new ExtFastaSource();
		library.addSource(fasta.getPath());
		List<IInputSequenceSource> seqs = library.getSequencesSource();

		assertEquals(2, seqs.size());
		assertEquals("one first", seqs.get(0).getSequenceName());
		assertEquals("ACGTNRYKMACGTN", seqs.get(0).getSequence().toUpperCase());
		assertEquals(fasta.getPath(), seqs.get(1).getSourceName());
	}

	@Test
	public void multiplexSearchGivesSetsKeyedByItsInputs() {
		P3GlobalSettings pa = P3GlobalSettings.p3_create_global_settings();
		MultiplexPrimerSearch.MultiplexPrimerSearchArgs group = new MultiplexPrimerSearch.MultiplexPrimerSearchArgs();
		group.setSearchName("my group");
		// left on the shared settings by an earlier search with a library
		pa.getPrimersArgs().repeatLibraryFilename = new File(folder.getRoot(), "earlier.fa").getPath();
		MultiplexPrimerSearch search = new MultiplexPrimerSearch(group,
				Arrays.asList(input("T1", T1, pa), input("T2", T2, pa), input("T3", T3, pa)));
		search.getPrimers(null);

		assertTrue(search.getErrorsMsg(), search.isValid());
		assertTrue(search.hasResult());
		// A stale library setting naming an absent file does not stop the multiplex search; the
		// group name gives the result folder.
		assertTrue(runFile("my_group", ".p3.output").length() > 0);
		for (MultiplexSet set : search.getResultSets())
			assertEquals(Arrays.asList("T1", "T2", "T3"), List.copyOf(set.getPairs().keySet()));
	}
}
