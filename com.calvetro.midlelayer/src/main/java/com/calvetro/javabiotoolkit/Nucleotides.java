package com.calvetro.javabiotoolkit;

/**
 * IUPAC nucleotide codes shared by DNA and RNA sequences. The rna flag selects U in place of T.
 */
final class Nucleotides {

	static final String DNA_ALPHABET = "ACGTRYKMSWBDHVN-";
	static final String RNA_ALPHABET = "ACGURYKMSWBDHVN-";

	private Nucleotides() {
	}

	/**
	 * The complementary code, in the case of c: A and T/U, C and G, R and Y, K and M, B and V, D
	 * and H pair up; S, W, N, the gap and unknown characters stay as they are.
	 */
	static char complement(char c, boolean rna) {
		char u;
		switch (Character.toUpperCase(c)) {
		case 'A': u = rna ? 'U' : 'T'; break;
		case 'T':
		case 'U': u = 'A'; break;
		case 'C': u = 'G'; break;
		case 'G': u = 'C'; break;
		case 'R': u = 'Y'; break;
		case 'Y': u = 'R'; break;
		case 'K': u = 'M'; break;
		case 'M': u = 'K'; break;
		case 'B': u = 'V'; break;
		case 'V': u = 'B'; break;
		case 'D': u = 'H'; break;
		case 'H': u = 'D'; break;
		default: return c;
		}
		return Character.isLowerCase(c) ? Character.toLowerCase(u) : u;
	}

	static void complement(StringBuilder residues, boolean rna) {
		for (int i = 0; i < residues.length(); i++) {
			residues.setCharAt(i, complement(residues.charAt(i), rna));
		}
	}

	static String reverseComplement(String residues, boolean rna) {
		StringBuilder sb = new StringBuilder(residues);
		complement(sb, rna);
		return sb.reverse().toString();
	}

	/**
	 * The unambiguous bases, upper case and in ACGT order, that the code c stands for; "" when c
	 * is no nucleotide code.
	 */
	static String bases(char c, boolean rna) {
		String bases;
		switch (Character.toUpperCase(c)) {
		case 'A': bases = "A"; break;
		case 'C': bases = "C"; break;
		case 'G': bases = "G"; break;
		case 'T':
		case 'U': bases = "T"; break;
		case 'R': bases = "AG"; break;
		case 'Y': bases = "CT"; break;
		case 'K': bases = "GT"; break;
		case 'M': bases = "AC"; break;
		case 'S': bases = "CG"; break;
		case 'W': bases = "AT"; break;
		case 'B': bases = "CGT"; break;
		case 'D': bases = "AGT"; break;
		case 'H': bases = "ACT"; break;
		case 'V': bases = "ACG"; break;
		case 'N': bases = "ACGT"; break;
		default: return "";
		}
		return rna ? bases.replace('T', 'U') : bases;
	}
}
