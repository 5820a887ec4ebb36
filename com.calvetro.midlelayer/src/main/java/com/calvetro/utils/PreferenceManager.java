package com.calvetro.utils;

import java.util.prefs.Preferences;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;

/**
 * The application's persistent settings, such as Constants.PREFERENCES_WORKSPACE. In the running
 * application they live in the instance scope of the seqeditor bundle; without a running platform
 * (tests, command-line drivers) in the user's java.util.prefs node of the same name.
 */
public class PreferenceManager {
	private static final String NODE = "com.calvetro.seqeditor";
	private static PreferenceManager instance;

	private final IEclipsePreferences eclipseNode;
	private final Preferences javaNode;

	private PreferenceManager() {
		if (Platform.isRunning()) {
			eclipseNode = InstanceScope.INSTANCE.getNode(NODE);
			javaNode = null;
		} else {
			eclipseNode = null;
			javaNode = Preferences.userRoot().node(NODE.replace('.', '/'));
		}
	}

	public static synchronized PreferenceManager getInstance() {
		if (instance == null)
			instance = new PreferenceManager();
		return instance;
	}

	public String get(String key, String defaultValue) {
		return eclipseNode != null ? eclipseNode.get(key, defaultValue) : javaNode.get(key, defaultValue);
	}

	/**
	 * Stores the value and writes it to disk at once, so it survives a crash. A failed write is
	 * only logged: the value stays set for this session.
	 */
	public void put(String key, String value) {
		try {
			if (eclipseNode != null) {
				eclipseNode.put(key, value);
				eclipseNode.flush();
			} else {
				javaNode.put(key, value);
				javaNode.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
