package com.calvetro.primer3;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The run settings of primer3, kept as primer3's own PRIMER_* Boulder-IO tags. A tag that is not
 * set takes primer3's default. One instance may be shared by several inputs.
 */
public class P3GlobalSettings {
	final Map<String, String> tags = new LinkedHashMap<String, String>();
	private final ArgsForOneOligoOrPrimer primersArgs = new ArgsForOneOligoOrPrimer();
	private final ArgsForOneOligoOrPrimer oligosArgs = new ArgsForOneOligoOrPrimer();
	boolean dump;

	public static P3GlobalSettings p3_create_global_settings() {
		return new P3GlobalSettings();
	}

	/** The value of a primer3 tag, or null when primer3's default applies. */
	public String get(String tag) {
		return tags.get(tag);
	}

	/** Sets a primer3 tag, e.g. set("PRIMER_OPT_TM", "60"); null goes back to primer3's default. */
	public void set(String tag, String value) {
		if (value == null)
			tags.remove(tag);
		else
			tags.put(tag, value);
	}

	/** A numeric tag, or primer3's default given by the caller when it is not set. */
	public double getDouble(String tag, double primer3Default) {
		String value = tags.get(tag);
		return value == null ? primer3Default : Double.parseDouble(value.trim());
	}

	public ArgsForOneOligoOrPrimer getPrimersArgs() {
		return primersArgs;
	}

	public ArgsForOneOligoOrPrimer getOligosArgs() {
		return oligosArgs;
	}

	public boolean isPickInternalOligo() {
		return getDouble("PRIMER_PICK_INTERNAL_OLIGO", 0) != 0;
	}

	/** Liberal base: primer3 reads IUPAC codes in the template as N instead of failing. */
	public void setLiberalBase(boolean liberalBase) {
		set("PRIMER_LIBERAL_BASE", liberalBase ? "1" : "0");
	}

	/** When set, the engine echoes the settings of the run to its error stream. */
	public void setDump(boolean dump) {
		this.dump = dump;
	}

	public int getFirstBaseIndex() {
		return (int) getDouble("PRIMER_FIRST_BASE_INDEX", 0);
	}

	/** primer3 2.x aligns thermodynamically (values are Tm in C) unless the tag is 0 (score mode). */
	public boolean isThermodynamicOligoAlignment() {
		return getDouble("PRIMER_THERMODYNAMIC_OLIGO_ALIGNMENT", 1) != 0;
	}
}
