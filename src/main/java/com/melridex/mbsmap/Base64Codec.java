/*
 * Converts strings to and from Base64 text using the A–Z, a–z, 0–9, '+', '/' alphabet with '.' as
 * padding. encode turns the string into bytes and packs each three-byte group into four alphabet
 * characters. decode strips trailing dots, maps each character back to a 6-bit value through
 * DECODE_TABLE and reassembles the bytes. Both lookup tables are built once in the static
 * initializer, and class initialization finishes it before either public method can run.
 */
package com.melridex.mbsmap;

/**
 * Base64 codec that pads with '.' instead of '='.
 */
public final class Base64Codec {
    /**
     * Index-to-character table: entry i is the character for the 6-bit value i.
     */
    private static final char ALPHABET[];
    /**
     * Character-to-value table for codes 0 to 127, where -1 marks a character outside the alphabet
     * that decodeToBytes rejects.
     */
    private static final byte DECODE_TABLE[];

    private static char[] encodeToChars(byte[] data, int offset, int length) {
        // len counts the characters that carry data, ceil(4n/3): n = 1 gives 2, n = 2 gives 3, n =
        // 3 gives 4; output positions at or past len are written as '.'.
        int len = ((length << 2) + 2) / 3;
        // The output always fills whole four-character groups, so n = 1 or 2 gives 4 chars and n =
        // 4 gives 8.
        char[] result = new char[(length + 2) / 3 << 2];
        int end = offset + length;
        int pairI = 0;
        int iterI;
        int dataI;
        for(iterI = 0; iterI < end; iterI = dataI) {
            int i = iterI + 1;
            int b0 = data[iterI] & 0xff;
            iterI = i;
            int b1;
            // Missing second and third bytes at the end of the input count as zero so the bit
            // packing stays uniform; their characters are replaced by padding below.
            if(i < end) {
                b1 = data[iterI] & 0xff;
                iterI++;
            } else {
                b1 = 0;
            }
            int b2;
            if(iterI < end) {
                dataI = iterI + 1;
                b2 = data[iterI] & 0xff;
            } else {
                b2 = 0;
                dataI = iterI;
            }
            // Splits the 24 bits of b0, b1, b2 into four 6-bit values, high bits first.
            int a1 = b0 >>> 2;
            int a2 = b1 >>> 4 | (b0 & 3) << 4;
            int a3 = b2 >>> 6 | (b1 & 0xf) << 2;
            int a4 = b2 & 0x3f;
            iterI = pairI + 1;
            result[pairI] = ALPHABET[a1];
            pairI = iterI + 1;
            result[iterI] = ALPHABET[a2];
            result[pairI] = pairI < len ? ALPHABET[a3]: '.';
            pairI++;
            result[pairI] = pairI < len ? ALPHABET[a4]: '.';
            pairI++;
        }
        return result;
    }

    private static byte[] decodeToBytes(char[] data, int offset, int length) {
        // Padding is removed first so the output size counts data characters only: "QQ.." becomes
        // length 2, giving 2*3/4 = 1 byte.
        while(length > 0 && data[offset + length - 1] == '.') {
            length--;
        }
        int dataEnd = length * 3 / 4;
        byte[] result = new byte[dataEnd];
        int end = offset + length;
        int outI = 0;
        int inI = offset;
        while(inI < end) {
            char char0 = data[inI++];
            char char1 = data[inI++];
            char char2;
            char char3;
            // A short final group reads the absent characters as 'A', whose value is 0, so they
            // add no bits to the real bytes.
            if(inI < end) {
                char2 = data[inI++];
            } else {
                char2 = 'A';
            }
            if(inI < end) {
                char3 = data[inI++];
            } else {
                char3 = 'A';
            }
            // Characters above 127 would index past DECODE_TABLE, so they are rejected before the
            // lookup.
            if(char0 > 127 || char1 > 127 || char2 > 127 || char3 > 127) {
                throw new IllegalArgumentException("2.");
            }
            byte a1 = DECODE_TABLE[char0];
            byte a2 = DECODE_TABLE[char1];
            byte a3 = DECODE_TABLE[char2];
            byte a4 = DECODE_TABLE[char3];
            if(a1 < 0 || a2 < 0 || a3 < 0 || a4 < 0) {
                throw new IllegalArgumentException("3.");
            }
            // Rebuilds up to three bytes from the four 6-bit values; the first is always written,
            // the next two only while dataEnd leaves room, which drops bytes that only padding
            // produced.
            int b1 = a3 >>> 2 | (a2 & 0xf) << 4;
            int b2 = (a3 & 3) << 6 | a4;
            result[outI++] = (byte)(a2 >>> 4 | a1 << 2);
            if(outI < dataEnd) {
                result[outI++] = (byte)b1;
            }
            if(outI < dataEnd) {
                result[outI++] = (byte)b2;
            }
        }
        return result;
    }

    public static String encode(String data) {
        byte[] cBytes = data.getBytes();
        return new String(encodeToChars(cBytes, 0, cBytes.length));
    }

    public static String decode(String dataStr) {
        char[] data = dataStr.toCharArray();
        // new String(byte[]) uses the platform default charset, the same one getBytes() uses in
        // encode.
        return new String(decodeToBytes(data, 0, data.length));
    }

    static {
        // Fills 'A'–'Z' as values 0–25, 'a'–'z' as 26–51 and '0'–'9' as 52–61, then '+' at 62 and
        // '/' at 63.
        ALPHABET = new char[64];
            int pos = 0;
            int i = 65;
            int index = 0;
            for(; i <= 90; i++) {
                ALPHABET[pos] = (char)i;
                pos++;
            }

            i = 97;
            for(; i <= 122; i++) {
                ALPHABET[pos] = (char)i;
                pos++;
            }

            i = 48;
            for(; i <= 57; i++) {
                ALPHABET[pos] = (char)i;
                pos++;
            }

            ALPHABET[pos] = '+';
            ALPHABET[pos + 1] = '/';
            // Every entry starts at -1 so only the 64 alphabet characters decode; the last loop
            // inverts ALPHABET, so 'A' maps to 0 and '/' to 63.
            DECODE_TABLE = new byte[128];
            pos = 0;
            for(int length = DECODE_TABLE.length; pos < length; pos++) {
                DECODE_TABLE[pos] = -1;
            }

            for(; index < 64; index++) {
                DECODE_TABLE[ALPHABET[index]] = (byte)index;
            }
    }
}
