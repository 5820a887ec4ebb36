/*
 * Bundles one input sequence for a primer3 run: the source it came from, its primer3 sequence
 * arguments, the global settings, and optional non-target libraries for primers and for probes.
 * The sequence name lives on the SeqArgs and can differ from the source's own name, which
 * MultiplexPrimerSearch uses to map result names back to sources.
 */
package com.calvetro.primers;

import com.calvetro.primer3.P3GlobalSettings;
import com.calvetro.primer3.SeqArgs;

import java.io.BufferedWriter;
import java.io.IOException;

public class InputSeqArgs {
	private IInputSequenceSource inputSource; // get sequence data from original Input Source
	private SeqArgs seqArgs = SeqArgs.create_seq_arg();
	P3GlobalSettings p3GlobalSettings;
	SeqLibSource primersNonTargetLibSource = null;
	SeqLibSource probesNonTargetLibSource = null;

	public InputSeqArgs() {
	}

	public SeqLibSource getPrimersNonTargetLibSource() {
		return primersNonTargetLibSource;
	}

	public void setPrimersNonTargetLibSource(SeqLibSource source) {
		primersNonTargetLibSource = source;
	}

	public SeqLibSource getProbesNonTargetLibSource() {
		return probesNonTargetLibSource;
	}

	public void setProbesNonTargetLibSource(SeqLibSource source) {
		probesNonTargetLibSource = source;
	}

	public SeqArgs getSeqArgs() {
		return seqArgs;
	}

	public void setSeqArgs(SeqArgs seqArgs) {
		this.seqArgs = seqArgs;
	}

	public String getSequenceName() {
		return seqArgs.getSequenceName();
	}

	public void setSequenceName(String sequenceName) {
		this.seqArgs.setSequenceName(sequenceName);
	}

	public IInputSequenceSource getInputSource() {
		return inputSource;
	}

	public void setInputSource(IInputSequenceSource inputSource) {
		this.inputSource = inputSource;
	}

	public void setGlobalSettings(P3GlobalSettings newSetting) {
		this.p3GlobalSettings = newSetting;
	}

	public P3GlobalSettings getGlobalSettings() {
		return this.p3GlobalSettings;
	}

	/**
	 * Unlike getSequenceName, this reads the name from the source rather than from seqArgs.
	 */
	public String getSourceSequenceName() {
		return inputSource.getSequenceName();
	}

	/**
	 * Copies the current source sequence into seqArgs; inputSource must be set or a
	 * NullPointerException follows, and the method always returns true.
	 */
	public boolean validate() {
		// extract sequence
		seqArgs.setSequence(inputSource.getSequence());

		return true;
	}

	public void writeP3File(BufferedWriter writer) throws IOException {
		seqArgs.writeP3File(writer);
	}

}
