package com.calvetro.dbmanager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Indexes a FASTQ file of 4-line records: the header, byte offset and byte length of each record.
 * Blank lines between records are skipped. The sort method codes are those of
 * FASTAReader.setSortMethod.
 */
public class FastqScanner {
	private int sortMethod = 0;

	/**
	 * The record order of the next parse: 1 sorts by name (String.compareTo, ascending, so the
	 * list can be binary-searched), 2 by name in natural order, any other value keeps the file
	 * order.
	 */
	public void setSortMethod(int sortMethod) {
		this.sortMethod = sortMethod;
	}

	/**
	 * Reads the whole file. A last record cut short by the end of the file ends there.
	 */
	public List<FastqFileRecord> parse(File file) throws IOException {
		List<FastqFileRecord> records = new ArrayList<FastqFileRecord>();
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		byte[] buffer = new byte[1 << 16];
		long base = 0; // file offset of buffer[0]
		long start = 0; // offset of the current record
		int line = 0; // line of the current record being read (1-4), 0 between records

		try (InputStream in = new FileInputStream(file)) {
			int n;
			while ((n = in.read(buffer)) > 0) {
				for (int k = 0; k < n; k++) {
					byte b = buffer[k];
					if (line == 0) {
						if (b == '\n' || b == '\r') {
							continue;
						}
						start = base + k;
						line = 1;
						header.reset();
					}
					if (b == '\n') {
						if (line == 4) {
							records.add(new FastqFileRecord(name(header), start, base + k + 1 - start));
							line = 0;
						} else {
							line++;
						}
					} else if (line == 1) {
						header.write(b);
					}
				}
				base += n;
			}
		}
		if (line > 0) {
			records.add(new FastqFileRecord(name(header), start, base - start));
		}

		if (sortMethod == 1) {
			records.sort(Comparator.comparing(FastqFileRecord::getName));
		} else if (sortMethod == 2) {
			records.sort((r1, r2) -> SequenceItemNaturalOrderComparator.compareNames(r1.getName(), r2.getName()));
		}
		return records;
	}

	/** The header bytes without a trailing '\r', in the default charset (as FileReader reads). */
	private static String name(ByteArrayOutputStream header) {
		byte[] bytes = header.toByteArray();
		int length = bytes.length;
		if (length > 0 && bytes[length - 1] == '\r') {
			length--;
		}
		return new String(bytes, 0, length);
	}
}
