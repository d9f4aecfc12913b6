package com.solrolix.event;

import com.solrolix.STTAClient;
import com.solrolix.audio.Recorder;
import com.solrolix.config.STTAConfig;
import com.solrolix.gui.STTAHud;
import com.solrolix.model.ModelManager;

import io.github.givimad.whisperjni.WhisperFullParams;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.sound.sampled.LineUnavailableException;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_408;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class EventHandler {
    /**
     * Builds the key category id "stta:listening" under which the listening key binding is
     * grouped.
     */
    public static final class_304.class_11900 KEY_CATEGORY_LISTENING = class_304.class_11900.method_74698(
            class_2960.method_60655("stta", "listening")
    );
    public static final String KEY_HOLD = "key.stta.hold";
    public static class_304 listeningKey;
    /**
     * Static, so every EventHandler shares this one thread and captures run strictly one after
     * another.
     */
    private static final ExecutorService inputThread = Executors.newSingleThreadExecutor();
    private final ModelManager modelManager;
    private final STTAHud hud;
    private final Recorder recorder;
    private boolean pressed;
    /**
     * Written by the capture thread and read by the tick handler, hence volatile. Stays true from
     * submission until the key is released after handling, or until the capture fails.
     */
    private volatile boolean processing;
    /**
     * True means no confirm or cancel wait is pending. Only waitForHoldCancel sets it false, and a
     * key press or timeout sets it back to true.
     */
    private volatile boolean keyPressedWhileHold = true;

    /**
     * Constructor
     * @param modelManager     {@link ModelManager} Model manager responsible for loading models
     * @param hud              {@link STTAHud} HUD Overlay used for rendering text to the screen
     */
    public EventHandler(ModelManager modelManager, STTAHud hud) {
        this.modelManager = modelManager;
        this.hud = hud;
        this.recorder = new Recorder();
    }

    /**
     * Runs an asynchronous task to capture speech
     */
    private void captureSpeech() {
        // Set before submitting, so a press on the very next tick already sees the capture as
        // busy.
        processing = true;

        inputThread.submit(() -> {
            // Captures user input
            try {
                // Pausing before showStatus resets the fade, so the status stays fully opaque
                // through recording and processing.
                hud.pauseAnimation();
                hud.showStatus(class_2561.method_43471("msg.stta.recording"));
                // The tick handler's release branch calls stopRecording, which ends this
                // recording.
                float[] audio = recorder.record();

                // Config is read for each capture, so language and translate changes apply from
                // the next capture.
                STTAConfig config = STTAConfig.instance();
                WhisperFullParams params = new WhisperFullParams();
                params.language = config.language;
                params.translate = config.translate;

                hud.showStatus(class_2561.method_43471("msg.stta.processing"));
                // Processes voice
                String text = modelManager.getModel()
                        .processSpeech(audio, params);

                hud.resumeAnimation();
                // Handles the message according to input mode
                handleMessage(text);

                // Waits for the key to be released before another capture is allowed
                waitForKeyRelease();

                processing = false;
            } catch (LineUnavailableException e) {
                // If no microphone is available, display an error
                STTAClient.LOGGER.error(e.getMessage());
                hud.showStatus(class_2561.method_43471("msg.stta.no_mic"));
                hud.resumeAnimation();
                processing = false;
            } catch (RuntimeException e) {
                // A failed transcription or a model unloaded meanwhile frees the key for the next
                // capture.
                STTAClient.LOGGER.error("Speech capture failed: ", e);
                hud.resumeAnimation();
                processing = false;
            }
        });
    }

    /**
     * Handles the message processed
     * @param text The message processed
     */
    private void handleMessage(String text) {
        // Nothing is sent or drafted for empty text; only the blank status is shown.
        if (text.isEmpty()) {
            hud.showStatus(class_2561.method_43471("msg.stta.blank"));
            return;
        }

        switch (STTAConfig.instance().inputMode) {
            case Direct -> {
                // For direct input type, directly send chat message
                sendChatMessage("\uD83D\uDD0A" + text);
            }
            // Delay and Confirm both wait the configured delay. A press means cancel in Delay and
            // send in Confirm.
            case Delay -> {
                // For delay input type, pauses hud animation then display the message
                hud.showStatus(class_2561.method_43470(text));
                hud.pauseAnimation();

                if (!waitForHoldCancel()) {
                    sendChatMessage("\uD83D\uDD0A" + text);
                } else {
                    // If the key was pressed before delay ended
                    // Display a message indicating the message was cancelled
                    hud.showStatus(class_2561.method_43471("msg.stta.canceled"));
                }
                hud.resumeAnimation();
            }
            case Confirm -> {
                // Waits for user to confirm the message (= press the key again)
                hud.showStatus(class_2561.method_43470(text));
                hud.pauseAnimation();

                if (waitForHoldCancel()) {
                    sendChatMessage("\uD83D\uDD0A" + text);
                } else {
                    hud.showStatus(class_2561.method_43471("msg.stta.canceled"));
                }
                hud.resumeAnimation();
            }
            // No wait here. The screen change is handed to the client thread because this runs on
            // the capture thread.
            case Draft -> {
                // Opens the chat screen with the message as a draft
                class_310 instance = class_310.method_1551();
                instance.execute( () ->
                    instance.method_1507(
                        new class_408(
                                text,
                                false
                        )
                    )
                );
            }
        }
    }

    /**
     * Sends chat message
     * @param msg {@link String} Chat message
     */
    private void sendChatMessage(String msg) {
        // Runs on the client thread. If no player is present at that point, the message is
        // dropped.
        class_310.method_1551().execute(() -> {
            class_310 client = class_310.method_1551();
            if (client.field_1724 != null) {
                final int MAX_LENGTH = 256; // FIXME: Take this from a constant

                int msgLength = msg.length();

                // Sends in 256-char pieces, e.g. 600 chars go out as 256, 256 and 88.
                for (int i = 0; i < msgLength; i += MAX_LENGTH) {
                    int end = Math.min(msgLength, i + MAX_LENGTH);
                    String part = msg.substring(i, end);

                    client.field_1724.field_3944.method_45729(part);
                }
            }
        });
    }

    /**
     * Waits a bit for user to press the "Listen" key again.
     * If after a certain amount of time, the user still hasn't pressed the keys,
     * the function will return.
     *
     * @return boolean. Returns true if the "Listen" key is pressed before delay ends,
     * returns false otherwise.
     */
    private boolean waitForHoldCancel() {
        long startTime = System.currentTimeMillis();
        // While this is false, the tick handler treats the next press as the answer to this wait
        // and does not start a new capture.
        keyPressedWhileHold = false;

        while (!keyPressedWhileHold) {
            // delay is in seconds, e.g. 2.5 gives a 2500 ms limit. With 100 ms polling, a press is
            // noticed up to about 100 ms late.
            if (System.currentTimeMillis() - startTime > STTAConfig.instance().delay * 1000.0F) {
                // Restored on timeout so the next press starts a capture again.
                keyPressedWhileHold = true;
                return false;
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
                return false;
            }
        }

        return true;
    }

    /**
     * Waits until the user releases the "Listen" key to get on with the main code
     * NOTE: MUST BE RUN ASYNCHRONOUSLY
     */
    private void waitForKeyRelease() {
        // Sleeps in 100 ms steps, so it must never run on the client thread. After an interrupt it
        // logs and keeps waiting.
        while (listeningKey.method_1434()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                STTAClient.LOGGER.info("Interrupted while waiting for key release!");
            }
        }
    }

    /**
     * Registers key inputs
     */
    public void registerKeyInputs() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (client.field_1724 != null) {
                // pressed gives edge detection: one action per physical press, however many ticks
                // the key is held.
                if (listeningKey.method_1434() && !pressed) {
                    pressed = true;

                    if (!keyPressedWhileHold) {
                        keyPressedWhileHold = true;
                    } else {
                        // The same status is shown whether the model is missing or a capture is
                        // still running.
                        if (modelManager.isWhisperReady() && !processing) {
                            // Starts to listen
                            captureSpeech();
                        } else {
                            // Notify that whisper.cpp isn't ready or is still busy
                            hud.showStatus(class_2561.method_43471("msg.stta.no_init"));
                        }
                    }
                } else if (!listeningKey.method_1434() && pressed) {
                    pressed = false;


                    // A release during processing or waiting leaves the recorder alone.
                    if (recorder.isListening()) {
                        // Notifies the recorder to end recording so the capture thread can take over
                        recorder.stopRecording();
                    }
                }
            }
        });
    }

    /**
     * Registeres events
     */
    public void register() {
        // listeningKey is static and null until this runs. It has to be set before the tick
        // handler registered next reads it.
        listeningKey = KeyBindingHelper.registerKeyBinding(new class_304(
                KEY_HOLD,
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_V,
                KEY_CATEGORY_LISTENING
        ));

        registerKeyInputs();
    }
}
