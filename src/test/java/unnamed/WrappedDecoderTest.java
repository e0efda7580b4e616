/*
 * Tests WrappedDecoder, which undoes branch-converter filter kinds 4 to 9 on top of an LZMA2
 * StreamDecoder. Each fixture is checked against the original, and a three-byte start-offset
 * property is refused.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class WrappedDecoderTest {

    @Test
    void refusesAStartOffsetOfThreeBytes() {
        assertThrows(DefaultException.class, () -> new WrappedDecoder(4, 0, (short) 0, new byte[3]));
    }

    // bcj/kindN.lzma2 was made once by python3's lzma from bcj/original.bin: format=FORMAT_RAW,
    // filters=[{"id": N, "start_offset": start}, {"id": FILTER_LZMA2, "dict_size": 1 << 16}].
    @ParameterizedTest
    @CsvSource({"4, 201268", "5, 0", "6, 0", "7, 0", "8, 0", "9, 0"})
    void undoesEachBranchConverter(int kind, int start) throws Exception {
        // A nonzero start offset is passed as four little-endian bytes; a zero start uses no
        // properties.
        byte[] props = start == 0 ? new byte[0] : ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(start).array();
        try (InputStream in = getClass().getResourceAsStream("/bcj/kind" + kind + ".lzma2");
                InputStream original = getClass().getResourceAsStream("/bcj/original.bin")) {
            InputStream decoded = new WrappedDecoder(kind, 0, (short) 0, props)
                    .wrap(new StreamDecoder(0, new byte[] {8}, 'x').wrap(in, Buffers.pool), Buffers.pool);
            ByteBuffer result = IoUtil.readAll(decoded, false);
            byte[] read = new byte[result.remaining()];
            result.get(read);
            assertArrayEquals(original.readAllBytes(), read);
        }
    }

    @Test
    void passesAnUnfinishedInstructionAtTheEndAsItIs() throws Exception {
        byte[] data = {(byte) 0xE8, 0, 0, 0, 0, 1, (byte) 0xE8, 0x10, 0x20};
        // The zero field after the E8 at 0 becomes −5, stored little-endian as FB FF FF FF; the E8
        // at 6 has only two bytes after it and passes unchanged.
        byte[] expected = {(byte) 0xE8, -5, -1, -1, -1, 1, (byte) 0xE8, 0x10, 0x20};
        InputStream decoded = new FilterStream(new ByteArrayInputStream(data), new Kind4Filter(false, 0));
        assertArrayEquals(expected, decoded.readAllBytes());
    }
}
