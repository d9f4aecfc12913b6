// Stand-in for the game's key binding (class_304) and its category (class_11900). The stand-in game's
// keyboard sets the pressed state of every registered binding on the key it presses or releases.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_304 {
    /** The bindings the game's options know of: those handed to the key binding registry. */
    public static final List<class_304> REGISTERED = new CopyOnWriteArrayList<>();
    private final String translationKey;
    private final int code;
    private final String category;
    private volatile boolean pressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.code = code;
        this.category = category;
    }

    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
        this(translationKey, type, code, category.translationKey());
    }

    public boolean method_1434() {
        return pressed;
    }

    /** The game's keyboard: a key went down or up. */
    public static void onKey(int code, boolean down) {
        for (class_304 binding : REGISTERED) {
            if (binding.code == code) {
                binding.pressed = down;
            }
        }
    }

    @Override
    public String toString() {
        // GLFW names the letter keys by their upper-case ASCII codes.
        String keyName = code >= 'A' && code <= 'Z' ? String.valueOf((char) code) : String.valueOf(code);
        return class_2561.method_43471(translationKey).getString() + " (" + translationKey + ") on " + keyName
                + " in " + class_2561.method_43471(category).getString() + " (" + category + ")";
    }

    public record class_11900(String translationKey) {
        public static class_11900 method_74698(class_2960 id) {
            return new class_11900("key.category." + id.namespace() + "." + id.path());
        }
    }
}
