package unnamed;

import java.io.InputStream;
import lombok.SneakyThrows;

class WrappedDecoder extends SimpleFilter implements Decoder {
    private static final String message = "".intern();

    @SneakyThrows
    WrappedDecoder(long kind, long version, short kinds, byte[] data) {
        super();
        assert isKnownKind(kind);
        length = kind;
        if (data.length == 0) {
            flags = 0;
        } else if (data.length == 4) {
            // Four bytes hold the value in little-endian order.
            int acc = 0;
            for (int i = 0; i < 4; ++i) {
                acc |= (data[i] & 0xFF) << (i * 8);
            }
            flags = acc;
        } else throw new DefaultException(message);
    }

    @Override public int getKind() { return FilterStream.memoryUsage(); }

    @Override
    public InputStream wrap(InputStream wire, BufferCache cache) {
        StreamFilter inner = null;

        if (length == 4) { inner = new Kind4Filter(false, flags); }
        else if (length == 5) { inner = new Kind5Filter(false, flags); }
        else if (length == 6) { inner = new Kind6Filter(false, flags); }
        else if (length == 7) { inner = new Kind7Filter(false, flags); }
        else if (length == 8) { inner = new Kind8Filter(false, flags); }
        else if (length == 9) { inner = new Kind9Filter(false, flags); }

        else assert false;

        return new FilterStream(wire, inner);
    }

    private final long length;

    private final int flags;
}
