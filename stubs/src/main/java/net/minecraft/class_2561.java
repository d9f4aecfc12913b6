// Stand-in for the game's text type (class_2561): literal and translatable texts that read as a string.
package net.minecraft;

public interface class_2561 {
    static class_5250 method_43470(String literal) {
        return new class_5250(literal, null);
    }

    static class_5250 method_43471(String key) {
        return new class_5250(null, key);
    }

    /** The text as the player reads it: translations from the loaded mod's lang file, else the key. */
    String getString();
}
