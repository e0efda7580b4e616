package dev.architectury.pack200.java;

/** Switches PackedCollection onto its other paths; stays false. */
class Flags {
    static boolean alternate = false;
}
