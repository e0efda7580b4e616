package dev.architectury.pack200.java;

import java.util.Iterator;

class ElementIterator implements Iterator {
    int position;

    ElementIterator(PackedCollection collection, Object unused) {
        throw new UnsupportedOperationException("PackedCollection works");
    }

    @Override
    public boolean hasNext() {
        throw new UnsupportedOperationException("PackedCollection works");
    }

    @Override
    public Entry next() {
        throw new UnsupportedOperationException("PackedCollection works");
    }

    int nextEncodedIndex() {
        throw new UnsupportedOperationException("PackedCollection works");
    }
}
