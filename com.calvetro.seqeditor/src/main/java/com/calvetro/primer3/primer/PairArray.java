package com.calvetro.primer3.primer;

import java.util.ArrayList;
import java.util.List;

/**
 * The pairs primer3 returned for one sequence, best first.
 */
public class PairArray {
	public List<PrimerPair> pairs = new ArrayList<PrimerPair>();
}
