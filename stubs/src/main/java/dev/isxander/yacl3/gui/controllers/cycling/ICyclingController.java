// Stand-in for YetAnotherConfigLib's cycling controller: an option that steps through a list of choices.
package dev.isxander.yacl3.gui.controllers.cycling;

import dev.isxander.yacl3.api.Controller;

public interface ICyclingController<T> extends Controller<T> {
    void setPendingValue(int ordinal);

    int getPendingValue();

    int getCycleLength();

    /** Cycles through the choices until the one shown as the typed text. */
    @Override
    default void set(String text) {
        int start = getPendingValue();
        for (int ordinal = 0; ordinal < getCycleLength(); ordinal++) {
            setPendingValue(ordinal);
            if (formatValue().getString().equalsIgnoreCase(text)) {
                return;
            }
        }
        if (start >= 0) {
            setPendingValue(start);
        }
        throw new IllegalArgumentException("No choice " + text + " for " + option().name().getString());
    }
}
