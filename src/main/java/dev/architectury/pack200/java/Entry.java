package dev.architectury.pack200.java;

class Entry {
    int encodedIndex;
    Element element;

    int offset() {
        throw new UnsupportedOperationException("PackedCollection works");
    }

    int which() {
        throw new UnsupportedOperationException("PackedCollection works");
    }
}
