package com.calvetro.primers.dialogs;

import com.calvetro.primer3.P3GlobalSettings;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Ready-made primer3 settings for common kinds of PCR. Every profile gives a value for the same
 * tags; null means primer3's default.
 */
public class PCRProfiles {
	static final String[] TAGS = { "PRIMER_PRODUCT_SIZE_RANGE", "PRIMER_MIN_SIZE", "PRIMER_OPT_SIZE",
			"PRIMER_MAX_SIZE", "PRIMER_MIN_TM", "PRIMER_OPT_TM", "PRIMER_MAX_TM", "PRIMER_MIN_GC", "PRIMER_MAX_GC",
			"PRIMER_PICK_INTERNAL_OLIGO", "PRIMER_INTERNAL_MIN_TM", "PRIMER_INTERNAL_OPT_TM",
			"PRIMER_INTERNAL_MAX_TM" };

	private static final Map<String, String[]> PROFILES = new LinkedHashMap<String, String[]>();
	static {
		// Standard end-point PCR: primer3's defaults, no probe.
		PROFILES.put("Conventional",
				new String[] { "100-300", "18", "20", "27", "57", "60", "63", "20", "80", "0", null, null, null });
		// Real-time PCR with a hydrolysis probe: short products, a probe about 8 C above the primers.
		PROFILES.put("qPCR (probe)",
				new String[] { "70-150", "18", "20", "24", "58", "60", "62", "30", "70", "1", "65", "68", "70" });
		// Longer products, e.g. for sequencing.
		PROFILES.put("Long products",
				new String[] { "500-1000", "20", "22", "27", "58", "61", "64", "40", "60", "0", null, null, null });
	}

	public static Set<String> getProfileNames() {
		return PROFILES.keySet();
	}

	/**
	 * Puts the profile's values into the settings. With overwrite, they replace the values there;
	 * without, only tags not yet set are filled.
	 */
	public static void loadSettings(String profileName, P3GlobalSettings settings, boolean overwrite) {
		String[] values = PROFILES.get(profileName);
		if (values == null)
			throw new IllegalArgumentException("No PCR profile " + profileName);
		for (int i = 0; i < TAGS.length; i++)
			if (overwrite || settings.get(TAGS[i]) == null)
				settings.set(TAGS[i], values[i]);
	}
}
