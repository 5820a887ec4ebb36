/*
 * Computes assembly statistics for a FASTA file in one pass inside the constructor, then formats
 * them as a tab-separated text report. Each record is treated as a scaffold; its length and base
 * composition are tallied, it is cut into contigs at runs of 25 or more Ns, and the lengths of
 * those runs are recorded. Scaffold and contig lengths are kept in ascending lists as they arrive,
 * so the median, N50 and L50 helpers can use them after reading ends. All results live in instance
 * fields, and printReport only reads them, so it is meaningful only after the constructor has
 * finished.
 */
package com.calvetro.seqeditor.utils;

import com.calvetro.fileSequenceUtils.FastaFileSequenceReader;
import com.calvetro.fileSequenceUtils.FastaSequence;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AssemblyMetrics {

    /**
     * Matches runs of 25 or more characters from the class; used by getNrunsFromScaffold to
     * measure gaps, while splitScaffoldIntoContigs applies its own equivalent regex.
     */
    private Pattern patternContigBreak = Pattern.compile("[n|N]{25,}");

    // genome size
    private long genomeSize = -1;

    // scaffolds counts
    private int scaffoldsCount = 0;
    /**
     * Sum of all scaffold lengths, N characters included; the denominator for the scaffold base
     * fractions and the mean.
     */
    private long scaffoldsTotalSize = 0;
    /**
     * Ratio of total scaffold length to the supplied genome size, not multiplied by 100; set only
     * when a genome size was given.
     */
    private double scaffoldsPercentageOverSequence = 0;
    private long scaffoldLongest = 0;
    /**
     * Stays at -1 until the first scaffold is read, which lets the first length win the shortest
     * comparison.
     */
    private long scaffoldShortest = -1;
    /**
     * Each threshold counter uses a strict greater-than test, so a scaffold of exactly 1000 bases
     * is not counted here.
     */
    private int scaffoldsCount1k = 0;
    private int scaffoldsCount10k = 0;
    private int scaffoldsCount100k = 0;
    private int scaffoldsCount1m = 0;
    private int scaffoldsCount10m = 0;
    /**
     * Fractions between 0 and 1 of the scaffold count; printReport multiplies by 100 for display.
     */
    private float scaffoldsCount1kPercent = 0;
    private float scaffoldsCount10kPercent = 0;
    private float scaffoldsCount100kPercent = 0;
    private float scaffoldsCount1mPercent = 0;
    private float scaffoldsCount10mPercent = 0;
    private long scaffoldsMeanSize = 0;
    private long scaffoldsMedianSize = 0;
    private long scaffoldsN50len = 0;
    private int scaffoldsL50count = 0;
    private long scaffoldsNG50len = 0;
    private int scaffoldsLG50count = 0;
    private double scaffoldsN50NG50lenDifference = 0;
    private float scaffoldsApercent = 0;
    private float scaffoldsGpercent = 0;
    private float scaffoldsCpercent = 0;
    private float scaffoldsTpercent = 0;
    private float scaffoldsNpercent = 0;
    private long scaffoldsAcount = 0;
    private long scaffoldsGcount = 0;
    private long scaffoldsCcount = 0;
    private long scaffoldsTcount = 0;
    private long scaffoldsNcount = 0;
    /**
     * Fraction of non-ACGTN characters over all scaffold bases, forced to 0 when below 0.01.
     */
    private float scaffoldsNonACTGNpercent = 0;
    private long scaffoldsNonACTGNcount = 0;
    /**
     * Fraction of contigs that lie in scaffolds, with the remainder stored in the field below.
     */
    private float scaffoldsAssemblyContigsPercent = 0;
    private float scaffoldsNotAssemblyContigsPercent = 0;
    private float scaffoldsAverageContigsPerScaffold = 0;
    /**
     * Integer mean length of the N runs of 25 or more found by getNrunsFromScaffold, 0 when there
     * are none.
     */
    private long scaffoldsAverageBreakLen = 0;

    // contigs count
    private int contigsCount = 0;
    /**
     * Contigs taken from scaffolds that were actually cut or trimmed by the split; the next
     * counter holds those whose single piece equals the whole scaffold.
     */
    private int contigsInScaffoldsCount = 0;
    private int contigsNotInScaffoldsCount = 0;
    private long contigsTotalSize = 0;
    private long contigsLongest = 0;
    /**
     * Same -1 sentinel as scaffoldShortest, replaced by the first contig length.
     */
    private long contigsShortest = -1;
    private int contigsCount1k = 0;
    private int contigsCount10k = 0;
    private int contigsCount100k = 0;
    private int contigsCount1m = 0;
    private int contigsCount10m = 0;
    private float contigsCount1kPercent = 0;
    private float contigsCount10kPercent = 0;
    private float contigsCount100kPercent = 0;
    private float contigsCount1mPercent = 0;
    private float contigsCount10mPercent = 0;
    private long contigsMeanSize = 0;
    private long contigsMedianSize = 0;
    private long contigsN50len = 0;
    private int contigsL50count = 0;
    private long contigsNG50len = 0;
    private int contigsLG50count = 0;
    private double contigsN50NG50lenDifference = 0;
    private float contigsApercent = 0;
    private float contigsGpercent = 0;
    private float contigsCpercent = 0;
    private float contigsTpercent = 0;
    private float contigsNpercent = 0;
    private long contigsAcount = 0;
    private long contigsGcount = 0;
    private long contigsCcount = 0;
    private long contigsTcount = 0;
    private long contigsNcount = 0;
    private float contigsNonACTGNpercent = 0;
    private long contigsNonACTGNcount = 0;

    // N runs list
    private List<Integer> listNrunLengths = new ArrayList<>();
    /**
     * Ascending order is kept by binary-search insertion in the constructor and in
     * parseContigsOnScaffold, which calcMedian, calcN50 and calcL50 rely on.
     */
    private List<Integer> listScaffoldLengths = new ArrayList<>(); // sorted
    private List<Integer> listContigLengths = new ArrayList<>();   // sorted

    /**
     * Formats every percentage in the report with exactly two decimals.
     */
    private DecimalFormat df = new DecimalFormat("0.00");

    // normely used metrics for genome assembly completenes.
    private int usefulScaffoldSequences = 0;
    /**
     * Sum of the lengths of scaffolds longer than 25000, filled in by calcGenomeStats.
     */
    private long usefulScaffoldLen = 0;
    private double usefulScaffoldLenPercent = 0;

    public static void main(String[] args) {
        // Builds the metrics for a fixed path without a genome size and prints the report.
        AssemblyMetrics asmQuast = new AssemblyMetrics("/data/example/assembly.fa");
        System.out.println(asmQuast.printReport() + "\n");
    }

    public AssemblyMetrics(String inputFilePath) {
        // -1 means no genome size, which skips calcGenomeStats and the genome-specific report
        // lines.
        this(inputFilePath, -1);
    }

    /**
     * Reads every record, updates the running tallies, then derives percentages, medians and
     * N50/L50 once all lengths are known. An IOException is printed and construction returns with
     * whatever was tallied so far. At least one record is needed, because the mean divides by
     * scaffoldsCount.
     */
    public AssemblyMetrics(String inputFilePath, long genomeSize) {
        this.genomeSize = genomeSize;
        FastaSequence fastaSequence;
        try {
            FastaFileSequenceReader reader = new FastaFileSequenceReader(new File(inputFilePath));
            while ((fastaSequence = reader.readSequence()) != null) {
                String sequence = fastaSequence.getSequence();

                scaffoldsCount++;
                int scaffoldLen = sequence.length();

                // binarySearch returns the index of an equal element or -(insertion point) - 1;
                // both branches insert so the list stays ascending. Example: [3, 7] with 5 gives
                // -2, so 5 goes to index 1.
                int pos = Collections.binarySearch(listScaffoldLengths, scaffoldLen);
                if (pos < 0) {
                    listScaffoldLengths.add(-pos - 1, scaffoldLen);
                } else {
                    listScaffoldLengths.add(pos, scaffoldLen);
                }
                scaffoldsTotalSize += scaffoldLen;

                if (scaffoldLen > scaffoldLongest) {
                    scaffoldLongest = scaffoldLen;
                }
                // The -1 check lets the first scaffold set the minimum before any comparison.
                if (scaffoldShortest == -1 || scaffoldShortest > scaffoldLen) {
                    scaffoldShortest = scaffoldLen;
                }
                if (scaffoldLen > 1000) {
                    scaffoldsCount1k++;
                }
                if (scaffoldLen > 10000) {
                    scaffoldsCount10k++;
                }
                if (scaffoldLen > 100000) {
                    scaffoldsCount100k++;
                }
                if (scaffoldLen > 1000000) {
                    scaffoldsCount1m++;
                }
                if (scaffoldLen > 10000000) {
                    scaffoldsCount10m++;
                }
                // Per-scaffold work: base tallies over the whole scaffold, contig extraction with
                // its own tallies, then N-run lengths.
                scaffoldBaseCount(sequence);
                parseContigsOnScaffold(sequence);
                getNrunsFromScaffold(sequence);
            }
            reader.close();

            // Integer division truncates, so lengths 10 and 11 give a mean of 10.
            scaffoldsMeanSize = scaffoldsTotalSize / scaffoldsCount;

           scaffoldsMedianSize = calcMedian(listScaffoldLengths);

            // The percentage helpers need the final counts and totals, so they run only after the
            // reading loop has finished.
            scaffoldLenPercents();
            scaffoldBasePercent();

            calcContigStatistics();

            contigLenPercents();
            contigBasePercent();

            calcContigScaffoldStats();

            calcNrunStatistics();

            // N50 runs last, on the fully sorted lists; L50 then takes the N50 value just
            // computed, so these two pairs must stay in this order.
            scaffoldsN50len = calcN50(listScaffoldLengths, scaffoldsTotalSize);
            contigsN50len = calcN50(listContigLengths, contigsTotalSize);
            scaffoldsL50count = calcL50(listScaffoldLengths, scaffoldsN50len);
            contigsL50count = calcL50(listContigLengths, contigsN50len);

            // Genome-relative figures are skipped when no size was passed.
            if (genomeSize != -1) {
                calcGenomeStats();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Contig mean is integer-truncated like the scaffold mean; both helpers expect a non-empty
     * contig list.
     */
    private void calcContigStatistics() {
        contigsMeanSize = contigsTotalSize / listContigLengths.size();
        contigsMedianSize = calcMedian(listContigLengths);
    }

    /**
     * Sums the recorded run lengths into a long and takes an integer mean. Example: runs 30 and 41
     * give 71 / 2 = 35.
     */
    private void calcNrunStatistics() {
        long sumNruns = 0;
        for (int i : listNrunLengths) {
            sumNruns += i;
        }

        // Avoids dividing by zero when no scaffold contains a run of 25 or more Ns.
        if (listNrunLengths.size() == 0) {
            scaffoldsAverageBreakLen = 0;
        } else {
            scaffoldsAverageBreakLen = sumNruns / listNrunLengths.size();
        }
    }

    /**
     * Ratios stay as fractions between 0 and 1. Example: 5 contigs from 3 scaffolds, 4 of them in
     * scaffolds, gives 0.8 in scaffolds, 0.2 not in scaffolds, and about 1.67 contigs per
     * scaffold.
     */
    private void calcContigScaffoldStats() {
        // scaffolds/contigs sats.
        scaffoldsAssemblyContigsPercent = (float) contigsInScaffoldsCount / (float) contigsCount;
        scaffoldsNotAssemblyContigsPercent = 1f - scaffoldsAssemblyContigsPercent;
        scaffoldsAverageContigsPerScaffold = (float) contigsCount / (float) scaffoldsCount;
    }

    /**
     * Expects an ascending, non-empty list. Even size 4, such as [2, 4, 7, 10], takes indices 1
     * and 2 and averages them with integer division, (4 + 7) / 2 = 5. Odd size 5 uses 5 / 2 = 2
     * (integer division happens before ceil), which is the middle index.
     */
    private int calcMedian(List<Integer> listSizes) {
        int median = 0;

        if (listSizes.size() % 2 == 0) {
            int medianIndex = (int) Math.floor(listSizes.size() / 2) - 1;
            median = (listSizes.get(medianIndex) + listSizes.get(medianIndex + 1)) / 2;
        } else {
            int medianIndex = (int) Math.ceil(listSizes.size() / 2);
            median = listSizes.get(medianIndex);
        }

        return median;
    }

    /**
     * Called only with a supplied genome size. Takes the ratio of total scaffold length to that
     * size, then counts and sums scaffolds strictly longer than 25000 bases.
     */
    private void calcGenomeStats() {
        scaffoldsPercentageOverSequence = (double) scaffoldsTotalSize / (double) genomeSize;

        // normely used metrics for genome assembly completenes.
        for (int i : listScaffoldLengths) {
            if (i > 25000) {
                usefulScaffoldSequences++;
                usefulScaffoldLen += i;
            }
        }
        usefulScaffoldLenPercent = usefulScaffoldLen / genomeSize;
    }

    /**
     * Splits one scaffold at N runs of 25 or more and adds each piece to the contig totals,
     * extremes, threshold counts, sorted length list and base tallies.
     */
    private void parseContigsOnScaffold(String sequence) {
        String contigs[] = splitScaffoldIntoContigs(sequence); // using the java split

        // check if there is contigs in scaffolds.
        // scaffolds with 1 contig, identical to the scaffolds are not added to the contigInScaffold counter.
        contigsCount += contigs.length;
        // A scaffold that splits into several pieces puts all of them in the in-scaffold count. A
        // single piece that differs from the scaffold, such as "ACGT" followed by 30 Ns (split
        // drops the trailing empty string and leaves "ACGT"), also counts as in a scaffold. Only
        // an unchanged scaffold counts as not in a scaffold.
        if (contigs.length > 1) {
            contigsInScaffoldsCount += contigs.length;
        } else if (contigs[0].equals(sequence)) {
            contigsNotInScaffoldsCount++;
        } else {
            contigsInScaffoldsCount++;
        }

        for (String c : contigs) {
            // Contig totals exclude the removed runs of 25 or more Ns, so contigsTotalSize can be
            // smaller than scaffoldsTotalSize.
            contigsTotalSize += c.length();
            if (c.length() > contigsLongest) {
                contigsLongest = c.length();
            }
            if (contigsShortest == -1 || c.length() < contigsShortest) {
                contigsShortest = c.length();
            }
            // Strict thresholds, as for scaffolds: a 1000-base contig is not counted as over 1K.
            if (c.length() > 1000) {
                contigsCount1k++;
            }
            if (c.length() > 10000) {
                contigsCount10k++;
            }
            if (c.length() > 100000) {
                contigsCount100k++;
            }
            if (c.length() > 1000000) {
                contigsCount1m++;
            }
            if (c.length() > 10000000) {
                contigsCount10m++;
            }

            // Same ascending insertion as for scaffolds, needed by calcMedian, calcN50 and
            // calcL50.
            int pos = Collections.binarySearch(listContigLengths, c.length());
            if (pos < 0) {
                listContigLengths.add(-pos - 1, c.length());
            } else {
                listContigLengths.add(pos, c.length());
            }

            contigBaseCount(c);
        }
    }

    /**
     * Builds tab-separated label and value lines, with fractions scaled by 100 and formatted to
     * two decimals. Genome-size lines appear only when a size was given. The average contigs per
     * scaffold is printed with String.valueOf rather than df, so it keeps the float's full digits.
     */
    public String printReport() {
        StringBuilder builder = new StringBuilder();
        builder.append("Number of scaffolds\t" + String.valueOf(scaffoldsCount) + "\n");
        builder.append("Total size of scaffolds\t" + String.valueOf(scaffoldsTotalSize) + "\n");

        if (genomeSize != -1) {
            // Ratio times 100, so a 0.95 ratio prints as 95.00%.
            builder.append("Total scaffold length as percentage of assumed genome size\t" + df.format(scaffoldsPercentageOverSequence * 100) + "%\n");
            builder.append("Useful amount of scaffold sequences (>= 25K nt)\t" + usefulScaffoldSequences + "\n");
        }

        builder.append("Longest scaffold\t" + String.valueOf(scaffoldLongest) + "\n");
        builder.append("Shortest scaffold\t" + String.valueOf(scaffoldShortest) + "\n");
        // Each threshold line shows the count followed by its share of all scaffolds.
        builder.append("Number of scaffolds > 1K nt\t" + String.valueOf(scaffoldsCount1k) + " " + df.format(scaffoldsCount1kPercent * 100) + "%" + "\n");
        builder.append("Number of scaffolds > 10K nt\t" + String.valueOf(scaffoldsCount10k) + " " + df.format(scaffoldsCount10kPercent * 100) + "%" + "\n");
        builder.append("Number of scaffolds > 100K nt\t" + String.valueOf(scaffoldsCount100k) + " " + df.format(scaffoldsCount100kPercent * 100) + "%" + "\n");
        builder.append("Number of scaffolds > 1M nt\t" + String.valueOf(scaffoldsCount1m) + " " + df.format(scaffoldsCount1mPercent * 100) + "%" + "\n");
        builder.append("Number of scaffolds > 10M nt\t" + String.valueOf(scaffoldsCount10m) + " " + df.format(scaffoldsCount10mPercent * 100) + "%" + "\n");
        builder.append("Mean scaffold size\t" + String.valueOf(scaffoldsMeanSize) + "\n");
        builder.append("Median scaffold size\t" + String.valueOf(scaffoldsMedianSize) + "\n");
        builder.append("N50 scaffold length\t" + String.valueOf(scaffoldsN50len) + "\n");
        builder.append("L50 scaffold count\t" + String.valueOf(scaffoldsL50count) + "\n");

        if (genomeSize != -1) {
            builder.append("NG50 scaffold length\txxx" + "\n");
            builder.append("LG50 scaffold count\txxx" + "\n");
            builder.append("N50 scaffold - NG50 scaffold length difference\txxx" + "\n");
        }

        builder.append("scaffold %A\t" + df.format(scaffoldsApercent * 100) + "\n");
        builder.append("scaffold %C\t" + df.format(scaffoldsCpercent * 100) + "\n");
        builder.append("scaffold %G\t" + df.format(scaffoldsGpercent * 100) + "\n");
        builder.append("scaffold %T\t" + df.format(scaffoldsTpercent * 100) + "\n");
        builder.append("scaffold %N\t" + df.format(scaffoldsNpercent * 100) + "\n");
        builder.append("scaffold %non-ACGTN\t" + df.format(scaffoldsNonACTGNpercent * 100) + "\n");
        builder.append("Number of scaffold non-ACGTN nt\t" + String.valueOf(scaffoldsNonACTGNcount) + "\n");
        builder.append("\n");

        builder.append("Percentage of assembly in scaffolded contigs\t" + df.format(scaffoldsAssemblyContigsPercent * 100) + "%\n");
        builder.append("Percentage of assembly in unscaffolded contigs\t" + df.format(scaffoldsNotAssemblyContigsPercent * 100) + "%\n");
        // Printed as a raw float, for example 1.6666666.
        builder.append("Average number of contigs per scaffold\t" + String.valueOf(scaffoldsAverageContigsPerScaffold) + "\n");
        builder.append("Average length of break (>25 Ns) between contigs in scaffold\t" + String.valueOf(scaffoldsAverageBreakLen) + "\n");
        builder.append("\n");

        builder.append("Number of contigs\t" + String.valueOf(contigsCount) + "\n");
        builder.append("Number of contigs in scaffolds\t" + String.valueOf(contigsInScaffoldsCount) + "\n");
        builder.append("Number of contigs not in scaffolds\t" + String.valueOf(contigsNotInScaffoldsCount) + "\n");
        builder.append("Total size of contigs\t" + String.valueOf(contigsTotalSize) + "\n");
        builder.append("Longest contig\t" + String.valueOf(contigsLongest) + "\n");
        builder.append("Shortest contig\t" + String.valueOf(contigsShortest) + "\n");
        builder.append("Number of contigs > 1K nt\t" + String.valueOf(contigsCount1k) + " " + df.format(contigsCount1kPercent * 100) + "%" + "\n");
        builder.append("Number of contigs > 10K nt\t" + String.valueOf(contigsCount10k) + " " + df.format(contigsCount10kPercent * 100) + "%" + "\n");
        builder.append("Number of contigs > 100K nt\t" + String.valueOf(contigsCount100k) + " " + df.format(contigsCount100kPercent * 100) + "%" + "\n");
        builder.append("Number of contigs > 1M nt\t" + String.valueOf(contigsCount1m) + " " + df.format(contigsCount1mPercent * 100) + "%" + "\n");
        builder.append("Number of contigs > 10M nt\t" + String.valueOf(contigsCount10m) + " " + df.format(contigsCount10mPercent * 100) + "%" + "\n");
        builder.append("Mean contig size\t" + String.valueOf(contigsMeanSize) + "\n");
        builder.append("Median contig size\t" + String.valueOf(contigsMedianSize) + "\n");
        builder.append("N50 contig length\t" + String.valueOf(contigsN50len) + "\n");
        builder.append("L50 contig count\t" + String.valueOf(contigsL50count) + "\n");

        if (genomeSize != -1) {
            builder.append("NG50 contig length\txxx" + "\n");
            builder.append("LG50 contig count\txxx" + "\n");
            builder.append("N50 contig - NG50 contig length difference\txxx" + "\n");
        }

        builder.append("contig %A\t" + df.format(contigsApercent * 100) + "\n");
        builder.append("contig %C\t" + df.format(contigsCpercent * 100) + "\n");
        builder.append("contig %G\t" + df.format(contigsGpercent * 100) + "\n");
        builder.append("contig %T\t" + df.format(contigsTpercent * 100) + "\n");
        builder.append("contig %N\t" + df.format(contigsNpercent * 100) + "\n");
        builder.append("contig %non-ACGTN\t" + df.format(contigsNonACTGNpercent * 100) + "\n");
        builder.append("Number of contig non-ACGTN nt\t" + String.valueOf(contigsNonACTGNcount) + "\n");

        return builder.toString();
    }

    /**
     * Turns each threshold count into a fraction of all scaffolds, for example 4 of 10 gives 0.4,
     * printed as 40.00%. A zero count assigns 0 without dividing.
     */
    private void scaffoldLenPercents() {
        if (scaffoldsCount1k > 0) {
            scaffoldsCount1kPercent = (float) scaffoldsCount1k / (float) scaffoldsCount;
        } else {
            scaffoldsCount1kPercent = 0;
        }
        if (scaffoldsCount10k > 0) {
            scaffoldsCount10kPercent = (float) scaffoldsCount10k / (float) scaffoldsCount;
        } else {
            scaffoldsCount10kPercent = 0;
        }

        if (scaffoldsCount100k > 0) {
            scaffoldsCount100kPercent = (float) scaffoldsCount100k / (float) scaffoldsCount;
        } else {
            scaffoldsCount100kPercent = 0;
        }

        if (scaffoldsCount1m > 0) {
            scaffoldsCount1mPercent = (float) scaffoldsCount1m / (float) scaffoldsCount;
        } else {
            scaffoldsCount1mPercent = 0;
        }

        if (scaffoldsCount10m > 0) {
            scaffoldsCount10mPercent = (float) scaffoldsCount10m / (float) scaffoldsCount;
        } else {
            scaffoldsCount10mPercent = 0;
        }
    }

    /**
     * Same as scaffoldLenPercents but over contigsCount.
     */
    private void contigLenPercents() {
        if (contigsCount1k > 0) {
            contigsCount1kPercent = (float) contigsCount1k / (float) contigsCount;
        } else {
            contigsCount1kPercent = 0;
        }

        if (contigsCount10k > 0) {
            contigsCount10kPercent = (float) contigsCount10k / (float) contigsCount;
        } else {
            contigsCount10kPercent = 0;
        }

        if (contigsCount100k > 0) {
            contigsCount100kPercent = (float) contigsCount100k / (float) contigsCount;
        } else {
            contigsCount100kPercent = 0;
        }

        if (contigsCount1m > 0) {
            contigsCount1mPercent = (float) contigsCount1m / (float) contigsCount;
        } else {
            contigsCount1mPercent = 0;
        }

        if (contigsCount10m > 0) {
            contigsCount10mPercent = (float) contigsCount10m / (float) contigsCount;
        } else {
            contigsCount10mPercent = 0;
        }
    }

    /**
     * Divides each base tally by total contig length; short N runs left inside contigs still count
     * toward %N. A non-ACGTN fraction below 0.01 (1%) is reported as 0.
     */
    private void contigBasePercent() {
        contigsApercent = (float) contigsAcount / (float) contigsTotalSize;
        contigsGpercent = (float) contigsGcount / (float) contigsTotalSize;
        contigsCpercent = (float) contigsCcount / (float) contigsTotalSize;
        contigsTpercent = (float) contigsTcount / (float) contigsTotalSize;
        contigsNpercent = (float) contigsNcount / (float) contigsTotalSize;
        contigsNonACTGNpercent = (float) contigsNonACTGNcount / (float) contigsTotalSize;
        if (contigsNonACTGNpercent < 0.01f) {
            contigsNonACTGNpercent = 0;
        }
    }

    /**
     * Divides each base tally by total scaffold length. The six tallies together cover every
     * character, so the six fractions add up to about 1 before the non-ACGTN fraction is zeroed
     * below 0.01.
     */
    private void scaffoldBasePercent() {
        scaffoldsApercent = (float) scaffoldsAcount / (float) scaffoldsTotalSize;
        scaffoldsGpercent = (float) scaffoldsGcount / (float) scaffoldsTotalSize;
        scaffoldsCpercent = (float) scaffoldsCcount / (float) scaffoldsTotalSize;
        scaffoldsTpercent = (float) scaffoldsTcount / (float) scaffoldsTotalSize;
        scaffoldsNpercent = (float) scaffoldsNcount / (float) scaffoldsTotalSize;
        scaffoldsNonACTGNpercent = (float) scaffoldsNonACTGNcount / (float) scaffoldsTotalSize;
        if (scaffoldsNonACTGNpercent < 0.01f) {
            scaffoldsNonACTGNpercent = 0;
        }
    }

    /**
     * Counts each character without regard to case; any character that is not A, C, G, T or N goes
     * to the non-ACGTN tally, so the six counters grow by exactly the scaffold length.
     */
    private void scaffoldBaseCount(String sequence) {
        for (int i = 0; i < sequence.length(); i++) {
            char c = sequence.charAt(i);

            switch (c) {
                case 'A':
                case 'a':
                    scaffoldsAcount++;
                    break;
                case 'C':
                case 'c':
                    scaffoldsCcount++;
                    break;
                case 'G':
                case 'g':
                    scaffoldsGcount++;
                    break;
                case 'T':
                case 't':
                    scaffoldsTcount++;
                    break;
                case 'N':
                case 'n':
                    scaffoldsNcount++;
                    break;
                default:
                    scaffoldsNonACTGNcount++;
            }
        }
    }

    /**
     * Same counting as scaffoldBaseCount, applied to one contig and written to the contig
     * counters.
     */
    private void contigBaseCount(String sequence) {
        for (int i = 0; i < sequence.length(); i++) {
            char c = sequence.charAt(i);
            switch (c) {
                case 'A':
                case 'a':
                    contigsAcount++;
                    break;
                case 'C':
                case 'c':
                    contigsCcount++;
                    break;
                case 'G':
                case 'g':
                    contigsGcount++;
                    break;
                case 'T':
                case 't':
                    contigsTcount++;
                    break;
                case 'N':
                case 'n':
                    contigsNcount++;
                    break;
                default:
                    contigsNonACTGNcount++;
            }
        }
    }

    /**
     * String.split removes the matched runs and drops trailing empty strings, so a scaffold ending
     * in a long N run gives no empty last contig.
     */
    private String[] splitScaffoldIntoContigs(String sequence) {
        return sequence.split("[N|n]{25,}");
    }

    /**
     * Records the length of each match of patternContigBreak. Each search starts one position past
     * the previous match end, and the loop stops when no match remains or startIndex reaches
     * length - 1. Example: "AC" + 30 Ns + "G" + 26 Ns records 30 and 26.
     */
    private void getNrunsFromScaffold(String sequence) {
        Matcher matcher = patternContigBreak.matcher(sequence);

        for (int startIndex = 0; startIndex < (sequence.length() - 1) && matcher.find(startIndex); startIndex = matcher.end() + 1) {
            listNrunLengths.add(matcher.end() - matcher.start());
        }
    }

    // is it correct to use reverse array ordering for the N50 calculation ?
    private long calcN50(List<Integer> listLengths, long totalLen) {
        // Half is taken with integer division, so a total of 21 gives 10, and the loop stops as
        // soon as the sum reaches 10. An empty list returns 0.
        long halfScaffoldLen = (totalLen / 2);
        long sumLen = 0, lastLen = 0;

        // The list is ascending, so walking backwards takes the longest lengths first. The loop
        // stops once the running sum reaches half of totalLen, and the last length added is
        // returned. Example: [2, 3, 5, 10] with a total of 20 stops after 10, which is returned.
        for (int i = listLengths.size() - 1; i >= 0 && sumLen < halfScaffoldLen; i--) {
            sumLen += listLengths.get(i);
            lastLen = listLengths.get(i);
        }

        // The length whose addition first brought the running sum to at least half of the total.
        return lastLen;
    }

    /**
     * Counts every length at or above the N50 value, so equal lengths are all counted. Example:
     * [5, 5, 5, 5] with a total of 20 has N50 5, and this returns 4, not the 2 items the N50 loop
     * added.
     */
    private int calcL50(List<Integer> listLengths, long n50) {
        int counterGreater = 0;
        for (int i : listLengths) {
            if (i >= n50) {
                counterGreater++;
            }
        }
        return counterGreater;
    }

}
