package com.calvetro.primer3;

import com.calvetro.primer3.primer.MultiplexResult;
import com.calvetro.primer3.primer.PairArray;
import com.calvetro.primer3.primer.PrimerPair;
import com.calvetro.primer3.primer.PrimerRecord;
import com.calvetro.primers.InputSeqArgs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * primer3's result for one sequence: the pairs picked, best first, and the errors reported.
 */
public class P3RetVal {
	public PairArray best_pairs = new PairArray();
	String glob_err = "";
	String per_sequence_err = "";

	public P3RetVal(P3GlobalSettings pa, SeqArgs sa) {
	}

	/** primer3's PRIMER_ERROR: "" when there is none. */
	public String get_glob_err() {
		return glob_err;
	}

	/** Problems found in the sequence record before the run: "" when there are none. */
	public String get_per_sequence_err() {
		return per_sequence_err;
	}

	/**
	 * Reads primer3's Boulder-IO output: record i is the result for sas.get(i). Positions become
	 * 0-based and relative to each included region, as PrimerRecord keeps them.
	 */
	public static List<P3RetVal> read_from_file(String path, P3GlobalSettings pa, List<SeqArgs> sas) throws IOException {
		List<Map<String, String>> records = P3ReaderWriter.readBoulder(path);
		if (records.isEmpty())
			throw new IOException("No primer3 result in " + path);
		String th = pa.isThermodynamicOligoAlignment() ? "_TH" : "";
		List<P3RetVal> retvals = new ArrayList<P3RetVal>();
		for (int r = 0; r < records.size() && r < sas.size(); r++) {
			Map<String, String> rec = records.get(r);
			SeqArgs sa = sas.get(r);
			P3RetVal retval = new P3RetVal(pa, sa);
			retval.glob_err = rec.getOrDefault("PRIMER_ERROR", "");
			int offset = sa.getIncludedRegionStart() + pa.getFirstBaseIndex();
			int n = (int) number(rec, "PRIMER_PAIR_NUM_RETURNED");
			for (int i = 0; i < n; i++) {
				PrimerPair pair = new PrimerPair();
				pair.left = record(rec, OligoType.OT_LEFT, "PRIMER_LEFT_" + i, sa, offset, th);
				pair.right = record(rec, OligoType.OT_RIGHT, "PRIMER_RIGHT_" + i, sa, offset, th);
				if (rec.containsKey("PRIMER_INTERNAL_" + i))
					pair.intl = record(rec, OligoType.OT_INTL, "PRIMER_INTERNAL_" + i, sa, offset, th);
				pair.pair_quality = number(rec, "PRIMER_PAIR_" + i + "_PENALTY");
				pair.product_tm = number(rec, "PRIMER_PAIR_" + i + "_PRODUCT_TM");
				retval.best_pairs.pairs.add(pair);
			}
			retvals.add(retval);
		}
		return retvals;
	}

	/**
	 * Reads the output of a multiplex group (one record per input, in order) and forms up to
	 * PRIMER_NUM_RETURN sets from the candidate pairs, under PRIMER_PAIR_MAX_DIFF_TM and the
	 * score-mode maxima PRIMER_PAIR_MAX_COMPL_ANY and _END (primer3's defaults 5, 8 and 3), in
	 * either alignment mode. Throws when a target has no pair or no set can be formed, with the
	 * reason as message.
	 */
	public static MultiplexResult read_from_multiplex_file(String path, P3GlobalSettings pa, List<InputSeqArgs> inputs)
			throws IOException {
		List<SeqArgs> sas = new ArrayList<SeqArgs>();
		for (InputSeqArgs args : inputs)
			sas.add(args.getSeqArgs());
		List<P3RetVal> retvals = read_from_file(path, pa, sas);
		String err = "";
		for (int i = 0; i < sas.size(); i++) {
			String name = sas.get(i).getSequenceName();
			if (i >= retvals.size())
				err += name + ": no primer3 result. ";
			else if (!retvals.get(i).glob_err.isEmpty())
				err += name + ": " + retvals.get(i).glob_err + ". ";
			else if (retvals.get(i).best_pairs.pairs.isEmpty())
				err += name + ": primer3 found no primer pair. ";
		}
		if (!err.isEmpty())
			throw new IOException(err.trim());
		MultiplexResult result = new MultiplexResult(retvals.toArray(new P3RetVal[0]),
				(int) pa.getDouble("PRIMER_NUM_RETURN", 5), pa.getDouble("PRIMER_PAIR_MAX_DIFF_TM", 5),
				pa.getDouble("PRIMER_PAIR_MAX_COMPL_ANY", 8), pa.getDouble("PRIMER_PAIR_MAX_COMPL_END", 3));
		if (result.getMultiplexSet().isEmpty())
			throw new IOException("No compatible multiplex set: no choice of one pair per target keeps the primer Tm"
					+ " and the complementarity between pairs within the pair maxima.");
		return result;
	}

	private static PrimerRecord record(Map<String, String> rec, OligoType type, String tag, SeqArgs sa, int offset,
			String th) {
		PrimerRecord oligo = new PrimerRecord(type, sa, rec.get(tag + "_SEQUENCE"));
		String[] position = rec.get(tag).split(",");
		oligo.start = Integer.parseInt(position[0].trim()) - offset;
		oligo.length = Integer.parseInt(position[1].trim());
		oligo.temp = number(rec, tag + "_TM");
		oligo.gc_content = number(rec, tag + "_GC_PERCENT");
		oligo.quality = number(rec, tag + "_PENALTY");
		oligo.self_any = number(rec, tag + "_SELF_ANY" + th);
		oligo.self_end = number(rec, tag + "_SELF_END" + th);
		oligo.hairpin_th = number(rec, tag + "_HAIRPIN_TH");
		oligo.end_stability = number(rec, tag + "_END_STABILITY");
		return oligo;
	}

	/** A numeric tag; 0 when primer3 did not write it. */
	private static double number(Map<String, String> rec, String tag) {
		String value = rec.get(tag);
		return value == null ? 0 : Double.parseDouble(value.trim());
	}
}
