/*
 * Turns band coding specifier bytes into ValueCoders: canonical numbers map to fixed CodingTrees,
 * 116 spells one out, 117 to 140 build a CompositeCoder by parsing nested specifiers recursively,
 * and higher values go to IntBandCoder.decodeBand; the class also holds array helpers.
 */
package dev.architectury.pack200.java;

import java.util.Arrays;

class CodingUtils {
    static final CodingTree byteCoding = new CodingTree(1, 256, 0, 0);
    static final CodingTree baseCoding = new CodingTree(5, 64, 0, 0);

    // radixes of the canonical codings 17..46 and, per B = 2..4, of 47..115
    private static final int[] H5 = { 4, 16, 32, 64, 128 };
    private static final int[] H234 = { 192, 224, 240, 248, 252, 8, 16, 32, 64, 128, 192, 224, 240, 248 };

    static int[] grow(int[] values) {
        return Arrays.copyOf(values, values.length * 2);
    }

    static int[] truncate(int[] values, int length) {
        return Arrays.copyOf(values, length);
    }

    /** Reads the band coding specifier at bytes[pos] into out[0]; returns the position after it. */
    static int parseCoding(short key, byte[] bytes, int pos, CodingTree dflt, long key2, ValueCoder[] out) {
        int x = bytes[pos++] & 255;
        if (x == 0) {
            out[0] = dflt;
        } else if (x <= 115) {
            out[0] = canonical(x);
        } else if (x == 116) {
            int bsd = bytes[pos++] & 255;
            // The byte after 116 packs B-1 in its top bits, S in bits 1-2 and D in bit 0; the byte
            // after that is H-1.
            out[0] = new CodingTree((bsd >> 3) + 1, (bytes[pos++] & 255) + 1, bsd >> 1 & 3, bsd & 1);
        } else if (x <= 140) {
            int v = x - 117;
            CompositeCoder run = new CompositeCoder();
            int kb = (v & 4) != 0 ? bytes[pos++] & 255 : 3;
            // The run length is KB+1 shifted left by 4 per step of v & 3, with KB defaulting to 3,
            // so v = 1 gives 4 << 4 = 64; a v >> 3 of 1 or 2 leaves the first or second coder as
            // the default.
            run.length = (kb + 1) << 4 * (v & 3);
            ValueCoder[] sub = { dflt };
            if (v >> 3 != 1) {
                pos = parseCoding(key, bytes, pos, dflt, key2, sub);
            }
            run.coder = sub[0];
            sub[0] = dflt;
            if (v >> 3 != 2) {
                pos = parseCoding(key, bytes, pos, dflt, key2, sub);
            }
            run.next = sub[0];
            out[0] = run;
        } else {
            int end = IntBandCoder.decodeBand(1, (short) 0, (short) -1, bytes, pos - 1, dflt, out);
            if (end == pos - 1) {
                throw new IllegalArgumentException("not a band coding: " + x);
            }
            pos = end;
        }
        return pos;
    }

    private static CodingTree canonical(int x) {
        if (x <= 16) {
            return new CodingTree((x - 1) / 4 + 1, 256, (x - 1) & 1, (x - 1) >> 1 & 1);
        }
        if (x <= 46) {
            int i = x - 17;
            return new CodingTree(5, H5[i % 15 / 3], i % 3, i / 15);
        }
        // For x = 115: B = 68/23 + 2 = 4 and r = 22, giving H234[13] = 248 with S = 1 and D = 1.
        int b = (x - 47) / 23 + 2;
        int r = (x - 47) % 23;
        return r < 5 ? new CodingTree(b, H234[r], 0, 0) : new CodingTree(b, H234[5 + (r - 5) / 2], (r - 5) % 2, 1);
    }
}
