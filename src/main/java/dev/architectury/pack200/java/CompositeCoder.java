package dev.architectury.pack200.java;

import java.io.InputStream;
import java.io.OutputStream;

class CompositeCoder implements ValueCoder {
    ValueCoder coder;
    int length;
    ValueCoder next;

    @Override
    public void write(OutputStream out, int[] values, int start, int end) {
        throw new UnsupportedOperationException("IntBandCoder writes and reads population-coded bands");
    }

    @Override
    public void read(InputStream in, int[] values, int start, int end) {
        throw new UnsupportedOperationException("IntBandCoder writes and reads population-coded bands");
    }
}
