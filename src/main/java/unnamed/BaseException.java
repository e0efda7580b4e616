package unnamed;

import java.io.IOException;

/** Checked base of the decoders' exceptions. */
public class BaseException extends IOException {

    public BaseException(String message) {
        super(message);
    }

    public static int counter = 0;

    private static final long serialVersionUID = 3L;
}
