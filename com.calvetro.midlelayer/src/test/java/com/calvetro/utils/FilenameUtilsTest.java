/*
 * Tests FilenameUtils' splitting of paths into a basename and an extension, and
 * DetectAppParameters.toMB, which reads heap sizes.
 */
package com.calvetro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FilenameUtilsTest {

	@Test
	public void basenameDropsFolderAndLastExtension() {
		// The dot in the folder name b.d is ignored, and only the last extension is removed.
		assertEquals("seq", FilenameUtils.getBasename("/a/b.d/seq.fa"));
		assertEquals("seq.tar", FilenameUtils.getBasename("seq.tar.gz"));
		assertEquals("seq", FilenameUtils.getBasename("seq"));
	}

	@Test
	public void extensionHasNoDot() {
		// The extension keeps its case.
		assertEquals("GFF3", FilenameUtils.getExtension("/data/x.GFF3"));
		assertEquals("gz", FilenameUtils.getExtension("seq.tar.gz"));
		assertEquals("", FilenameUtils.getExtension("/a.b/seq"));
	}

	@Test
	public void heapSizesAreReadInMegabytes() {
		// g multiplies by 1024, M is taken as is, and k divides by 1024. A bare number is bytes,
		// so 3145728 / 1048576 gives 3. Text that cannot be read gives -1.
		assertEquals(2048, DetectAppParameters.toMB("2g"));
		assertEquals(512, DetectAppParameters.toMB("512M"));
		assertEquals(1, DetectAppParameters.toMB("1024k"));
		assertEquals(3, DetectAppParameters.toMB("3145728"));
		assertEquals(-1, DetectAppParameters.toMB("lots"));
		assertTrue(new DetectAppParameters().getXms() > 0);
	}
}
