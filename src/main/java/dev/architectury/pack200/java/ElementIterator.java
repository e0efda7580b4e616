package dev.architectury.pack200.java;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** Walks the entries of a PackedCollection in order, following the link
 *  each slot holds, or the next of indices[1..] when the slot starts
 *  with 0xFF or there is no data.
 */
class ElementIterator implements Iterator {
    int position;             // index in elements of the entry to come
    private final PackedCollection coll;
    private int encodedIndex; // of the entry to come
    private int spilled = 1;  // next link to take from indices

    ElementIterator(PackedCollection coll, Object unused) {
        this.coll = coll;
        encodedIndex = coll.first;
    }

    @Override
    public boolean hasNext() { return position < coll.count; }

    @Override
    public Entry next() {
        int at = position;
        return new Entry(nextEncodedIndex(), coll.elements[at]);
    }

    /** Steps past the entry to come, reading its link first. */
    int nextEncodedIndex() {
        if (!hasNext())  throw new NoSuchElementException();
        int result = encodedIndex;
        if (++position < coll.count) {
            int k = PackedCollection.halve(result);
            if (coll.data == null || coll.data[k] == (byte) -1)
                encodedIndex = coll.indices[spilled++];
            else
                encodedIndex = coll.readValue(k, PackedCollection.parity(result));
        }
        return result;
    }
}
