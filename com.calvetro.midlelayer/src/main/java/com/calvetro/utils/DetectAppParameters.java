package com.calvetro.utils;

import java.lang.management.ManagementFactory;
import java.util.List;

/**
 * Reads the memory settings the application was started with.
 */
public class DetectAppParameters {

	/**
	 * The heap the application may use, in MB: the -Xmx launch argument (the one MemoryDialog asks
	 * the user to raise), or the JVM's maximum heap when none was given. Never 0.
	 */
	public int getXms() {
		List<String> arguments = ManagementFactory.getRuntimeMXBean().getInputArguments();
		// The last occurrence wins, as it does for the JVM itself.
		for (int i = arguments.size() - 1; i >= 0; i--) {
			if (arguments.get(i).startsWith("-Xmx")) {
				long mb = toMB(arguments.get(i).substring(4));
				if (mb > 0)
					return (int) Math.min(mb, Integer.MAX_VALUE);
			}
		}
		return (int) Math.max(1, Runtime.getRuntime().maxMemory() / (1024 * 1024));
	}

	/**
	 * "2048m", "2g", "512000k" or a byte count as MB; -1 when it cannot be read.
	 */
	static long toMB(String size) {
		if (size.isEmpty())
			return -1;
		char unit = Character.toLowerCase(size.charAt(size.length() - 1));
		String digits = Character.isDigit(unit) ? size : size.substring(0, size.length() - 1);
		long value;
		try {
			value = Long.parseLong(digits);
		} catch (NumberFormatException e) {
			return -1;
		}
		switch (unit) {
		case 'g':
			return value * 1024;
		case 'm':
			return value;
		case 'k':
			return value / 1024;
		default:
			return Character.isDigit(unit) ? value / (1024 * 1024) : -1;
		}
	}
}
