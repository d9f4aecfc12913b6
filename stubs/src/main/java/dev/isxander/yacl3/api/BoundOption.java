// Part of the YetAnotherConfigLib stand-in: the option state behind Option and ButtonOption.
package dev.isxander.yacl3.api;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.class_2561;

class BoundOption<T> implements Option<T> {
    private final class_2561 name;
    private final Supplier<T> getter;
    private final Consumer<T> setter;
    private volatile T pendingValue;
    private volatile boolean available = true;
    private Controller<T> controller;
    private final List<BiConsumer<Option<T>, T>> listeners = new CopyOnWriteArrayList<>();

    BoundOption(class_2561 name, Supplier<T> getter, Consumer<T> setter) {
        this.name = name;
        this.getter = getter;
        this.setter = setter;
        this.pendingValue = getter.get();
    }

    void setController(Controller<T> controller) {
        this.controller = controller;
    }

    @Override
    public class_2561 name() {
        return name;
    }

    @Override
    public Controller<T> controller() {
        return controller;
    }

    @Override
    public T pendingValue() {
        return pendingValue;
    }

    @Override
    public void requestSet(T value) {
        pendingValue = value;
        listeners.forEach(listener -> listener.accept(this, value));
    }

    @Override
    public boolean available() {
        return available;
    }

    @Override
    public void setAvailable(boolean available) {
        this.available = available;
    }

    @Override
    public void applyValue() {
        if (!Objects.equals(pendingValue, getter.get())) {
            setter.accept(pendingValue);
        }
    }

    @Override
    public void addListener(BiConsumer<Option<T>, T> listener) {
        listeners.add(listener);
    }
}
