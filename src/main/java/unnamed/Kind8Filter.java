/*
 * Rewrites the 22-bit halfword offset split across a Thumb branch pair, scanning halfword by
 * halfword and skipping both halves once a pair is converted.
 */
package unnamed;

/** ARM-Thumb: the halfword pair of "bl" (11110 high part, 11111 low part), target = address + 4 + 2 * offset. */
class Kind8Filter implements StreamFilter {
    private final boolean encoder;
    private int pos;

    Kind8Filter(boolean encoder, int startOffset) {
        this.encoder = encoder;
        pos = startOffset;
    }

    @Override
    public int code(byte[] buf, int off, int len) {
        int i = off;
        // Scanning stops once a full four-byte pair no longer fits, so up to three trailing bytes
        // go unconsumed; the returned count and pos cover only what was scanned.
        for (; i <= off + len - 4; i += 2) {
            if ((buf[i + 1] & 0xF8) == 0xF0 && (buf[i + 3] & 0xF8) == 0xF8) {
                int src = ((buf[i + 1] & 7) << 19 | (buf[i] & 0xFF) << 11 | (buf[i + 3] & 7) << 8 | buf[i + 2] & 0xFF) << 1;
                int at = pos + i - off + 4;
                int dest = (encoder ? src + at : src - at) >>> 1;
                buf[i] = (byte) (dest >>> 11);
                buf[i + 1] = (byte) (0xF0 | dest >>> 19 & 7);
                buf[i + 2] = (byte) dest;
                buf[i + 3] = (byte) (0xF8 | dest >>> 8 & 7);
                i += 2;
            }
        }
        pos += i - off;
        return i - off;
    }
}
