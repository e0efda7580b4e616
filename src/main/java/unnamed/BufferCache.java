package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Lends byte arrays and takes them back, so that a returned array serves the next borrower. */
public class BufferCache {
    private static final int DEFAULT_SIZE = 8192;

    private final List<byte[]> free = new ArrayList<>();

    /** Lends an array of at least the given size: a returned one when one is big enough, else a new one. */
    public synchronized byte[] lend(int minSize) {
        for (int i = 0; i < free.size(); i++) {
            if (free.get(i).length >= minSize) {
                return free.remove(i);
            }
        }
        return new byte[minSize];
    }

    public synchronized void giveBack(byte[] array) {
        free.add(array);
    }

    /** Runs the action with a lent array, which is given back afterwards. */
    public void withBuffer(IoConsumer action) throws IOException {
        byte[] array = lend(DEFAULT_SIZE);
        try {
            action.accept(array);
        } finally {
            giveBack(array);
        }
    }
}
