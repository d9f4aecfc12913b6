/*
 * Starts the game in an empty folder and awaits its start lines in order: the start message, the
 * missing model "none", the V key binding under its category, and the HUD and end-tick handler
 * registration.
 */
package com.solrolix;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @Test
    void startsRegistersTheKeyHudAndTickHandlerAndTriesTheConfiguredModel(@TempDir Path dir) throws Exception {
        try (GameSession game = GameSession.start(dir)) {
            game.await("Minecraft Speech To Text Accessibility Mod is starting...");
            game.await("No model is available under the name none");
            game.await("[game] key binding Hold to Speak (key.stta.hold) on V in Speech to Text (key.category.stta.listening)");
            game.await("[game] 1 HUD renderer(s), 1 end-tick handler(s) registered");
        }
    }
}
