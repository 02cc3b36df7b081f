/*
 * Builds the whole AirKiss broadcast schedule once, in the constructor, as a list of 9-bit length
 * values. The data is laid out as password, random char, then SSID, and is sent as 50 guide
 * rounds, 20 magic rounds and 15 rounds of prefix plus sequences. The magic and prefix fields come
 * from addFields, and both they and the sequences use crc8 for their checksums. Nothing changes
 * after construction, so getEncodedData returns an equal array on every call and getRandomChar
 * always returns the byte mixed into the data.
 */
package com.calvoria.airkiss;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Random;

/**
 * Encodes an SSID and a password as AirKiss packet lengths: a device that has not joined the
 * network only sees the lengths of the broadcasts. Each length is a 9-bit field:
 * guide code 1,2,3,4;
 * magic code 0x00|hi, 0x10|lo of the data length, 0x20|hi, 0x30|lo of the SSID's CRC8
 * (a first field of 0 is sent as 0x08, as AirKiss does);
 * prefix code 0x40|hi, 0x50|lo of the password length, 0x60|hi, 0x70|lo of its CRC8;
 * then per 4 data bytes a sequence 0x80|(CRC8 of index and bytes)&0x7F, 0x80|index, 0x100|byte...
 * The data is the password, the random char (the device echoes it once it joined) and the SSID.
 * CRC8 is CRC-8/MAXIM (polynomial 0x31 reflected, initial 0).
 */
public class AirKissEncoder {
    /**
     * Round counts, one per kind of field group: each guide round adds 4 values, each magic round
     * 4, and each data round 4 plus one sequence per 4-byte group of data.
     */
    private static final int GUIDE_ROUNDS = 50;
    private static final int MAGIC_ROUNDS = 20;
    private static final int DATA_ROUNDS = 15;

    private final ArrayList<Integer> mEncodedData = new ArrayList<Integer>();
    /**
     * Range 1..127: nextInt(127) gives 0..126, so the char is never 0 and fits in one data byte
     * unchanged.
     */
    private final char mRandomChar = (char) (new Random().nextInt(127) + 1);

    public AirKissEncoder(String ssid, String password) {
        byte[] s = ssid.getBytes(StandardCharsets.UTF_8);
        byte[] p = password.getBytes(StandardCharsets.UTF_8);
        // Example: password "pass" and SSID "123456789" give 4 + 1 + 9 = 14 bytes, and the magic
        // code then starts 0x08, 0x1E.
        byte[] data = new byte[p.length + 1 + s.length];
        System.arraycopy(p, 0, data, 0, p.length);
        data[p.length] = (byte) mRandomChar;
        System.arraycopy(s, 0, data, p.length + 1, s.length);

        for (int i = 0; i < GUIDE_ROUNDS; ++i) {
            for (int g = 1; g <= 4; ++g) {
                mEncodedData.add(g);
            }
        }
        for (int i = 0; i < MAGIC_ROUNDS; ++i) {
            // The SSID's CRC, not the whole data's, goes into the magic code; for "123456789" it
            // is 0xA1, which is sent as 0x2A, 0x31.
            addFields(0x00, data.length, crc8(s));
        }
        for (int i = 0; i < DATA_ROUNDS; ++i) {
            // The prefix CRC covers one byte holding the password length, not the password itself.
            addFields(0x40, p.length, crc8(new byte[] {(byte) p.length}));
            // Walks the data in 4-byte groups, with the last group holding the rest; 14 bytes give
            // groups of 4, 4, 4 and 2 with indexes 0 to 3.
            for (int index = 0; index * 4 < data.length; ++index) {
                int n = Math.min(4, data.length - index * 4);
                // seq is the index byte followed by the group's bytes, which is exactly the input
                // of the sequence CRC.
                byte[] seq = new byte[n + 1];
                seq[0] = (byte) index;
                System.arraycopy(data, index * 4, seq, 1, n);
                // Only the CRC's low 7 bits fit beside the 0x80 marker.
                mEncodedData.add(0x80 | (crc8(seq) & 0x7F));
                mEncodedData.add(0x80 | index);
                for (int k = 1; k <= n; ++k) {
                    // & 0xFF undoes sign extension, so bytes above 0x7F still land in
                    // 0x100..0x1FF.
                    mEncodedData.add(0x100 | (seq[k] & 0xFF));
                }
            }
        }
    }

    // Four fields base|hi(a), base+0x10|lo(a), base+0x20|hi(b), base+0x30|lo(b).
    private void addFields(int base, int a, int b) {
        int first = base | ((a >> 4) & 0xF);
        // A zero field becomes 0x08. Only the magic code can produce zero here, since the prefix
        // base 0x40 is never zero.
        mEncodedData.add(first == 0 ? 0x08 : first);
        mEncodedData.add((base + 0x10) | (a & 0xF));
        mEncodedData.add((base + 0x20) | ((b >> 4) & 0xF));
        mEncodedData.add((base + 0x30) | (b & 0xF));
    }

    static int crc8(byte[] data) {
        int crc = 0;
        for (byte d : data) {
            crc ^= d & 0xFF;
            for (int i = 0; i < 8; ++i) {
                // Shifting right and xoring 0x8C handles bits least-significant first, which is
                // the reflected form of 0x31.
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8C : crc >>> 1;
            }
        }
        return crc;
    }

    public int[] getEncodedData() {
        int[] result = new int[mEncodedData.size()];
        for (int i = 0; i < result.length; ++i) {
            result[i] = mEncodedData.get(i);
        }
        return result;
    }

    public char getRandomChar() {
        return mRandomChar;
    }
}
