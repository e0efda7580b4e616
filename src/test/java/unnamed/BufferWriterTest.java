/*
 * Checks that BufferWriter, started with room for four bytes, grows while keeping mixed byte and
 * char input as UTF-8, and that a copied buffer ignores later writes.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class BufferWriterTest {

    private static byte[] bytesOf(ByteBuffer buffer) {
        byte[] result = new byte[buffer.remaining()];
        buffer.get(result);
        return result;
    }

    @Test
    void bytesAndTextComeBackAfterGrowing() {
        BufferWriter writer = new BufferWriter(false, 4);
        writer.write('a');
        // Writes only bytes 1 and 2 of the array, "bc".
        writer.write(new byte[] {'x', 'b', 'c', 'x'}, 1, 2);
        writer.append("é€ and more than four bytes");
        writer.append('!');
        String expected = "abcé€ and more than four bytes!";
        byte[] expectedBytes = expected.getBytes(StandardCharsets.UTF_8);

        assertArrayEquals(expectedBytes, bytesOf(writer.toByteBuffer(false)));
        ByteBuffer copy = writer.toByteBuffer(true);
        writer.write('z');
        // The copy still lacks 'z', while toString shows it.
        assertArrayEquals(expectedBytes, bytesOf(copy));
        assertEquals(expected + "z", writer.toString());
    }

    @Test
    void surrogatePairSplitAcrossAppendsIsKept() {
        BufferWriter writer = new BufferWriter(false, 4);
        String text = "a\uD83D\uDE00b";
        for (int i = 0; i < text.length(); i++) {
            // Each half of the surrogate pair arrives in its own append, yet the emoji reads back
            // whole.
            writer.append(text.charAt(i));
        }
        assertEquals(text, writer.toString());
    }
}
