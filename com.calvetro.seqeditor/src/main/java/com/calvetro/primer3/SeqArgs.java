package com.calvetro.primer3;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * One input record for primer3: the template and its name (SEQUENCE_* tags).
 */
public class SeqArgs {
	private String sequenceName = "";
	private String sequence = "";
	private String multiplexGroup;
	/** 0-based start of the included region, set by _adjust_seq_args; the whole template for now. */
	private int incl_s;

	public static SeqArgs create_seq_arg() {
		return new SeqArgs();
	}

	public String getSequenceName() {
		return sequenceName;
	}

	public void setSequenceName(String sequenceName) {
		this.sequenceName = sequenceName;
	}

	public void setSequence(String sequence) {
		this.sequence = sequence;
	}

	/** Marks the record as a target of the named multiplex group. */
	public void setMultiplex(String groupName) {
		this.multiplexGroup = groupName;
	}

	/**
	 * Writes this record's SEQUENCE_* tags. The group tag is the project's own; primer3 echoes it
	 * and otherwise ignores it.
	 */
	public void writeP3File(BufferedWriter writer) throws IOException {
		writer.write("SEQUENCE_ID=" + sequenceName.replace('\n', ' '));
		writer.newLine();
		writer.write("SEQUENCE_TEMPLATE=" + sequence);
		writer.newLine();
		if (multiplexGroup != null) {
			writer.write("SEQUENCE_MULTIPLEX_GROUP=" + multiplexGroup);
			writer.newLine();
		}
	}

	/**
	 * Works out the 0-based regions primer3 designs in, as primer3 does before a run, and records
	 * a problem in retval. It reads only the user values, so calling it again gives the same
	 * result.
	 */
	public void _adjust_seq_args(P3GlobalSettings pa, P3RetVal retval) {
		incl_s = 0;
		if (sequence == null || sequence.isEmpty())
			retval.per_sequence_err += "Missing SEQUENCE_TEMPLATE for " + sequenceName + ";";
	}

	public int getIncludedRegionStart() {
		return incl_s;
	}
}
