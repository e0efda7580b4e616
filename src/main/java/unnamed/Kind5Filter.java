/*
 * Converts the 26-bit displacement of matching PowerPC branch words in place. It adds the word's
 * stream position when encoding and subtracts it when decoding. pos carries that position across
 * calls, so buffers must come in stream order.
 */
package unnamed;

/** PowerPC: big-endian "bl" words (primary opcode 18, AA = 0, LK = 1). */
class Kind5Filter implements StreamFilter {
    private final boolean encoder;
    private int pos;

    Kind5Filter(boolean encoder, int startOffset) {
        this.encoder = encoder;
        pos = startOffset;
    }

    @Override
    public int code(byte[] buf, int off, int len) {
        // Only whole words count: len 10 becomes 8, and the two spare bytes are left for the next
        // call.
        len &= ~3;
        for (int i = off; i < off + len; i += 4) {
            if ((buf[i] & 0xFC) == 0x48 && (buf[i + 3] & 3) == 1) {
                int src = (buf[i] & 3) << 24 | (buf[i + 1] & 0xFF) << 16 | (buf[i + 2] & 0xFF) << 8 | buf[i + 3] & 0xFC;
                int at = pos + i - off;
                int dest = encoder ? src + at : src - at;
                buf[i] = (byte) (0x48 | dest >>> 24 & 3);
                buf[i + 1] = (byte) (dest >>> 16);
                buf[i + 2] = (byte) (dest >>> 8);
                buf[i + 3] = (byte) (dest & 0xFC | 1);
            }
        }
        pos += len;
        return len;
    }
}
