package dev.architectury.pack200.java;

import java.io.InputStream;
import java.io.OutputStream;

class CodingTree implements ValueCoder {
    private static UnsupportedOperationException missing() {
        return new UnsupportedOperationException("IntBandCoder writes and reads population-coded bands");
    }

    boolean canRepresent(int value) { throw missing(); }
    CodingTree withIndex(int L) { throw missing(); }
    CodingTree withWidth(int B) { throw missing(); }
    int width() { throw missing(); }
    long maxValue() { throw missing(); }
    void writeValue(OutputStream out, int value) { throw missing(); }
    boolean isDelta() { throw missing(); }
    int cost(int value) { throw missing(); }
    int readValue(long key, InputStream in, char key2) { throw missing(); }
    boolean isBounded() { throw missing(); }
    int clamp(long sum) { throw missing(); }
    String toShortString() { throw missing(); }

    @Override
    public void write(OutputStream out, int[] values, int start, int end) { throw missing(); }

    @Override
    public void read(InputStream in, int[] values, int start, int end) { throw missing(); }
}
