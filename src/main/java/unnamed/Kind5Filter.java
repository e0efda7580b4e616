package unnamed;

class Kind5Filter implements StreamFilter {
    Kind5Filter(boolean encoder, int startOffset) {
        throw new UnsupportedOperationException("WrappedDecoder undoes the six branch converters");
    }

    @Override
    public int code(byte[] buf, int off, int len) {
        throw new UnsupportedOperationException("WrappedDecoder undoes the six branch converters");
    }
}
