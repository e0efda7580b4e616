/*
 * Reads from the underlying stream into a fixed 4 KiB buffer and hands out only the bytes the
 * filter reports as converted. fill moves unread bytes to the front, reads more behind them and
 * lets the filter convert from done on. At end of input, the leftover unconverted bytes are handed
 * out unchanged.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/** Runs a converter over what it reads; bytes the converter has not finished wait for more input. */
class FilterStream extends InputStream {
    private static final int SIZE = 4096;

    private final InputStream in;
    private final StreamFilter filter;
    private final byte[] buf = new byte[SIZE];
    // buf[start, done) is converted and not yet handed out, buf[done, end) waits for more input.
    private int start;
    private int done;
    private int end;
    private boolean eof;

    FilterStream(InputStream in, StreamFilter filter) {
        this.in = in;
        this.filter = filter;
    }

    static int memoryUsage() {
        return SIZE / 1024;
    }

    private boolean fill() throws IOException {
        while (start == done) {
            if (eof) {
                return false;
            }
            System.arraycopy(buf, start, buf, 0, end - start);
            end -= start;
            done -= start;
            start = 0;
            int n = in.read(buf, end, SIZE - end);
            if (n < 0) {
                eof = true;
                done = end;
            } else {
                end += n;
                // code returns how many bytes from done it finished; the rest wait for the next
                // pass, when more input may complete them.
                done += filter.code(buf, done, end - done);
            }
        }
        return true;
    }

    @Override
    public int read() throws IOException {
        return fill() ? buf[start++] & 0xFF : -1;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (!fill()) {
            return -1;
        }
        // A read returns at most the converted bytes now waiting, which may be fewer than len.
        int n = Math.min(len, done - start);
        System.arraycopy(buf, start, b, off, n);
        start += n;
        return n;
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
