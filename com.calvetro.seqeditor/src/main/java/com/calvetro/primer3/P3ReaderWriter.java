package com.calvetro.primer3;

import com.calvetro.primers.InputSeqArgs;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes primer3 input files and reads primer3 output, both in Boulder-IO: lines TAG=VALUE, each
 * record ended by a line holding only "=".
 */
public class P3ReaderWriter {
	/** Candidate pairs asked of primer3 for each target of a multiplex group. */
	static final int MULTIPLEX_CANDIDATES = 50;

	/** Writes one record: the sequence tags of args, then every setting of pa. */
	public static void writeP3File(String path, InputSeqArgs args, P3GlobalSettings pa) throws IOException {
		try (BufferedWriter writer = Files.newBufferedWriter(Paths.get(path))) {
			writeRecord(writer, args, pa, null);
		}
	}

	/**
	 * Writes one record per target of a multiplex group, in list order, each asking primer3 for
	 * MULTIPLEX_CANDIDATES pairs (or PRIMER_NUM_RETURN, if more) to form the sets from.
	 */
	public static void writeP3File(String path, List<InputSeqArgs> inputs, P3GlobalSettings pa) throws IOException {
		int candidates = Math.max(MULTIPLEX_CANDIDATES, (int) pa.getDouble("PRIMER_NUM_RETURN", 5));
		try (BufferedWriter writer = Files.newBufferedWriter(Paths.get(path))) {
			for (InputSeqArgs args : inputs)
				writeRecord(writer, args, pa, String.valueOf(candidates));
		}
	}

	private static void writeRecord(BufferedWriter writer, InputSeqArgs args, P3GlobalSettings pa, String numReturn)
			throws IOException {
		args.writeP3File(writer);
		Map<String, String> tags = new LinkedHashMap<String, String>(pa.tags);
		if (numReturn != null)
			tags.put("PRIMER_NUM_RETURN", numReturn);
		if (pa.getPrimersArgs().repeatLibraryFilename != null)
			tags.put("PRIMER_MISPRIMING_LIBRARY", pa.getPrimersArgs().repeatLibraryFilename);
		if (pa.getOligosArgs().repeatLibraryFilename != null)
			tags.put("PRIMER_INTERNAL_MISHYB_LIBRARY", pa.getOligosArgs().repeatLibraryFilename);
		if (pa.dump)
			tags.put(Primer3Launcher.DUMP_TAG, "1");
		for (Map.Entry<String, String> tag : tags.entrySet()) {
			writer.write(tag.getKey() + "=" + tag.getValue());
			writer.newLine();
		}
		writer.write("=");
		writer.newLine();
	}

	/** The records of a Boulder-IO file, each as its tags in file order. */
	static List<Map<String, String>> readBoulder(String path) throws IOException {
		List<Map<String, String>> records = new ArrayList<Map<String, String>>();
		Map<String, String> record = new LinkedHashMap<String, String>();
		for (String line : Files.readAllLines(Paths.get(path))) {
			int eq = line.indexOf('=');
			if (line.equals("=")) {
				records.add(record);
				record = new LinkedHashMap<String, String>();
			} else if (eq > 0)
				record.put(line.substring(0, eq), line.substring(eq + 1));
		}
		return records;
	}
}
