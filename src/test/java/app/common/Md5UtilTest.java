/*
 * Checks md5Mid16 on an input whose digest begins with a zero nibble, which exercises the padding.
 */
package app.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Md5UtilTest {

	@Test
	public void md5Mid16KeepsTheMiddleOfTheZeroPaddedHexDigest() {
		// MD5("a") = 0cc175b9c0f1b6a831c399e269772661
		assertEquals("c0f1b6a831c399e2", Md5Util.md5Mid16("a"));
	}
}
