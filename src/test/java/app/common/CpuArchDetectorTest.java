/*
 * Tests readElfHeader on a synthetic ELF file in a JUnit temporary folder, and checks its null
 * result for a file one byte too short and for a file that does not exist.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CpuArchDetectorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Files are created under the TemporaryFolder rule, which deletes them after each test.
	 */
	private File write(String name, byte[] content) throws IOException {
		File file = folder.newFile(name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(content);
		}
		return file;
	}

	@Test
	public void readElfHeaderReturnsTheIdentificationBlock() throws IOException {
		// Only the magic bytes and the class byte are set, and the zero bytes that remain are
		// still read.
		byte[] elf = new byte[64];
		elf[0] = 0x7f;
		elf[1] = 'E';
		elf[2] = 'L';
		elf[3] = 'F';
		elf[CpuArchDetector.ELF_CLASS_OFFSET] = CpuArchDetector.ELF_CLASS_64;

		byte[] header = CpuArchDetector.readElfHeader(write("libc64.so", elf));

		assertEquals(16, header.length);
		assertEquals(CpuArchDetector.ELF_CLASS_64, header[CpuArchDetector.ELF_CLASS_OFFSET]);
	}

	@Test
	public void readElfHeaderGivesNullForShortOrMissingFiles() throws IOException {
		// Fifteen bytes is one short of the 16-byte identification block, so the file counts as
		// short.
		assertNull(CpuArchDetector.readElfHeader(write("short.so", new byte[15])));
		assertNull(CpuArchDetector.readElfHeader(new File(folder.getRoot(), "missing.so")));
	}
}
