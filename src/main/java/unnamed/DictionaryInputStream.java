/*
 * Decodes a raw LZMA2 stream chunk by chunk into a circular dictionary borrowed from a
 * BufferCache, and copies each decoded run out to the caller. read pulls chunk headers through
 * nextChunk, which resets the dictionary, properties or coder state as the control byte asks, and
 * buffers a compressed chunk's packed bytes whole. decode then drives a range decoder (bit, tree,
 * reverse, normalize) over those bytes, writing literals and matches into dict through put and
 * copy. pos, full, matchLen, state and the reps persist between read calls, so a match cut at a
 * read boundary resumes in the next call.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/** Decodes a raw LZMA2 stream through a dictionary lent by a BufferCache. */
class DictionaryInputStream extends InputStream {
    // Offsets into the one table of 11-bit probabilities.
    private static final int IS_MATCH = 0;                // [state][posState]
    /**
     * IS_MATCH needs 12 states times 16 posState slots, which is 192; IS_REP and the REP_G tables
     * hold one probability per state, hence 12.
     */
    private static final int IS_REP = IS_MATCH + 192;
    private static final int REP_G0 = IS_REP + 12;
    private static final int REP_G1 = REP_G0 + 12;
    private static final int REP_G2 = REP_G1 + 12;
    private static final int REP0_LONG = REP_G2 + 12;     // [state][posState]
    /**
     * Four length states times a 64-entry slot tree gives 256.
     */
    private static final int DIST_SLOT = REP0_LONG + 192; // [lenState][64]
    private static final int SPECIAL = DIST_SLOT + 256;   // reverse trees of slots 4..13
    private static final int ALIGN = SPECIAL + 114;
    /**
     * Each length coder has 2 choice bits, then 16*8 low, 16*8 mid and 256 high entries, which is
     * 514.
     */
    private static final int MATCH_LEN = ALIGN + 16;      // choice, choice2, low[16][8], mid[16][8], high[256]
    private static final int REP_LEN = MATCH_LEN + 514;
    private static final int LITERAL = REP_LEN + 514;     // [0x300] for each lc + lp context, up to 16
    private static final int PROBS = LITERAL + 0x300 * 16;
    /**
     * The packed size is read as a 16-bit value plus one, so a chunk has at most 65536 packed
     * bytes.
     */
    private static final int MAX_PACKED = 1 << 16;

    private final InputStream in;
    private final BufferCache cache;
    private final int dictSize;
    private byte[] dict;
    private int pos;   // where the next byte goes, below dictSize
    private int full;  // how many bytes of the dictionary hold data

    private final byte[] packed = new byte[MAX_PACKED];
    private int inPos;
    private int inEnd;
    /**
     * range and code are unsigned 32-bit registers kept in ints, which is why comparisons use
     * Integer.compareUnsigned.
     */
    private int range;
    private int code;

    private final short[] probs = new short[PROBS];
    private int lc;
    private int lp;
    private int pb;
    private int state;
    private int rep0;
    private int rep1;
    private int rep2;
    private int rep3;
    private int matchLen; // bytes of the current match not yet copied

    private int left;     // unpacked bytes left in the current chunk
    private boolean lzma;
    private boolean needDictReset;
    /**
     * Starts true so that the first compressed chunk must carry a properties byte.
     */
    private boolean needProps = true;
    private boolean ended;
    private final byte[] one = new byte[1];

    /**
     * Without a preset dictionary the first chunk must reset the dictionary; a preset supplies its
     * last dictSize bytes as history instead.
     */
    DictionaryInputStream(InputStream in, int dictSize, int key, byte[] presetDict, BufferCache cache, long key2) {
        this.in = in;
        this.cache = cache;
        this.dictSize = dictSize;
        dict = cache.lend(dictSize);
        needDictReset = presetDict == null;
        if (presetDict != null) {
            int n = Math.min(presetDict.length, dictSize);
            // Example: a 70000-byte preset with dictSize 65536 copies the last 65536 bytes, so
            // full is 65536 and pos wraps to 0.
            System.arraycopy(presetDict, presetDict.length - n, dict, 0, n);
            full = n;
            pos = n % dictSize;
        }
    }

    /** KiB needed: the dictionary, the packed-chunk buffer and the probabilities. */
    static int memoryUsage(int key, short key2, int dictSize, int key3) {
        // Probabilities count two bytes each; the +1 rounds up. For dictSize 65536 that is 65536 +
        // 65536 + 28268 = 159340 bytes, and 159340 / 1024 + 1 gives 156.
        return (dictSize + MAX_PACKED + 2 * PROBS) / 1024 + 1;
    }

    @Override
    public int read() throws IOException {
        // Masking keeps the byte in 0..255, so -1 means only the end of the stream.
        return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int done = 0;
        while (done < len) {
            if (left == 0 && (ended || !nextChunk())) {
                break;
            }
            int start = pos;
            // n is bounded by the request, the chunk's remainder and the room before the
            // dictionary wraps, so one arraycopy suffices. Example: pos 65000, dictSize 65536,
            // left 3000, len 8192 gives n = 536.
            int n = Math.min(Math.min(len - done, left), dictSize - pos);
            if (lzma) {
                decode(pos + n);
            } else {
                fill(dict, pos, n);
                pos += n;
                full = Math.max(full, pos);
            }
            n = pos - start;
            System.arraycopy(dict, start, b, off + done, n);
            done += n;
            left -= n;
            if (pos == dictSize) {
                pos = 0;
            }
            // At the end of a compressed chunk every packed byte must be consumed, code must be
            // zero and no match may be pending.
            if (lzma && left == 0 && (inPos != inEnd || code != 0 || matchLen != 0)) {
                throw new DecodedException();
            }
        }
        // -1 is returned only when nothing was read and bytes were asked for; len 0 gives 0.
        return done == 0 && len > 0 ? -1 : done;
    }

    @Override
    public void close() throws IOException {
        // The null check keeps a second close from giving the dictionary back twice.
        if (dict != null) {
            cache.giveBack(dict);
            dict = null;
        }
        in.close();
    }

    /** Reads the next chunk's header (and packed bytes); false at the end marker. */
    private boolean nextChunk() throws IOException {
        // A control byte of 0 ends the stream, 1 and 2 are uncompressed chunks, and 0x80 and above
        // are compressed chunks.
        int c = readByte();
        if (c == 0) {
            ended = true;
            return false;
        }
        // Bytes 1 and 0xE0 and above reset the dictionary, so fresh properties become mandatory.
        if (c == 1 || c >= 0xE0) {
            needDictReset = false;
            needProps = true;
            pos = 0;
            full = 0;
        } else if (needDictReset || (c > 2 && c < 0x80)) {
            throw new DecodedException();
        }
        lzma = c >= 0x80;
        // Example: c = 0x83 followed by 0x1234 gives left = (3 << 16) + 4660 + 1 = 201269.
        left = ((lzma ? c & 0x1F : 0) << 16) + readShort() + 1;
        if (!lzma) {
            return true;
        }
        int size = readShort() + 1;
        // 0xC0 and above bring new properties; 0x80..0xBF reuse earlier ones, and are refused if
        // none have been set.
        if (c >= 0xC0) {
            needProps = false;
            setProps(readByte());
        } else if (needProps) {
            throw new DecodedException();
        }
        // 0xA0 and above reset the coder: 1024 is half of 2048, i.e. even odds for every bit.
        if (c >= 0xA0) {
            Arrays.fill(probs, (short) 1024);
            state = 0;
            rep0 = rep1 = rep2 = rep3 = 0;
        }
        fill(packed, 0, size);
        inPos = 0;
        inEnd = size;
        // The first range-coder byte must be zero; the next four fill code, and range starts at
        // all ones.
        if (next() != 0) {
            throw new DecodedException();
        }
        code = next() << 24 | next() << 16 | next() << 8 | next();
        range = -1;
        return true;
    }

    private void setProps(int p) throws IOException {
        // p = (pb * 5 + lp) * 9 + lc; lc + lp of at most 4 keeps the literal contexts within the
        // 16 tables. Example: 93 gives lc 3, lp 0, pb 2.
        if (p >= 9 * 5 * 5 || p % 9 + p / 9 % 5 > 4) {
            throw new DecodedException();
        }
        lc = p % 9;
        lp = p / 9 % 5;
        pb = p / 45;
    }

    /** Decodes until pos reaches limit; a match running past it is finished by the next call. */
    private void decode(int limit) throws IOException {
        // Finishes first any match left over from the previous call.
        copy(limit);
        while (pos < limit) {
            int posState = pos & ((1 << pb) - 1);
            int s = state;
            if (bit(IS_MATCH + (s << 4) + posState) == 0) {
                literal();
                // Literal state step: 0..3 go to 0, 4..9 drop by 3, 10 and 11 drop by 6.
                state = s < 4 ? 0 : s < 10 ? s - 3 : s - 6;
                continue;
            }
            if (bit(IS_REP + s) == 0) {
                // A new match shifts every rep down before storing the decoded distance.
                matchLen = length(MATCH_LEN, posState);
                rep3 = rep2;
                rep2 = rep1;
                rep1 = rep0;
                rep0 = distance(matchLen);
                state = s < 7 ? 7 : 10;
            } else {
                boolean shortRep = false;
                if (bit(REP_G0 + s) == 0) {
                    shortRep = bit(REP0_LONG + (s << 4) + posState) == 0;
                } else {
                    int d;
                    // Choosing rep1, rep2 or rep3 moves it to rep0 and shifts the ones ahead of it
                    // down by one.
                    if (bit(REP_G1 + s) == 0) {
                        d = rep1;
                    } else {
                        if (bit(REP_G2 + s) == 0) {
                            d = rep2;
                        } else {
                            d = rep3;
                            rep3 = rep2;
                        }
                        rep2 = rep1;
                    }
                    rep1 = rep0;
                    rep0 = d;
                }
                if (shortRep) {
                    matchLen = 1;
                    state = s < 7 ? 9 : 11;
                } else {
                    matchLen = length(REP_LEN, posState);
                    state = s < 7 ? 8 : 11;
                }
            }
            // rep0 + 1 bytes back must land inside bytes already written.
            if (rep0 < 0 || rep0 >= full) {
                throw new DecodedException();
            }
            copy(limit);
        }
    }

    private void literal() throws IOException {
        // The previous byte wraps to the dictionary's end when pos is 0; it is 0 for an empty
        // dictionary.
        int prev = full == 0 ? 0 : dict[(pos == 0 ? dictSize : pos) - 1] & 0xFF;
        // Example: lc 3, lp 0, prev 0x41 gives 0x41 >>> 5 = 2, so base is LITERAL + 0x600.
        int base = LITERAL + 0x300 * (((pos & ((1 << lp) - 1)) << lc) + (prev >>> (8 - lc)));
        int symbol = 1;
        // After a match, the byte at rep0 selects the match-bit probabilities (offset 0x100 or
        // 0x200) until the first decoded bit differs; the plain tree finishes the rest.
        if (state >= 7) {
            int src = pos - rep0 - 1;
            int matchByte = dict[src < 0 ? src + dictSize : src];
            do {
                int matchBit = (matchByte >>> 7) & 1;
                matchByte <<= 1;
                int b = bit(base + ((1 + matchBit) << 8) + symbol);
                symbol = symbol << 1 | b;
                if (b != matchBit) {
                    break;
                }
            } while (symbol < 0x100);
        }
        while (symbol < 0x100) {
            symbol = symbol << 1 | bit(base + symbol);
        }
        put((byte) symbol);
    }

    /** Copies what it can of the current match, up to limit. */
    private void copy(int limit) {
        // Whatever lies past limit stays in matchLen.
        int n = Math.min(matchLen, limit - pos);
        matchLen -= n;
        int src = pos - rep0 - 1;
        if (src < 0) {
            src += dictSize;
        }
        while (n-- > 0) {
            put(dict[src++]);
            if (src == dictSize) {
                src = 0;
            }
        }
    }

    private void put(byte b) {
        // pos never wraps here; callers keep it at or below limit, which is at most dictSize, and
        // read wraps it.
        dict[pos++] = b;
        if (full < pos) {
            full = pos;
        }
    }

    /**
     * Choice 0 gives 2..9 from the low tree, choice2 0 gives 10..17 from the mid tree, and
     * otherwise 18..273 from the high tree.
     */
    private int length(int base, int posState) throws IOException {
        if (bit(base) == 0) {
            return 2 + tree(base + 2 + (posState << 3), 3);
        }
        if (bit(base + 1) == 0) {
            return 10 + tree(base + 130 + (posState << 3), 3);
        }
        return 18 + tree(base + 258, 8);
    }

    /** The distance minus one, as the reps hold it. */
    private int distance(int len) throws IOException {
        // The slot tree is picked by min(len - 2, 3); slots 0..3 are the distance directly.
        int slot = tree(DIST_SLOT + (Math.min(len - 2, 3) << 6), 6);
        if (slot < 4) {
            return slot;
        }
        int bits = (slot >>> 1) - 1;
        // Example: slot 9 gives bits 3 and dist (2 | 1) << 3 = 24, so 3 reverse bits give 24..31.
        int dist = (2 | (slot & 1)) << bits;
        if (slot < 14) {
            return dist + reverse(SPECIAL + dist - slot - 1, bits);
        }
        int direct = 0;
        for (int i = bits - 4; i > 0; i--) {
            // Direct bits use a fixed half probability; range & -b subtracts only when b is 1.
            range >>>= 1;
            int b = Integer.compareUnsigned(code, range) >= 0 ? 1 : 0;
            code -= range & -b;
            direct = direct << 1 | b;
            normalize();
        }
        return dist + (direct << 4) + reverse(ALIGN, 4);
    }

    private int tree(int base, int bits) throws IOException {
        int m = 1;
        for (int i = 0; i < bits; i++) {
            m = m << 1 | bit(base + m);
        }
        // Bits come most significant first; m starts at 1, so subtracting 1 << bits drops the
        // leading marker bit.
        return m - (1 << bits);
    }

    private int reverse(int base, int bits) throws IOException {
        int m = 1;
        int result = 0;
        for (int i = 0; i < bits; i++) {
            int b = bit(base + m);
            m = m << 1 | b;
            // Bits come least significant first.
            result |= b << i;
        }
        return result;
    }

    private int bit(int i) throws IOException {
        int p = probs[i];
        // p is the chance of a 0 in 2048ths; each decoded bit moves p a 32nd of the way toward it.
        int bound = (range >>> 11) * p;
        int b;
        if (Integer.compareUnsigned(code, bound) < 0) {
            range = bound;
            probs[i] = (short) (p + ((2048 - p) >>> 5));
            b = 0;
        } else {
            range -= bound;
            code -= bound;
            probs[i] = (short) (p - (p >>> 5));
            b = 1;
        }
        normalize();
        return b;
    }

    private void normalize() throws IOException {
        // Shifts in a packed byte whenever the top byte empties, keeping range at or above 2^24.
        if ((range & 0xFF000000) == 0) {
            range <<= 8;
            code = code << 8 | next();
        }
    }

    /** The next packed byte; running past the chunk's packed size is corrupt. */
    private int next() throws IOException {
        if (inPos == inEnd) {
            throw new DecodedException();
        }
        return packed[inPos++] & 0xFF;
    }

    private int readByte() throws IOException {
        // Input that ends inside a header raises EOFException.
        int c = in.read();
        if (c < 0) {
            throw new EOFException();
        }
        return c;
    }

    private int readShort() throws IOException {
        return readByte() << 8 | readByte();
    }

    private void fill(byte[] b, int off, int n) throws IOException {
        while (n > 0) {
            // Loops because read may return fewer bytes than asked.
            int k = in.read(b, off, n);
            if (k < 0) {
                throw new EOFException();
            }
            off += k;
            n -= k;
        }
    }
}
