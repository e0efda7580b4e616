/*
 * Checks that IoUtil.readAll gathers a whole stream into one buffer and that writeFile replaces a
 * file's contents.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IoUtilTest {

    @Test
    void readAllReadsMoreThanOneLentBuffer() {
        byte[] data = new byte[50_000];
        // A fixed seed keeps the 50,000 random bytes the same on every run.
        new Random(7).nextBytes(data);
        ByteBuffer result = IoUtil.readAll(new ByteArrayInputStream(data), false);
        byte[] read = new byte[result.remaining()];
        result.get(read);
        assertArrayEquals(data, read);
        // A null stream is reported as EOFException.
        assertThrows(EOFException.class, () -> IoUtil.readAll(null, false));
    }

    @Test
    void writeFileReplacesOlderLongerContents(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("out.bin");
        IoUtil.writeFile(file, ByteBuffer.wrap(new byte[] {1, 2, 3, 4, 5}));
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, Files.readAllBytes(file));
        // Writing two bytes after five must leave a two-byte file, so old bytes are not kept past
        // the new end.
        IoUtil.writeFile(file, ByteBuffer.wrap(new byte[] {9, 8}));
        assertArrayEquals(new byte[] {9, 8}, Files.readAllBytes(file));
    }
}
