/*
 * Exercises the hold-to-speak key V with the microphone replaced by a WAV file given through
 * stta.microphone.wav. It checks the HUD, chat and screen lines the game prints for the Direct,
 * Delay, Confirm and Draft input modes. It also covers refusals: no model, a native library that
 * cannot load, no microphone, a model that fails to load during a capture, and a press that is too
 * short. The last test follows the HUD from recording through fading to gone.
 */
package com.solrolix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PushToTalkTest {
    /**
     * Chat lines that carry a transcription begin with this prefix.
     */
    private static final String SPEAKER = "[chat] \uD83D\uDD0A";

    @TempDir
    Path dir;

    private GameSession start(String inputMode) throws Exception {
        // Each mode gets a one-second delay and a 3-second rising tone as its microphone.
        GameSession game = GameSession.start(GameSession.gameDir(dir, inputMode, 1),
                "stta.microphone.wav=" + GameSession.writeWav(dir.resolve("speech.wav"), 3));
        game.await("Whisper.cpp model " + GameSession.MODEL + " is now initialized.");
        // Keys are sent only once the HUD renderer has registered.
        game.await("[game] 1 HUD renderer(s)");
        return game;
    }

    /** Holds V, speaks and returns the transcription the HUD shows. */
    private static String speak(GameSession game) throws Exception {
        game.hold("V", 1.5);
        game.await("[hud] Processing...");
        String shown = game.await("[hud] ");
        // Cuts the "[hud] " prefix and the position suffix, leaving only the transcribed text.
        return shown.substring("[hud] ".length(), shown.indexOf(" (x="));
    }

    @Test
    void directSendsTheTranscriptionToChat() throws Exception {
        try (GameSession game = start("Direct")) {
            game.send("press V");
            game.await("[hud] Recording... (x=5 y=445 alpha=255)");
            Thread.sleep(800);
            game.send("release V");
            game.await("[hud] Processing... (x=5 y=445 alpha=255)");
            // A chat line longer than the prefix means some text was sent.
            assertTrue(game.await(SPEAKER).length() > SPEAKER.length());
        }
    }

    @Test
    void delaySendsUnlessTheKeyIsPressedWithinTheDelay() throws Exception {
        try (GameSession game = start("Delay")) {
            String text = speak(game);
            // In Delay mode, not pressing the key again lets the message go to chat once the delay
            // has passed.
            assertTrue(game.await(SPEAKER).contains(text));

            speak(game);
            // A short press within the one-second delay cancels the message. Waiting 1.5 s, longer
            // than the delay, then shows that no chat line followed the cancel.
            game.hold("V", 0.2);
            game.await("[hud] Message canceled.");
            Thread.sleep(1500);
            assertFalse(game.shows("[chat]"));
        }
    }

    @Test
    void confirmSendsOnlyWhenTheKeyIsPressedWithinTheDelay() throws Exception {
        try (GameSession game = start("Confirm")) {
            String text = speak(game);
            // In Confirm mode, only a press within the delay sends the message.
            game.hold("V", 0.2);
            assertTrue(game.await(SPEAKER).contains(text));

            speak(game);
            // With no press, the message is canceled.
            game.await("[hud] Message canceled.");
            assertFalse(game.shows("[chat]"));
        }
    }

    @Test
    void draftOpensTheChatScreenWithTheTranscription() throws Exception {
        try (GameSession game = start("Draft")) {
            game.hold("V", 1.5);
            game.await("[hud] Processing...");
            assertTrue(game.await("[screen] chat screen, draft: ").length() > "[screen] chat screen, draft: ".length());
            assertFalse(game.shows("[chat]"));
        }
    }

    @Test
    void withoutAModelTheKeyIsRefusedOnAWrappedLine() throws Exception {
        try (GameSession game = GameSession.start(dir)) {
            game.await("[game] 1 HUD renderer(s)");
            game.send("press V");
            // The message wraps onto two HUD lines, the second drawn 9 pixels lower.
            game.await("[hud] Speech to text is not ready: choose a model, or wait (x=5 y=445 alpha=255)");
            game.await("[hud] for the last message. (x=5 y=454 alpha=255)");
        }
    }

    @Test
    void withoutTheWhisperLibraryTheGameStartsAndTheKeyIsRefused() throws Exception {
        // No temp folder to unpack the native library into, so it does not load.
        try (GameSession game = GameSession.start(GameSession.gameDir(dir, "Direct", 1),
                "java.io.tmpdir=" + dir.resolve("missing"))) {
            game.await("Failed to create temp directory whisper-jni-");
            game.await("[game] 1 HUD renderer(s)");
            game.send("press V");
            game.await("[hud] Speech to text is not ready");
        }
    }

    @Test
    void withoutAMicrophoneTheCaptureIsRefused() throws Exception {
        // No stta.microphone.wav property is given here, so the game finds no microphone.
        try (GameSession game = GameSession.start(GameSession.gameDir(dir, "Direct", 1))) {
            game.await("[game] 1 HUD renderer(s)");
            game.hold("V", 0.5);
            game.await("[hud] No microphone found!");
        }
    }

    @Test
    void aCaptureWhoseModelFailsToLoadFadesAndFreesTheKey() throws Exception {
        // The broken model sits in the models folder beside the generated one, and the test
        // switches to it in the middle of a capture.
        Files.writeString(Files.createDirectories(dir.resolve(".stta-models")).resolve("broken.bin"), "not a model");
        try (GameSession game = start("Direct")) {
            game.send("press V");
            game.await("[hud] Recording...");
            game.send("config");
            game.send("set 5 broken.bin");
            game.send("save");
            game.await("[screen] saved");
            game.send("close");
            game.send("release V");
            game.await("[hud] Processing...");
            game.await("[hud] fading");

            game.send("config");
            game.send("set 5 " + GameSession.MODEL);
            game.send("save");
            game.await("[screen] saved");
            game.send("close");
            game.send("press V");
            // A new recording after switching back shows that the failed capture let go of the
            // key.
            game.await("[hud] Recording...");
        }
    }

    @Test
    void aPressUnderHalfASecondIsBlank() throws Exception {
        try (GameSession game = start("Direct")) {
            // A press of 0.1 s is under the half-second threshold.
            game.hold("V", 0.1);
            game.await("[hud] No speech was heard.");
            assertFalse(game.shows("[chat]"));
        }
    }

    @Test
    void hudHoldsWhileRecordingThenFadesAndGoes() throws Exception {
        try (GameSession game = start("Direct")) {
            game.send("press V");
            game.await("[hud] Recording... (x=5 y=445 alpha=255)");
            // Six seconds with the key held must print no new HUD line, so the HUD holds steady
            // while recording.
            Thread.sleep(6000);
            assertFalse(game.shows("[hud]"));
            game.send("release V");
            game.await("[hud] Processing...");
            game.await(SPEAKER);
            game.await("[hud] fading");
            game.await("[hud] gone");
        }
    }
}
