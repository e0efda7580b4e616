package unnamed;

import java.nio.ByteBuffer;

public class Buffers {
    /** The byte arrays shared by the readers of this package. */
    public static final BufferCache pool = new BufferCache();

    public static ByteBuffer allocate(int capacity, boolean direct) {
        return direct ? ByteBuffer.allocateDirect(capacity) : ByteBuffer.allocate(capacity);
    }

    /** Returns a new buffer holding the remaining bytes of the given one, ready to read. */
    public static ByteBuffer copy(ByteBuffer source) {
        ByteBuffer result = allocate(source.remaining(), source.isDirect());
        result.put(source.duplicate()).flip();
        return result;
    }
}
