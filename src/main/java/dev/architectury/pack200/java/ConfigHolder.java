package dev.architectury.pack200.java;

class ConfigHolder {
    /** The JVM's system properties; a setting is on when its property is "true". */
    static ConfigSource current() {
        return key -> "true".equals(System.getProperties().getProperty(key));
    }
}
