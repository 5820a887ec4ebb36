/*
 * Checks that loading a named PCR profile into Primer3 global settings either fills only the unset
 * keys or overwrites the ones already there, depending on the boolean argument.
 */
package com.calvetro.primers.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calvetro.primer3.P3GlobalSettings;

import org.junit.Test;

/**
 * A PCR profile loaded into settings, over values already there or not.
 */
public class PCRProfilesTest {
	@Test
	public void aProfileReplacesOrOnlyFillsTheSettings() {
		P3GlobalSettings settings = P3GlobalSettings.p3_create_global_settings();
		settings.set("PRIMER_OPT_TM", "59");
		// With false, the value already set (59) survives, while unset keys such as the product
		// size range and the internal-oligo flag take the qPCR profile's values.
		PCRProfiles.loadSettings("qPCR (probe)", settings, false);
		assertEquals("59", settings.get("PRIMER_OPT_TM"));
		assertEquals("70-150", settings.get("PRIMER_PRODUCT_SIZE_RANGE"));
		assertEquals(true, settings.isPickInternalOligo());

		// With true, the profile overwrites: 59 becomes 60, and the internal-oligo optimum left by
		// the qPCR profile reads back as null, so the earlier profile's extra keys are cleared.
		PCRProfiles.loadSettings("Conventional", settings, true);
		assertEquals("60", settings.get("PRIMER_OPT_TM"));
		assertEquals("100-300", settings.get("PRIMER_PRODUCT_SIZE_RANGE"));
		assertEquals(false, settings.isPickInternalOligo());
		assertNull(settings.get("PRIMER_INTERNAL_OPT_TM"));
	}
}
