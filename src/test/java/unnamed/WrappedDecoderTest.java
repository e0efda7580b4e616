package unnamed;

import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class WrappedDecoderTest {

    @Test
    void refusesAStartOffsetOfThreeBytes() {
        assertThrows(DefaultException.class, () -> new WrappedDecoder(4, 0, (short) 0, new byte[3]));
    }
}
