package unnamed;

/** x86: the 32-bit displacement after E8 (call) or E9 (jmp) when its top byte is 00 or FF. */
class Kind4Filter implements StreamFilter {
    private final boolean encoder;
    private int pos;
    // Opcodes passed over 1 to 3 bytes before the last one seen: bits 1-3 by distance,
    // bits 9-11 for those whose fourth byte was 00 or FF.
    private int mask;
    private int last;

    Kind4Filter(boolean encoder, int startOffset) {
        this.encoder = encoder;
        pos = startOffset;
    }

    private static boolean edge(byte b) {
        return b == 0 || b == -1;
    }

    @Override
    public int code(byte[] buf, int off, int len) {
        if (Integer.compareUnsigned(pos - last, 5) > 0) {
            last = pos - 5;
        }
        int i = off;
        for (; i <= off + len - 5; i++) {
            if ((buf[i] & 0xFE) != 0xE8) {
                continue;
            }
            int at = pos + i - off;
            int d = at - last;
            last = at;
            mask = d < 4 ? mask << d & 0xF0F : 0;
            if (!edge(buf[i + 4]) || mask >= 0x10 || (mask & mask - 1) != 0) {
                mask |= edge(buf[i + 4]) ? 0x101 : 1;
                continue;
            }
            int src = (buf[i + 1] & 0xFF) | (buf[i + 2] & 0xFF) << 8 | (buf[i + 3] & 0xFF) << 16 | buf[i + 4] << 24;
            int dest;
            while (true) {
                dest = encoder ? src + at + 5 : src - at - 5;
                // An opcode passed over k bytes back leaves its fourth byte inside this displacement.
                int k = Integer.numberOfTrailingZeros(mask);
                if (mask == 0 || !edge((byte) (dest >>> 24 - 8 * k))) {
                    break;
                }
                src = dest ^ (1 << 32 - 8 * k) - 1;
            }
            buf[i + 1] = (byte) dest;
            buf[i + 2] = (byte) (dest >>> 8);
            buf[i + 3] = (byte) (dest >>> 16);
            buf[i + 4] = (byte) -(dest >>> 24 & 1);
            i += 4;
            mask = 0;
        }
        pos += i - off;
        return i - off;
    }
}
