/*
 * Drives the game's config screen as a child process, through text commands and the lines it
 * prints. The first test sets options, saves them, checks that saving loads the model and writes
 * config/stta.json5, and then starts the game again in the same folder to see the saved values
 * come back. The second test adds and deletes files in .stta-models while the screen is open and
 * checks that the model option follows them.
 */
package com.solrolix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.whisper.ModelGenerator;

class ConfigScreenTest {
    @TempDir
    Path dir;

    @Test
    void saveWritesTheOptionsLoadsTheModelAndTheNextStartReadsThemBack() throws Exception {
        // The model is written before the game starts, so the models folder already holds one file
        // when the config screen first lists its options.
        ModelGenerator.generate(dir.resolve(".stta-models").resolve(GameSession.MODEL), 1);
        try (GameSession game = GameSession.start(dir)) {
            game.send("config");
            game.await("[screen] Speech to Text Accessibility");
            game.await("1. Chat Input Mode: Direct");
            game.await("2. Chat Input Delay: 3.0s");
            // The configured model, "none", is not in the folder: the choice falls back to its first file.
            game.await("5. Model: " + GameSession.MODEL);
            game.send("set 1 Delay");
            game.await("[screen] Chat Input Mode: Delay");
            // The delay is entered as 2.3 and the screen shows 2.5s; the saved file is checked
            // below for the same 2.5.
            game.send("set 2 2.3");
            game.await("[screen] Chat Input Delay: 2.5s");
            // This step is not awaited: await matches the next line that contains its text, so the
            // lines in between are passed over. The language is checked in the saved file and on
            // the second start.
            game.send("set 3 fr");
            game.send("set 4 true");
            game.await("[screen] Translate to English: true");
            game.send("save");
            // await only looks past its last match, so the model's init line must be printed
            // before the "saved" line.
            game.await("Whisper.cpp model " + GameSession.MODEL + " is now initialized.");
            game.await("[screen] saved");
        }
        // The file is read only after close has quit the game.
        JsonObject saved = JsonParser.parseString(Files.readString(dir.resolve("config/stta.json5"))).getAsJsonObject();
        assertEquals("Delay", saved.get("inputMode").getAsString());
        assertEquals(2.5f, saved.get("delay").getAsFloat());
        assertEquals("fr", saved.get("language").getAsString());
        assertEquals(GameSession.MODEL, saved.get("model").getAsString());

        try (GameSession game = GameSession.start(dir)) {
            game.await("Whisper.cpp model " + GameSession.MODEL + " is now initialized.");
            game.send("config");
            game.await("1. Chat Input Mode: Delay");
            game.await("2. Chat Input Delay: 2.5s");
            game.await("3. Language: fr");
            game.await("4. Translate to English: true");
        }
    }

    @Test
    void theModelChoicesFollowTheModelsFolder() throws Exception {
        try (GameSession game = GameSession.start(dir)) {
            game.send("config");
            // With no models folder yet, the configured "none" is listed as unavailable, and
            // choosing a name with no file behind it is refused.
            game.await("5. Model: none (unavailable)");
            game.send("set 5 a.bin");
            game.await("[game] Model is unavailable");

            // Files.writeString fails if the folder is missing, so the test relies on the game
            // having already created .stta-models.
            Files.writeString(dir.resolve(".stta-models/a.bin"), "a");
            Files.writeString(dir.resolve(".stta-models/b.bin"), "b");
            awaitOption(game, "5. Model: a.bin");
            game.send("set 5 b.bin");
            game.await("[screen] Model: b.bin");

            Files.delete(dir.resolve(".stta-models/a.bin"));
            Files.delete(dir.resolve(".stta-models/b.bin"));
            // Once the files are gone, b.bin stays the choice and is marked unavailable, rather
            // than falling back.
            awaitOption(game, "5. Model: b.bin (unavailable)");
        }
    }

    /** Lists the options until one reads as expected: the folder watcher reports changes a little later. */
    private static void awaitOption(GameSession game, String line) throws Exception {
        // Polls at most 50 times, 200 ms apart, for about 10 s. shows does not move the cursor,
        // and the final await takes the line or fails after its own timeout.
        for (int tries = 0; tries < 50 && !game.shows(line); tries++) {
            game.send("options");
            Thread.sleep(200);
        }
        game.await(line);
    }
}
