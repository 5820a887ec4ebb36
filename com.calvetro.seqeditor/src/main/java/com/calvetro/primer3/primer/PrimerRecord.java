package com.calvetro.primer3.primer;

import com.calvetro.primer3.OligoType;
import com.calvetro.primer3.SeqArgs;

/**
 * One oligo picked by primer3 with its values. start is 0-based and relative to the included
 * region of sa; for a right primer it is the 5' base, the highest template position.
 */
public class PrimerRecord {
	public OligoType rec_type;
	public SeqArgs sa;
	public int start, length;
	public double temp, gc_content, quality;
	/** Self complementarity: alignment scores, or Tm in C in thermodynamic mode. */
	public double self_any, self_end, hairpin_th;
	public double end_stability;
	/** The oligo 5'->3' as it is ordered (primer3's PRIMER_*_SEQUENCE). */
	private final String oligo;

	public PrimerRecord(OligoType type, SeqArgs sa, String oligo) {
		this.rec_type = type;
		this.sa = sa;
		this.oligo = oligo;
	}

	/** The oligo as it reads on the template (forward) strand. */
	public char[] getOligoSeq() {
		return (rec_type == OligoType.OT_RIGHT ? reverseComplement(oligo) : oligo).toCharArray();
	}

	/** The reverse complement of getOligoSeq(); for a right primer, the primer as ordered. */
	public char[] getOligoRevSeq() {
		return (rec_type == OligoType.OT_RIGHT ? oligo : reverseComplement(oligo)).toCharArray();
	}

	/** The oligo 5'->3' as it is ordered. */
	String ordered() {
		return oligo;
	}

	static String reverseComplement(String seq) {
		StringBuilder rc = new StringBuilder(seq.length());
		for (int i = seq.length() - 1; i >= 0; i--) {
			int k = "ACGTacgt".indexOf(seq.charAt(i));
			rc.append(k < 0 ? 'N' : "TGCAtgca".charAt(k));
		}
		return rc.toString();
	}
}
