/*
 * Checks, through StreamDecoder, that bad properties are refused, that fixture streams with
 * compressed and uncompressed chunks decode to regenerated expected bytes, that corrupt and cut
 * streams fail, and that the lent dictionary goes back to the cache on close. Expected data is
 * rebuilt by text and random instead of being stored.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class StreamDecoderTest {

    @Test
    void refusesBadProperties() {
        // A one-byte and a two-byte property array must both be refused with DefaultException.
        assertThrows(DefaultException.class, () -> new StreamDecoder(0, new byte[] {38}, 'x'));
        assertThrows(DefaultException.class, () -> new StreamDecoder(0, new byte[] {8, 0}, 'x'));
    }

    // Fixtures: python3 lzma.compress(data, format=lzma.FORMAT_RAW, filters=[{"id": lzma.FILTER_LZMA2,
    // "dict_size": 1 << 16}]); text-then-random.bin has chunks LZMA (all resets), LZMA (no reset),
    // uncompressed; lc1-lp2-pb1.bin was made with "lc": 1, "lp": 2, "pb": 1.
    @Test
    void decodesLzmaAndUncompressedChunksInALentDictionary() throws IOException {
        // Giving this buffer to the cache first, then seeing another buffer lent while the stream
        // is open and this one after close, shows that the stream borrowed this exact buffer and
        // returned it.
        byte[] dict = new byte[1 << 17];
        BufferCache cache = new BufferCache();
        cache.giveBack(dict);
        InputStream stream = new StreamDecoder(0, new byte[] {8}, 'x')
                .wrap(new ByteArrayInputStream(fixture("text-then-random.bin")), cache);
        assertArrayEquals(concat(text(4193849), random(3000)), bytes(IoUtil.readAll(stream, false)));
        assertNotSame(dict, cache.lend(1));
        stream.close();
        assertSame(dict, cache.lend(1));

        // This fixture uses non-default lc, lp and pb, which exercises the literal context and
        // posState paths.
        assertArrayEquals(concat(random(500), text(20000)), decode(fixture("lc1-lp2-pb1.bin")));
    }

    @Test
    void refusesCorruptAndTruncatedStreams() throws IOException {
        byte[] data = fixture("text-then-random.bin");
        byte[] bad = data.clone();
        bad[bad.length - 1] = 5; // the end marker becomes a reserved control byte
        assertThrows(DecodedException.class, () -> decode(bad));
        // A cut at 500 bytes and one that drops only the end marker must both end with
        // EOFException.
        for (int cut : new int[] {500, data.length - 1}) {
            assertThrows(EOFException.class, () -> decode(Arrays.copyOf(data, cut)));
        }
    }

    @Test
    void needsMoreMemoryForALargerDictionary() {
        // The test expects property byte 20 to report more memory than 8.
        assertTrue(new StreamDecoder(0, new byte[] {20}, 'x').getMemoryUsage()
                > new StreamDecoder(0, new byte[] {8}, 'x').getMemoryUsage());
    }

    private static byte[] decode(byte[] data) throws IOException {
        // Uses the shared Buffers.pool; try-with-resources closes the stream, so the dictionary is
        // returned.
        try (InputStream stream = new StreamDecoder(0, new byte[] {8}, 'x')
                .wrap(new ByteArrayInputStream(data), Buffers.pool)) {
            return bytes(IoUtil.readAll(stream, false));
        }
    }

    private static byte[] fixture(String name) throws IOException {
        try (InputStream in = StreamDecoderTest.class.getResourceAsStream("/lzma2/" + name)) {
            return in.readAllBytes();
        }
    }

    private static byte[] bytes(ByteBuffer buffer) {
        byte[] result = new byte[buffer.remaining()];
        buffer.get(result);
        return result;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] result = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    /** The first n bytes of lines "item {i % 100} of {i % 7}\n", i = 0, 1, ... */
    private static byte[] text(int n) {
        StringBuilder s = new StringBuilder();
        // Lines are appended until the text is long enough, then cut to exactly n; for example i =
        // 0 adds "item 0 of 0\n", 12 bytes.
        for (int i = 0; s.length() < n; i++) {
            s.append("item ").append(i % 100).append(" of ").append(i % 7).append('\n');
        }
        return Arrays.copyOf(s.toString().getBytes(StandardCharsets.US_ASCII), n);
    }

    /** The low bytes of a xorshift32 sequence seeded with 2463534242. */
    private static byte[] random(int n) {
        byte[] result = new byte[n];
        // The seed is narrowed to a 32-bit int; each step shifts and xors all 32 bits, and only
        // the low byte is kept.
        int x = (int) 2463534242L;
        for (int i = 0; i < n; i++) {
            x ^= x << 13;
            x ^= x >>> 17;
            x ^= x << 5;
            result[i] = (byte) x;
        }
        return result;
    }
}
