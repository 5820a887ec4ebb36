/*
 * Reads every record until readSequence returns null, counts them, and checks the count against
 * the test file's expected total; the finally block closes the reader even when an assertion has
 * already failed.
 */
package com.calvetro.fileSequenceUtils;

import java.io.File;
import java.io.IOException;

import org.junit.Assert;
import org.junit.Test;

public class FastaFileSequenceReaderTest {
	@Test
	public void countSequences() {
		FastaFileSequenceReader reader = null;
		try {
			reader = new FastaFileSequenceReader(new File("res/test_sequences.fa"));
			int sequenceCount = 0;
			while(reader.readSequence() != null) {				
				sequenceCount++;
			}
			
			Assert.assertEquals(90276L, sequenceCount);
			
		} catch(IOException e) {
			Assert.fail("Failed reading file: " + e.getMessage());
		} finally {
			try {
				if(reader != null)
					reader.close();
			} catch (IOException e) {
				Assert.fail("Failed closing file: " + e.getMessage());
			}
		}
	}
}
