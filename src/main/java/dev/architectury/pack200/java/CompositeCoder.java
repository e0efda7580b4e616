/*
 * Splits one range of values between two coders at start + length, so the reader must use the same
 * length and sub-coders as the writer to stay aligned with the byte stream.
 */
package dev.architectury.pack200.java;

import java.io.InputStream;
import java.io.OutputStream;

/** A run coding: the first {@code length} values with {@code coder}, the rest with {@code next}. */
class CompositeCoder implements ValueCoder {
    ValueCoder coder;
    int length;
    ValueCoder next;

    @Override
    public void write(OutputStream out, int[] values, int start, int end) {
        coder.write(out, values, start, start + length);
        next.write(out, values, start + length, end);
    }

    @Override
    public void read(InputStream in, int[] values, int start, int end) {
        coder.read(in, values, start, start + length);
        next.read(in, values, start + length, end);
    }

    private static String name(ValueCoder c) {
        // A CodingTree shows as its (B,H,...) tuple, anything else through its own toString.
        return c instanceof CodingTree ? ((CodingTree) c).toShortString() : String.valueOf(c);
    }

    @Override
    public String toString() {
        return "run(" + length + "," + name(coder) + "," + name(next) + ")";
    }
}
