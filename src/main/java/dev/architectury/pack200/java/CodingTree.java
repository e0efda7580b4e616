/*
 * Codes ints as variable-length byte sequences of up to B bytes: a byte below L = 256 - H ends a
 * value, while a byte from L upward carries a radix-H digit and asks for one more byte. Signed
 * codings fold values into unsigned numbers before writing. Delta codings write each value's
 * difference from the previous one and add the differences back up when reading, reduced modulo
 * the coding's cardinality when that is below 2^32.
 */
package dev.architectury.pack200.java;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/** A (B,H,S,D) coding: up to B bytes in radix H, S sign bits, D = 1 for a delta band. */
class CodingTree implements ValueCoder {
    private final int b;
    private final int h;
    private final int s;
    private final boolean delta;
    private final long card;

    /**
     * card counts the distinct values: B = 1 gives 256; (5,64) gives 192 + 64*192 + 4096*192 +
     * 262144*192 + 16777216*256 = 4346097856, which is too big for isBounded.
     */
    CodingTree(int b, int h, int s, int d) {
        this.b = b;
        this.h = h;
        this.s = s;
        this.delta = d != 0;
        long c = 0;
        long p = 1;
        for (int i = 1; i <= b; i++, p *= h) {
            c += p * (i < b ? 256 - h : 256);
        }
        this.card = c;
    }

    boolean canRepresent(int value) {
        return value >= 0 && value <= maxValue();
    }

    CodingTree withIndex(int L) {
        return new CodingTree(b, 256 - L, s, delta ? 1 : 0);
    }

    CodingTree withWidth(int B) {
        return new CodingTree(B, h, s, delta ? 1 : 0);
    }

    int width() {
        return b;
    }

    long maxValue() {
        return card - 1;
    }

    boolean isDelta() {
        return delta;
    }

    boolean isBounded() {
        return delta && card < 1L << 32;
    }

    int clamp(long sum) {
        return (int) Math.floorMod(sum, card);
    }

    private long toUnsigned(int x) {
        if (s == 0) {
            return x & 0xFFFFFFFFL;
        }
        int m = 1 << s;
        if (x < 0) {
            return (long) ~x * m + m - 1;
        }
        // With s = 2 and m = 4, 5 becomes 5/3*4 + 5%3 = 6 and -1 becomes 3, so the unsigned values
        // whose low s bits are all ones hold the negatives, and fromUnsigned undoes this.
        return x / (m - 1) * (long) m + x % (m - 1);
    }

    private int fromUnsigned(long u) {
        long m = 1L << s;
        if (s > 0 && u % m == m - 1) {
            return (int) (-(u >> s) - 1);
        }
        return (int) (s == 0 ? u : u - (u >> s));
    }

    int cost(int value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(b);
        writeValue(out, value);
        return out.size();
    }

    void writeValue(OutputStream out, int value) {
        long u = toUnsigned(value);
        int l = 256 - h;
        try {
            // For (5,64) and u = 300: since 300 >= 192 it writes 192 + 108 % 64 = 236 and leaves u
            // = 1, which goes out alone, two bytes in all; readValue adds 236 + 1*64 back to 300.
            for (int i = 1; i < b && u >= l; i++) {
                out.write((int) (l + (u - l) % h));
                u = (u - l) / h;
            }
            out.write((int) u);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    int readValue(long key, InputStream in, char key2) {
        long u = 0;
        long p = 1;
        try {
            for (int i = 0; i < b; i++, p *= h) {
                int x = in.read();
                if (x < 0) {
                    throw new EOFException("band ends inside a value");
                }
                u += x * p;
                if (x < 256 - h) {
                    break;
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return fromUnsigned(u);
    }

    String toShortString() {
        String tail = delta ? "," + s + ",1" : s != 0 ? "," + s : "";
        return "(" + b + "," + h + tail + ")";
    }

    @Override
    public void write(OutputStream out, int[] values, int start, int end) {
        int prev = 0;
        for (int i = start; i < end; i++) {
            int x = values[i];
            if (delta) {
                x -= prev;
                prev = values[i];
            }
            if (isBounded()) {
                x = clamp(x); // the difference that lands in the coding's range
                // clamp gives the remainder in [0, card); when its unsigned form is still past
                // maxValue, the value one card below is written instead.
                if (toUnsigned(x) > maxValue()) {
                    x -= (int) card;
                }
            }
            writeValue(out, x);
        }
    }

    @Override
    public void read(InputStream in, int[] values, int start, int end) {
        long sum = 0;
        for (int i = start; i < end; i++) {
            int x = readValue(0, in, '\0');
            if (delta) {
                sum += x;
                x = isBounded() ? clamp(sum) : (int) sum;
                sum = x;
            }
            values[i] = x;
        }
    }
}
