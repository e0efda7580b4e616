/*
 * Decodes a raw LZMA2 file whose property byte comes from the command line, optionally passes the
 * result through a second decoder chosen by kind, then reads the whole output into one buffer,
 * reports its size and writes it to the output path.
 */
package unnamed;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Example: decodes a raw LZMA2 file, optionally through a branch converter.
 * Arguments: input output propertyByte [kind (4 to 9) [startOffset]]
 */
public class DecodeRaw {
    public static void main(String[] args) throws Exception {
        byte property = (byte) Integer.parseInt(args[2]);
        try (InputStream in = Files.newInputStream(Path.of(args[0]))) {
            InputStream stream = new StreamDecoder(0, new byte[] {property}, 'x').wrap(in, Buffers.pool);
            if (args.length > 3) {
                // The start offset goes in as four little-endian bytes; without a fifth argument
                // an empty array is passed instead.
                byte[] offset = args.length > 4
                        ? ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(Integer.parseInt(args[4])).array()
                        : new byte[0];
                stream = new WrappedDecoder(Integer.parseInt(args[3]), 0, (short) 0, offset).wrap(stream, Buffers.pool);
            }
            ByteBuffer data = IoUtil.readAll(stream, false);
            System.out.println(args[1] + ": " + data.remaining() + " bytes");
            IoUtil.writeFile(Path.of(args[1]), data);
            stream.close();
        }
    }
}
