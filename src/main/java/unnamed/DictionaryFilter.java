package unnamed;

/** A filter that holds a dictionary: it ends a chain and nothing may follow it. */
abstract class DictionaryFilter implements Status {
    @Override public boolean isOpen() { return false; }
    @Override public boolean isClosed() { return true; }
    @Override public boolean isValid() { return true; }
}
