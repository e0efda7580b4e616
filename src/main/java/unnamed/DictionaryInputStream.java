package unnamed;

import java.io.InputStream;

class DictionaryInputStream extends InputStream {
    DictionaryInputStream(InputStream in, int dictSize, int key, byte[] presetDict, BufferCache cache, long key2) {
        throw new UnsupportedOperationException("StreamDecoder decodes raw LZMA2");
    }

    static int memoryUsage(int key, short key2, int dictSize, int key3) {
        throw new UnsupportedOperationException("StreamDecoder decodes raw LZMA2");
    }

    @Override
    public int read() {
        throw new UnsupportedOperationException("StreamDecoder decodes raw LZMA2");
    }
}
