package dev.architectury.pack200.java;

/** Gives the number to write into an element's slot; the library's caller hands it in. */
interface Encoder {
    int encode(int key, long key2, Element element);
}
