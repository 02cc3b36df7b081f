/*
 * Decodes the encoder's output the way a receiver would. It checks the guide, magic and prefix
 * fields, then rebuilds the data from each round's sequences. The expected password, random char
 * and SSID come back only if every sequence CRC and index matches.
 */
package com.calvoria.airkiss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

public class AirKissEncoderTest {
	@Test
	public void guideMagicPrefixAndSequencesCarryPasswordRandomCharAndSsid() throws Exception {
		AirKissEncoder e = new AirKissEncoder("123456789", "pass");
		int[] d = e.getEncodedData();
		for (int v : d)
			assertTrue(v >= 1 && v <= 0x1FF);
		int i = 0;
		// Guide values are the only ones at most 4; the first magic field is 0x08, which ends the
		// loop.
		for (; d[i] <= 4; i++)
			assertEquals(i % 4 + 1, d[i]);
		// data length 14 (high nibble 0 is sent as 0x08); CRC-8/MAXIM("123456789") is 0xA1
		for (; d[i] < 0x40; i += 4)
			assertArrayEquals(new int[] {0x08, 0x1E, 0x2A, 0x31}, Arrays.copyOfRange(d, i, i + 4));
		int crcLen = AirKissEncoder.crc8(new byte[] {4});
		// Each remaining round is four prefix fields followed by four sequences.
		while (i < d.length) {
			assertArrayEquals(new int[] {0x40, 0x54, 0x60 | crcLen >> 4, 0x70 | crcLen & 0xF},
					Arrays.copyOfRange(d, i, i + 4));
			i += 4;
			byte[] data = new byte[14];
			// Four sequences, because 14 bytes split as 4, 4, 4 and 2.
			for (int index = 0; index < 4; index++) {
				int n = Math.min(4, 14 - index * 4);
				byte[] seq = new byte[n + 1];
				seq[0] = (byte) index;
				for (int k = 1; k <= n; k++) {
					// The 0x100 bit marks a data byte; the cast below keeps only the low 8 bits.
					assertEquals(0x100, d[i + 1 + k] & 0x100);
					seq[k] = (byte) d[i + 1 + k];
				}
				assertEquals(0x80 | AirKissEncoder.crc8(seq) & 0x7F, d[i]);
				assertEquals(0x80 | index, d[i + 1]);
				System.arraycopy(seq, 1, data, index * 4, n);
				i += 2 + n;
			}
			assertEquals("pass" + e.getRandomChar() + "123456789", new String(data, "UTF-8"));
		}
		assertTrue(e.getRandomChar() >= 1 && e.getRandomChar() <= 127);
	}
}
