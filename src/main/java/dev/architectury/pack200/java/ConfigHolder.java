package dev.architectury.pack200.java;

class ConfigHolder {
    static ConfigSource current() {
        throw new UnsupportedOperationException("IntBandCoder writes and reads population-coded bands");
    }
}
