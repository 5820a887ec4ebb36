package com.calvetro.primer3;

import org.biojava.nbio.core.sequence.compound.AmbiguityDNACompoundSet;

/**
 * The DNA alphabet that library FASTA files are read with: A, C, G, T and the IUPAC ambiguity
 * codes, N included, in either case.
 */
public class DNACharSet extends AmbiguityDNACompoundSet {
}
