package dev.architectury.pack200.java;

/** What an entry of a PackedCollection refers to. */
class Element {
}
