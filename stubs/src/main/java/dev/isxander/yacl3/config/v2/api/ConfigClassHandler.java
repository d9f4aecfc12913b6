// Stand-in for YetAnotherConfigLib's config class handler: one instance of a config class, saved and
// loaded by its serializer.
package dev.isxander.yacl3.config.v2.api;

import java.lang.reflect.InvocationTargetException;
import java.util.function.Function;

import net.minecraft.class_2960;

public final class ConfigClassHandler<T> {
    private final Class<T> configClass;
    private final T instance;
    private ConfigSerializer<T> serializer;

    private ConfigClassHandler(Class<T> configClass) {
        this.configClass = configClass;
        try {
            this.instance = configClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + configClass.getName(), e);
        }
    }

    public static <T> Builder<T> createBuilder(Class<T> configClass) {
        return new Builder<>(configClass);
    }

    public Class<T> configClass() {
        return configClass;
    }

    public T instance() {
        return instance;
    }

    public void save() {
        serializer.save();
    }

    public void load() {
        serializer.load();
    }

    public static final class Builder<T> {
        private final Class<T> configClass;
        private Function<ConfigClassHandler<T>, ConfigSerializer<T>> serializer;

        private Builder(Class<T> configClass) {
            this.configClass = configClass;
        }

        /**
         * The id is dropped in this stub, while YetAnotherConfigLib's handler keeps it and returns
         * it from its id method.
         */
        public Builder<T> id(class_2960 id) {
            return this;
        }

        public Builder<T> serializer(Function<ConfigClassHandler<T>, ConfigSerializer<T>> serializer) {
            this.serializer = serializer;
            return this;
        }

        public ConfigClassHandler<T> build() {
            ConfigClassHandler<T> handler = new ConfigClassHandler<>(configClass);
            handler.serializer = serializer.apply(handler);
            return handler;
        }
    }
}
