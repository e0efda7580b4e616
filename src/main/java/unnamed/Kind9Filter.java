/*
 * Converts SPARC call displacements in place between relative and absolute form. It acts only on
 * words whose displacement has its top eight bits all zeros or all ones, so the value can be
 * sign-extended from bit 22.
 */
package unnamed;

/** SPARC: big-endian "call" words whose 30-bit displacement fits in 23 bits. */
class Kind9Filter implements StreamFilter {
    private final boolean encoder;
    private int pos;

    Kind9Filter(boolean encoder, int startOffset) {
        this.encoder = encoder;
        pos = startOffset;
    }

    @Override
    public int code(byte[] buf, int off, int len) {
        len &= ~3;
        for (int i = off; i < off + len; i += 4) {
            if (buf[i] == 0x40 && (buf[i + 1] & 0xC0) == 0 || buf[i] == 0x7F && (buf[i + 1] & 0xC0) == 0xC0) {
                int src = (buf[i] << 24 | (buf[i + 1] & 0xFF) << 16 | (buf[i + 2] & 0xFF) << 8 | buf[i + 3] & 0xFF) << 2;
                int at = pos + i - off;
                // Example: encoding 0x40000001 at position 0x100 gives src 4 and dest (4 + 0x100)
                // >>> 2 = 0x41.
                int dest = (encoder ? src + at : src - at) >>> 2;
                // Sign-extend bit 22 over the rest of the displacement, under the opcode bits 01.
                dest = -(dest >>> 22 & 1) << 22 & 0x3FFFFFFF | dest & 0x3FFFFF | 0x40000000;
                buf[i] = (byte) (dest >>> 24);
                buf[i + 1] = (byte) (dest >>> 16);
                buf[i + 2] = (byte) (dest >>> 8);
                buf[i + 3] = (byte) dest;
            }
        }
        pos += len;
        return len;
    }
}
