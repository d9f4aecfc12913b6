// Stand-in for YetAnotherConfigLib's controller: shows an option's pending value and sets it from typed text.
package dev.isxander.yacl3.api;

import net.minecraft.class_2561;

public interface Controller<T> {
    Option<T> option();

    class_2561 formatValue();

    /** Sets the pending value from what the player typed. */
    default void set(String text) {
        throw new UnsupportedOperationException(option().name().getString() + " cannot be set");
    }
}
