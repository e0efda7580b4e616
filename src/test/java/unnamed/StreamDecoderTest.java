package unnamed;

import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class StreamDecoderTest {

    @Test
    void refusesBadProperties() {
        assertThrows(DefaultException.class, () -> new StreamDecoder(0, new byte[] {38}, 'x'));
        assertThrows(DefaultException.class, () -> new StreamDecoder(0, new byte[] {8, 0}, 'x'));
    }
}
