// Stand-in for the pooler library, written from its callers in PrimerPooler (see its class comment).
package org.ucam.ssb22.pooler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the pooler library, written from its callers in PrimerPooler: finds the products
 * of each forward/reverse primer pair in a genome FASTA file, and which of them overlap.
 * <p>
 * A primer primes where the last ANCHOR bases of its 3' end match the genome exactly. A product
 * runs from a forward site on one strand to a reverse site downstream on the other, at most
 * maxAmpliconLen long. All products of one pair share an amplicon number.
 */
public class Amplicons {
	/** 3'-end bases that must match for a primer to prime. */
	static final int ANCHOR = 15;

	/** Amplicon number of each primer, -1 when its pair has no product. */
	public int[] primerNoToAmpliconNo;
	/** How many pairs have products. */
	public int nAmplicons;
	/** Every product found. */
	public List<Amplicon> amps = new ArrayList<Amplicon>();
	/** How many pairs of amplicon numbers have overlapping products. */
	public int nOverlaps;

	private final AllPrimers ap;
	private final String genomeFile;
	private final int maxAmpliconLen;
	private PrintStream report = new PrintStream(OutputStream.nullOutputStream());

	/** The multiplex file and the last argument of the original are not used. */
	public Amplicons(AllPrimers ap, String genomeFile, int maxAmpliconLen, String multiplexFile, int unused) {
		this.ap = ap;
		this.genomeFile = genomeFile;
		this.maxAmpliconLen = maxAmpliconLen;
	}

	/** Where the readable list of products and overlaps goes. */
	public void setReportFile(PrintStream report) {
		this.report = report;
	}

	/**
	 * Scans the genome, printing "Scanning name percent% ..." lines to progress, and returns at
	 * a*nAmplicons+b whether products of amplicons a and b overlap. A genome that cannot be read
	 * gives no amplicons, and the reason in the report.
	 */
	public boolean[] getOverlappingAmplicons(PrintStream progress) {
		primerNoToAmpliconNo = new int[ap.getNumberOfPrimers()];
		Arrays.fill(primerNoToAmpliconNo, -1);
		try (BufferedReader in = Files.newBufferedReader(Paths.get(genomeFile), StandardCharsets.ISO_8859_1)) {
			String name = null;
			StringBuilder seq = new StringBuilder();
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				if (line.startsWith(">")) {
					if (name != null)
						scan(name, seq.toString(), progress);
					String[] header = line.substring(1).trim().split("\\s+");
					name = header[0];
					seq.setLength(0);
				} else
					seq.append(line.trim().toUpperCase(Locale.ROOT));
			}
			if (name != null)
				scan(name, seq.toString(), progress);
		} catch (IOException e) {
			report.println("Cannot read the genome " + genomeFile + ": " + e);
		}

		boolean[] overlapping = new boolean[nAmplicons * nAmplicons];
		for (Amplicon a : amps)
			report.printf("%s/%s: %s %d-%d, %d bp%n", a.forwardName, a.reverseName, a.seqName, a.start + 1, a.end,
					a.end - a.start);
		for (Amplicon a : amps)
			for (Amplicon b : amps)
				if (a.number < b.number && a.seqName.equals(b.seqName) && a.start < b.end && b.start < a.end
						&& !overlapping[a.number * nAmplicons + b.number]) {
					overlapping[a.number * nAmplicons + b.number] = overlapping[b.number * nAmplicons + a.number] = true;
					nOverlaps++;
					report.printf("Overlap: %s/%s and %s/%s on %s%n", a.forwardName, a.reverseName, b.forwardName,
							b.reverseName, a.seqName);
				}
		report.printf("%d products of %d primer pairs, %d overlapping pairs of amplicons%n", amps.size(), nAmplicons,
				nOverlaps);
		return overlapping;
	}

	private void scan(String seqName, String genome, PrintStream progress) {
		List<int[]> pairs = new ArrayList<int[]>();
		for (int[] unit : ap.units)
			if (unit.length == 2)
				pairs.add(unit);
		for (int done = 0; done < pairs.size() && !Thread.currentThread().isInterrupted(); done++) {
			progress.printf("Scanning %s %d%% ...%n", seqName, 100 * done / pairs.size());
			int[] pair = pairs.get(done);
			products(pair[0], pair[1], seqName, genome);
			products(pair[1], pair[0], seqName, genome);
		}
		progress.printf("Scanning %s 100%% ...%n", seqName);
	}

	/** Products primed by up on the + strand and down on the - strand. */
	private void products(int up, int down, String seqName, String genome) {
		String upSeq = ap.seqs.get(up), downSeq = ap.seqs.get(down);
		String upAnchor = upSeq.substring(Math.max(0, upSeq.length() - ANCHOR));
		String downAnchor = reverseComplement(downSeq.substring(Math.max(0, downSeq.length() - ANCHOR)));
		if (upAnchor.isEmpty() || downAnchor.isEmpty())
			return;
		for (int x = genome.indexOf(upAnchor); x >= 0; x = genome.indexOf(upAnchor, x + 1)) {
			int start = Math.max(0, x + upAnchor.length() - upSeq.length());
			for (int y = genome.indexOf(downAnchor, x); y >= 0; y = genome.indexOf(downAnchor, y + 1)) {
				int end = Math.min(genome.length(), y + downSeq.length());
				if (end - start > maxAmpliconLen)
					break;
				int pairUnit = ap.unitOf[up];
				int number = primerNoToAmpliconNo[up] >= 0 ? primerNoToAmpliconNo[up] : nAmplicons++;
				for (int primer : ap.units.get(pairUnit))
					primerNoToAmpliconNo[primer] = number;
				int forward = ap.units.get(pairUnit)[0], reverse = ap.units.get(pairUnit)[1];
				amps.add(new Amplicon(number, ap.names.get(forward), ap.names.get(reverse), seqName, start, end));
			}
		}
	}

	private static String reverseComplement(String seq) {
		StringBuilder rc = new StringBuilder(seq.length());
		for (int i = seq.length() - 1; i >= 0; i--) {
			int k = "ACGT".indexOf(seq.charAt(i));
			rc.append(k < 0 ? 'N' : "TGCA".charAt(k));
		}
		return rc.toString();
	}
}
