package dev.architectury.pack200.java;

/** Switches IntBandCoder onto its other paths; stays false. */
class CodingFlags {
    static boolean flag = false;
}
