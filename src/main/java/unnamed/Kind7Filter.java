/*
 * Rewrites the 24-bit word offset of matching ARM words in place, between relative and absolute
 * form, using stream positions kept in pos across calls.
 */
package unnamed;

/** ARM: little-endian "bl" words (condition always), target = address + 8 + 4 * imm24. */
class Kind7Filter implements StreamFilter {
    private final boolean encoder;
    private int pos;

    Kind7Filter(boolean encoder, int startOffset) {
        this.encoder = encoder;
        pos = startOffset;
    }

    @Override
    public int code(byte[] buf, int off, int len) {
        len &= ~3;
        for (int i = off; i < off + len; i += 4) {
            if (buf[i + 3] == (byte) 0xEB) {
                int src = ((buf[i + 2] & 0xFF) << 16 | (buf[i + 1] & 0xFF) << 8 | buf[i] & 0xFF) << 2;
                // Example: a word at position 0x100 with imm24 0x10 encodes to (0x40 + 0x108) >>>
                // 2 = 0x52.
                int at = pos + i - off + 8;
                int dest = (encoder ? src + at : src - at) >>> 2;
                buf[i] = (byte) dest;
                buf[i + 1] = (byte) (dest >>> 8);
                buf[i + 2] = (byte) (dest >>> 16);
            }
        }
        pos += len;
        return len;
    }
}
