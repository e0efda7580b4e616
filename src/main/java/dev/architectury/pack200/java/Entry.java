package dev.architectury.pack200.java;

import java.util.Objects;

/** One reference: an element whose slot sits at offset() in the data,
 *  a two-byte slot when which() is 0, a one-byte slot when it is 1.
 */
class Entry {
    int encodedIndex;   // 2*offset + which
    Element element;

    Entry(int encodedIndex, Element element) {
        this.encodedIndex = encodedIndex;
        this.element = element;
    }

    int offset() { return PackedCollection.halve(encodedIndex); }
    int which() { return PackedCollection.parity(encodedIndex); }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Entry))  return false;
        Entry that = (Entry) o;
        return encodedIndex == that.encodedIndex && Objects.equals(element, that.element);
    }

    @Override
    public int hashCode() { return 31 * encodedIndex + Objects.hashCode(element); }

    @Override
    public String toString() { return offset() + (which() == 0 ? ":2" : ":1") + "=" + element; }
}
