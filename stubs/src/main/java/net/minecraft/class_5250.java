// Stand-in for the game's mutable text (class_5250): a literal or a translation key, with appended texts.
package net.minecraft;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_5250 implements class_2561 {
    /** The game's language table, filled at start from the mod's en_us.json. */
    public static final Map<String, String> LANGUAGE = new ConcurrentHashMap<>();
    private final String literal;
    private final String key;
    private final List<class_2561> siblings = new CopyOnWriteArrayList<>();

    class_5250(String literal, String key) {
        this.literal = literal;
        this.key = key;
    }

    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder builder = new StringBuilder(key == null ? literal : LANGUAGE.getOrDefault(key, key));
        for (class_2561 sibling : siblings) {
            builder.append(sibling.getString());
        }
        return builder.toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
