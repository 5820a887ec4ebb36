package com.calvetro.primer3;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Main class of resources/primer3-2.4.0.jar, the engine that BasicPrimerFinder runs as
 * "java -jar primer3-2.4.0.jar input": it hands the Boulder-IO input file on to primer3_core
 * (Debian package primer3), whose output and errors pass through as its own, and exits with its
 * exit code. The build jars this class alone, so it uses nothing but the JDK.
 */
public class Primer3Launcher {
	/** Input tag asking for the settings of the run on the error stream (P3GlobalSettings.setDump). */
	static final String DUMP_TAG = "P3_DUMP";

	public static void main(String[] args) throws IOException, InterruptedException {
		List<String> firstRecord;
		try (Stream<String> lines = Files.lines(Paths.get(args[0]))) {
			firstRecord = lines.takeWhile(line -> !line.equals("=")).collect(Collectors.toList());
		}
		if (firstRecord.contains(DUMP_TAG + "=1"))
			firstRecord.stream().filter(line -> line.startsWith("PRIMER_")).forEach(System.err::println);

		Process core;
		try {
			core = new ProcessBuilder("primer3_core", args[0]).inheritIO().start();
		} catch (IOException e) {
			// A record the reader understands, so the reason reaches the user
			System.out.println("PRIMER_ERROR=Cannot run primer3_core (Debian package primer3): " + e.getMessage());
			System.out.println("=");
			System.exit(2);
			return;
		}
		System.exit(core.waitFor());
	}
}
