package dev.architectury.pack200.java;

/** A yes/no setting by name. */
interface ConfigSource {
    boolean isEnabled(String key);
}
