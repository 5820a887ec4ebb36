package com.calvetro.utils;

/**
 * Application-wide names and preference keys.
 */
public final class Constants {

	/** Shown in the window title as MODULE_NAME + " GPRO v" + APP_VERSION. */
	public static final String MODULE_NAME = "SeqEditor";
	public static final String APP_VERSION = "1.0.0";

	/** Preference key of the folder shown as the root of the file explorer. */
	public static final String PREFERENCES_WORKSPACE = "workspace";

	private Constants() {
	}
}
