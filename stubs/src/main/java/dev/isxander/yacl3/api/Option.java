// Stand-in for YetAnotherConfigLib's option: a binding (default, getter, setter), a pending value that the
// screen edits and Save applies through the setter, an availability flag and a controller.
package dev.isxander.yacl3.api;

import dev.isxander.yacl3.api.controller.ControllerBuilder;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.class_2561;

public interface Option<T> {
    static <T> Builder<T> createBuilder() {
        return new Builder<>();
    }

    class_2561 name();

    Controller<T> controller();

    T pendingValue();

    void requestSet(T value);

    boolean available();

    void setAvailable(boolean available);

    /** Hands a changed pending value to the binding's setter. */
    void applyValue();

    /** Called with each value requested for this option. */
    void addListener(BiConsumer<Option<T>, T> listener);

    final class Builder<T> {
        private class_2561 name;
        private Supplier<T> getter;
        private Consumer<T> setter;
        private Function<Option<T>, Controller<T>> controllerFactory;

        public Builder<T> name(class_2561 name) {
            this.name = name;
            return this;
        }

        public Builder<T> description(OptionDescription description) {
            return this;
        }

        /** The default serves the real library's reset button, which the stand-in screen lacks. */
        public Builder<T> binding(T defaultValue, Supplier<T> getter, Consumer<T> setter) {
            this.getter = getter;
            this.setter = setter;
            return this;
        }

        public Builder<T> controller(Function<Option<T>, ControllerBuilder<T>> controllerBuilder) {
            this.controllerFactory = option -> controllerBuilder.apply(option).build();
            return this;
        }

        public Builder<T> customController(Function<Option<T>, Controller<T>> controller) {
            this.controllerFactory = controller;
            return this;
        }

        public Option<T> build() {
            BoundOption<T> option = new BoundOption<>(name, getter, setter);
            option.setController(controllerFactory.apply(option));
            return option;
        }
    }
}
