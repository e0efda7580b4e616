/*
 * Writes integer bands with IntBandCoder and reads them back through coders that
 * CodingUtils.parseCoding builds from specifier bytes, checking that every byte is consumed.
 * Further cases cover run codings, delta sums kept modulo the range, decodeBand ignoring other
 * specifiers, and the coder's text form.
 */
package dev.architectury.pack200.java;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class IntBandCoderTest {

    /** Reads n values through the coder that the specifier bytes describe. */
    private static int[] read(byte[] spec, byte[] band, int n) {
        ValueCoder[] made = new ValueCoder[1];
        // parseCoding must consume the whole specifier and leaves the built coder in made[0].
        assertEquals(spec.length, CodingUtils.parseCoding((short) 0, spec, 0, CodingUtils.baseCoding, 0, made));
        ByteArrayInputStream in = new ByteArrayInputStream(band);
        int[] values = new int[n + 1];
        // Values are read into slots 1 to n of an array one longer, and slot 0 is dropped by the
        // copy below.
        made[0].read(in, values, 1, n + 1);
        assertEquals(0, in.available());
        return Arrays.copyOfRange(values, 1, n + 1);
    }

    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    // 300 favoured values (enough that the token coding depends on L), 3 others.
    private static void roundTrip(byte[] spec, CodingTree head, CodingTree tail, int L, int card) {
        int[] favoured = new int[301];
        for (int i = 1; i <= 300; i++) {
            // Alternating signs spread the favoured values over the range: for card 5000, i = 1
            // gives 3001 and i = 2 gives floorMod(-6002, 5000) = 3998.
            favoured[i] = Math.floorMod((i % 2 == 0 ? -i : i) * 3001, card);
        }
        int[] band = new int[303];
        for (int j = 0, k = 0; j < band.length; j++) {
            // Slots 0, 150 and 302 hold values outside [0, card), so none of them is favoured. The
            // other 300 slots take favoured[k * 7 % 300 + 1], which visits each index once because
            // 7 and 300 share no factor (k = 0 gives 1, k = 1 gives 8).
            band[j] = j == 0 ? card + 4 : j == 150 ? 50000 : j == 302 ? card + 64 : favoured[k++ * 7 % 300 + 1];
        }
        IntBandCoder writer = new IntBandCoder();
        writer.headCoder = head;
        writer.tailCoder = tail;
        writer.setValuesAll(favoured);
        writer.setIndex(L);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writer.write(out, band, 0, band.length);
        assertArrayEquals(band, read(spec, out.toByteArray(), band.length));
    }

    @Test
    void writtenBandReadsBackThroughItsSpecifier() {
        // F (5,64,1), T implied with L=252, U default (5,64)
        roundTrip(bytes(141 + 2 + 4 * 11, 27), new CodingTree(5, 64, 1, 0), CodingUtils.baseCoding, 252, 5000);
        // F delta (2,16,1,1): steps beyond its range [-2168, 2167] wrap modulo 4336; T implied with L=4; U (5,4,2)
        roundTrip(bytes(141 + 4, 55, 19), new CodingTree(2, 16, 1, 1), new CodingTree(5, 4, 2, 0), 4, 4336);
    }

    @Test
    void runReadsFirstFavouredValuesWithItsOwnCoding() {
        // F = run(K=3, BYTE1, SIGNED5); T implied (BYTE1); U default and unused
        byte[] spec = bytes(141 + 2 + 4, 117 + 4, 2, 1, 27);
        // F: 10 200 255 | -7 5 | sentinel 5; then tokens
        byte[] band = bytes(10, 200, 255, 13, 10, 10, 1, 2, 3, 4, 5, 1);
        assertArrayEquals(new int[] { 10, 200, 255, -7, 5, 10 }, read(spec, band, 6));
        // Cutting the last token byte leaves a value unread, which surfaces as an
        // UncheckedIOException.
        assertThrows(UncheckedIOException.class, () -> read(spec, Arrays.copyOf(band, 11), 6));
    }

    @Test
    void decodeBandLeavesOtherSpecifiersAlone() {
        byte[] spec = bytes(140, 189);
        ValueCoder[] made = new ValueCoder[1];
        // Neither 140 nor 189 is a specifier decodeBand takes, so it returns the start offset
        // unchanged and sets no coder.
        assertEquals(0, IntBandCoder.decodeBand(1, (short) 0, (short) -1, spec, 0, CodingUtils.baseCoding, made));
        assertEquals(1, IntBandCoder.decodeBand(1, (short) 0, (short) -1, spec, 1, CodingUtils.baseCoding, made));
        assertNull(made[0]);
    }

    @Test
    void subRangeDeltaWrapsItsRunningSum() {
        // F (1,256,1,1): differences 100, 100, 100, -128 sum to 100, 200, 300, 172, kept modulo 256
        byte[] band = bytes(200, 200, 200, 255, 0, 1, 2, 3, 4);
        // Hence the third expected value is 300 − 256 = 44.
        assertArrayEquals(new int[] { 100, 200, 44, 172 }, read(bytes(141 + 2 + 4, 4), band, 4));
        // the same coding for U: F = 7 9 | sentinel 9 (BYTE1), tokens 1 0 0 2 0
        band = bytes(7, 9, 9, 1, 0, 0, 2, 0, 200, 200, 200);
        assertArrayEquals(new int[] { 7, 100, 200, 9, 44 }, read(bytes(141 + 4, 1, 4), band, 5));
    }

    @Test
    void toStringNamesTheThreeCodings() {
        ValueCoder[] made = new ValueCoder[1];
        CodingUtils.parseCoding((short) 0, bytes(141, 27, 1, 118, 1, 42), 0, CodingUtils.baseCoding, 0, made);
        String text = made[0].toString();
        // Only the tail is checked, so any prefix the coder adds to its text is allowed.
        assertTrue(text.endsWith("(5,64,1)(1,256)run(64,(1,256),(5,64,1,1))"), text);
    }
}
