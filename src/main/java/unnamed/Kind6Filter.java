package unnamed;

/** IA-64: IP-relative "br.call" in the branch slots of each 16-byte bundle. */
class Kind6Filter implements StreamFilter {
    // Branch slots (bit 0 = slot 0) of templates 2k and 2k + 1 in nibble k: MIB, MBB, BBB, MMB and MFB.
    private static final long SLOTS = 0x0404706400000000L;

    private final boolean encoder;
    private int pos;

    Kind6Filter(boolean encoder, int startOffset) {
        this.encoder = encoder;
        pos = startOffset;
    }

    @Override
    public int code(byte[] buf, int off, int len) {
        len &= ~15;
        for (int i = off; i < off + len; i += 16) {
            int slots = (int) (SLOTS >>> ((buf[i] & 0x1E) << 1)) & 7;
            for (int slot = 0; slot < 3; slot++) {
                if ((slots >>> slot & 1) == 0) {
                    continue;
                }
                // A slot is 41 bits from bit 5 + 41 * slot; read the six bytes that hold it.
                int at = i + (5 + 41 * slot >>> 3);
                int shift = 5 + 41 * slot & 7;
                long bits = 0;
                for (int j = 0; j < 6; j++) {
                    bits |= (buf[at + j] & 0xFFL) << 8 * j;
                }
                long inst = bits >>> shift;
                if ((inst >>> 37 & 15) != 5 || (inst >>> 9 & 7) != 0) {
                    continue;
                }
                int src = (int) (inst >>> 13 & 0xFFFFF | (inst >>> 36 & 1) << 20) << 4;
                int here = pos + i - off;
                int dest = (encoder ? src + here : src - here) >>> 4;
                inst = inst & ~(0x8FFFFFL << 13) | (dest & 0xFFFFFL) << 13 | (dest & 0x100000L) << 16;
                bits = bits & (1L << shift) - 1 | inst << shift;
                for (int j = 0; j < 6; j++) {
                    buf[at + j] = (byte) (bits >>> 8 * j);
                }
            }
        }
        pos += len;
        return len;
    }
}
