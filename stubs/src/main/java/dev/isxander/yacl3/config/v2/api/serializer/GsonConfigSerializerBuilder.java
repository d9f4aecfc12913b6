// Stand-in for YetAnotherConfigLib's Gson serializer: the @SerialEntry fields as one JSON object at a path.
// JSON is valid JSON5, and the lenient reader takes JSON5's comments and unquoted names.
package dev.isxander.yacl3.config.v2.api.serializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import dev.isxander.yacl3.config.v2.api.ConfigClassHandler;
import dev.isxander.yacl3.config.v2.api.ConfigSerializer;
import dev.isxander.yacl3.config.v2.api.SerialEntry;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

public final class GsonConfigSerializerBuilder<T> {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private final ConfigClassHandler<T> handler;
    private Path path;

    private GsonConfigSerializerBuilder(ConfigClassHandler<T> handler) {
        this.handler = handler;
    }

    public static <T> GsonConfigSerializerBuilder<T> create(ConfigClassHandler<T> handler) {
        return new GsonConfigSerializerBuilder<>(handler);
    }

    public GsonConfigSerializerBuilder<T> setPath(Path path) {
        this.path = path;
        return this;
    }

    /**
     * This stub ignores the flag and always writes plain JSON, while YetAnotherConfigLib writes
     * JSON5 when the flag is true.
     */
    public GsonConfigSerializerBuilder<T> setJson5(boolean json5) {
        return this;
    }

    public ConfigSerializer<T> build() {
        Path file = path;
        return new ConfigSerializer<>() {
            @Override
            public void save() {
                JsonObject json = new JsonObject();
                try {
                    for (Field field : handler.configClass().getFields()) {
                        if (field.isAnnotationPresent(SerialEntry.class)) {
                            json.add(field.getName(), GSON.toJsonTree(field.get(handler.instance()), field.getGenericType()));
                        }
                    }
                    Files.createDirectories(file.getParent());
                    Files.writeString(file, GSON.toJson(json));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }

            /** Reads the fields the file holds; a missing file or field keeps the default. */
            @Override
            public void load() {
                if (Files.notExists(file)) {
                    return;
                }
                try (Reader reader = Files.newBufferedReader(file)) {
                    JsonObject json = JsonParser.parseReader(new JsonReader(reader)).getAsJsonObject();
                    for (Field field : handler.configClass().getFields()) {
                        JsonElement value = json.get(field.getName());
                        if (field.isAnnotationPresent(SerialEntry.class) && value != null) {
                            field.set(handler.instance(), GSON.fromJson(value, field.getGenericType()));
                        }
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }
}
