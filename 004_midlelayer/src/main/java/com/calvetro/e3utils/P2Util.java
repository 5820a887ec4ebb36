package com.calvetro.e3utils;

import org.eclipse.jface.preference.IPreferenceStore;
import org.osgi.framework.BundleContext;

/**
 * Update check at start-up. No update site is configured for this program, so there is nothing
 * to look for: the check returns at once, reports that, and never blocks or fails the start.
 */
public final class P2Util {

	private P2Util() {
	}

	/**
	 * Reports that no update site is configured; any argument may be null.
	 */
	public static void checkForUpdate(BundleContext context, String pluginId, IPreferenceStore store) {
		System.out.println("Update check for " + pluginId + ": no update site configured, nothing to update");
	}
}
