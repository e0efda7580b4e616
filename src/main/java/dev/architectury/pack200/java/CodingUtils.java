package dev.architectury.pack200.java;

class CodingUtils {
    static final CodingTree byteCoding = null;
    static final CodingTree baseCoding = null;

    static int[] grow(int[] values) {
        throw new UnsupportedOperationException("IntBandCoder writes and reads population-coded bands");
    }

    static int[] truncate(int[] values, int length) {
        throw new UnsupportedOperationException("IntBandCoder writes and reads population-coded bands");
    }

    static int parseCoding(short key, byte[] bytes, int pos, CodingTree dflt, long key2, ValueCoder[] out) {
        throw new UnsupportedOperationException("IntBandCoder writes and reads population-coded bands");
    }
}
