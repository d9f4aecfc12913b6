// The stand-in game (the host's part only). Started in a game folder with one mod jar on the class path, it
// reads the jar's fabric.mod.json and lang file, applies its invoker mixins to the client, calls its client
// entrypoints, then ticks 20 times a second: queued tasks, the tick event, the HUD. Typed
// commands, one a line: press KEY, release KEY, wait SECONDS, config, options, set N VALUE, click N, save,
// close, quit. It prints each chat message sent, each screen opened and the HUD text when it changes.
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import dev.isxander.yacl3.gui.YACLScreen;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_5250;
import net.minecraft.class_634;
import net.minecraft.class_746;
import net.minecraft.class_9779;

public final class Main {
    private static final long TICK_NANOS = 50_000_000L;
    private static final int WINDOW_WIDTH = 854;
    private static final int WINDOW_HEIGHT = 480;
    private final class_310 client;
    private final JsonObject mod;
    private final class_9779 tickCounter = new class_9779();
    private volatile boolean running = true;
    private ConfigScreenFactory<?> configScreenFactory;
    private String shownHud = "";
    private int shownAlpha;

    private Main(class_310 client, JsonObject mod) {
        this.client = client;
        this.mod = mod;
    }

    public static void main(String[] args) throws Exception {
        ClassLoader loader = Main.class.getClassLoader();
        JsonObject mod = readJson(loader, "fabric.mod.json");
        String id = mod.get("id").getAsString();
        System.out.println("[game] loading mod " + id);
        for (Map.Entry<String, JsonElement> entry : readJson(loader, "assets/" + id + "/lang/en_us.json").entrySet()) {
            class_5250.LANGUAGE.put(entry.getKey(), entry.getValue().getAsString());
        }
        class_310 client = Mixins.clientClass(loader, strings(mod, "mixins")).getConstructor().newInstance();
        // The player exists from the start here, while the real client's player is null until a
        // world is joined.
        client.field_1724 = new class_746(new class_634());
        for (String entrypoint : strings(mod.getAsJsonObject("entrypoints"), "client")) {
            ((ClientModInitializer) newInstance(entrypoint)).onInitializeClient();
        }
        class_304.REGISTERED.forEach(binding -> System.out.println("[game] key binding " + binding));
        System.out.println("[game] " + HudRenderCallback.EVENT.size() + " HUD renderer(s), "
                + ClientTickEvents.END_CLIENT_TICK.size() + " end-tick handler(s) registered");
        new Main(client, mod).run();
    }

    private void run() {
        Thread commands = new Thread(this::readCommands, "commands");
        commands.setDaemon(true);
        commands.start();
        long next = System.nanoTime();
        while (running) {
            client.runTasks();
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
            // The HUD is drawn once per tick, after the end-tick event, while the real game draws
            // it every frame at its own frame rate.
            renderHud();
            next += TICK_NANOS;
            LockSupport.parkNanos(next - System.nanoTime());
        }
        System.out.println("[game] stopped");
        System.exit(0);
    }

    private void renderHud() {
        class_332 drawContext = new class_332(WINDOW_WIDTH, WINDOW_HEIGHT);
        HudRenderCallback.EVENT.invoker().onHudRender(drawContext, tickCounter);
        List<class_332.Line> lines = drawContext.lines();
        String text = String.join("\n", lines.stream().map(class_332.Line::text).toList());
        int alpha = lines.isEmpty() ? 0 : lines.getFirst().alpha();
        if (lines.isEmpty() && !shownHud.isEmpty()) {
            System.out.println("[hud] gone");
        } else if (!text.equals(shownHud) || alpha == 255 && shownAlpha < 255) {
            lines.forEach(line -> System.out.println("[hud] " + line.text()
                    + " (x=" + line.x() + " y=" + line.y() + " alpha=" + line.alpha() + ")"));
        } else if (alpha < 255 && shownAlpha == 255) {
            System.out.println("[hud] fading (alpha=" + alpha + ")");
        }
        shownHud = text;
        shownAlpha = alpha;
    }

    private void readCommands() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                String[] words = line.trim().split("\\s+", 2);
                switch (words[0]) {
                    case "" -> { }
                    case "wait" -> Thread.sleep((long) (Double.parseDouble(words[1]) * 1000));
                    case "quit" -> {
                        client.execute(() -> running = false);
                        return;
                    }
                    default -> client.execute(() -> command(words));
                }
            }
        } catch (IOException | InterruptedException | RuntimeException e) {
            System.out.println("[game] " + e);
        }
        client.execute(() -> running = false);
    }

    private void command(String[] words) {
        try {
            String argument = words.length > 1 ? words[1] : "";
            switch (words[0]) {
                // Only the first character counts, upper-cased, as a GLFW key code, which equals
                // its ASCII code for letters and digits; keys such as Escape or the arrows cannot
                // be pressed here.
                case "press", "release" -> class_304.onKey(Character.toUpperCase(argument.charAt(0)), words[0].equals("press"));
                case "config" -> client.method_1507(configScreenFactory().create(client.currentScreen));
                case "options" -> System.out.println("[screen] options:" + configScreen().describe());
                case "set" -> {
                    String[] parts = argument.split("\\s+", 2);
                    configScreen().set(Integer.parseInt(parts[0]), parts.length > 1 ? parts[1] : "");
                }
                case "click" -> configScreen().click(Integer.parseInt(argument.trim()));
                case "save" -> configScreen().save();
                case "close" -> client.method_1507(null);
                default -> System.out.println("[game] unknown command: " + words[0]);
            }
        } catch (RuntimeException e) {
            System.out.println("[game] " + e.getMessage());
        }
    }

    /** Mod Menu's part: the mod's config screen factory, from its modmenu entrypoint. */
    private ConfigScreenFactory<?> configScreenFactory() {
        if (configScreenFactory == null) {
            List<String> entrypoints = strings(mod.getAsJsonObject("entrypoints"), "modmenu");
            if (entrypoints.isEmpty()) {
                throw new IllegalStateException("The mod has no modmenu entrypoint");
            }
            configScreenFactory = ((ModMenuApi) newInstance(entrypoints.getFirst())).getModConfigScreenFactory();
        }
        return configScreenFactory;
    }

    private YACLScreen configScreen() {
        if (client.currentScreen instanceof YACLScreen screen) {
            return screen;
        }
        throw new IllegalStateException("No config screen is open");
    }

    static JsonObject readJson(ClassLoader loader, String resource) throws IOException {
        try (InputStream in = loader.getResourceAsStream(resource)) {
            if (in == null) {
                throw new IOException("Missing " + resource);
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    static List<String> strings(JsonObject json, String key) {
        List<String> values = new ArrayList<>();
        if (json != null && json.has(key)) {
            // Each entry must be a string here; fabric.mod.json also allows objects for
            // entrypoints and mixin configs, and getAsString throws on those.
            json.getAsJsonArray(key).forEach(value -> values.add(value.getAsString()));
        }
        return values;
    }

    private static Object newInstance(String className) {
        try {
            // Only a class name with a public no-argument constructor works; Fabric Loader's
            // default adapter also takes a Class::field or Class::method reference.
            return Class.forName(className).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create entrypoint " + className, e);
        }
    }
}
