package com.calvetro.javabiotoolkit;

/**
 * The IUPAC one-letter amino acid codes, plus $ for a stop codon. toString() gives the one-letter
 * code.
 */
public enum AminoAcid {
	A("Alanine"), R("Arginine"), N("Asparagine"), D("Aspartic acid"), C("Cysteine"), Q("Glutamine"),
	E("Glutamic acid"), G("Glycine"), H("Histidine"), I("Isoleucine"), L("Leucine"), K("Lysine"),
	M("Methionine"), F("Phenylalanine"), P("Proline"), S("Serine"), T("Threonine"), W("Tryptophan"),
	Y("Tyrosine"), V("Valine"), U("Selenocysteine"), O("Pyrrolysine"),
	B("Asparagine or aspartic acid"), Z("Glutamine or glutamic acid"), J("Leucine or isoleucine"),
	X("Any amino acid"), $("Stop");

	/** The 20 amino acids of the standard genetic code, in declaration order. */
	private static final AminoAcid[] STANDARD = { A, R, N, D, C, Q, E, G, H, I, L, K, M, F, P, S, T, W, Y, V };

	private final String fullName;

	private AminoAcid(String fullName) {
		this.fullName = fullName;
	}

	public String getFullName() {
		return fullName;
	}

	/**
	 * The amino acid of a one-letter code, in either case. '*', the usual stop sign in protein
	 * files, gives $.
	 * 
	 * @throws IllegalArgumentException if the character is no amino acid code
	 */
	public static AminoAcid valueOf(char code) {
		if (code == '*') {
			return $;
		}
		return valueOf(String.valueOf(Character.toUpperCase(code)));
	}

	/**
	 * The unambiguous amino acids this code stands for: X gives the 20 standard ones, B, Z and J
	 * their two alternatives, and any other code itself.
	 */
	public AminoAcid[] expandToUnambiguous() {
		switch (this) {
		case X:
			return STANDARD.clone();
		case B:
			return new AminoAcid[] { D, N };
		case Z:
			return new AminoAcid[] { E, Q };
		case J:
			return new AminoAcid[] { I, L };
		default:
			return new AminoAcid[] { this };
		}
	}
}
