package unnamed;

import java.io.InputStream;

class FilterStream extends InputStream {
    FilterStream(InputStream in, StreamFilter filter) {
        throw new UnsupportedOperationException("WrappedDecoder undoes the six branch converters");
    }

    static int memoryUsage() {
        throw new UnsupportedOperationException("WrappedDecoder undoes the six branch converters");
    }

    @Override
    public int read() {
        throw new UnsupportedOperationException("WrappedDecoder undoes the six branch converters");
    }
}
