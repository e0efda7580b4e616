package unnamed;

/** A filter that converts in place: another filter must follow it. */
abstract class SimpleFilter implements Status {
    static boolean isKnownKind(long kind) {
        return kind >= 4 && kind <= 9;
    }

    @Override public boolean isOpen() { return true; }
    @Override public boolean isClosed() { return false; }
    @Override public boolean isValid() { return true; }
}
