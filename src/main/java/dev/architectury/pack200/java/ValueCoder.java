package dev.architectury.pack200.java;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes or reads the values in [start, end) of an int array. I/O failures, and input that
 * ends too soon, throw UncheckedIOException.
 */
interface ValueCoder {
    void write(OutputStream out, int[] values, int start, int end);

    void read(InputStream in, int[] values, int start, int end);
}
