/*
 * Turns a held key into chat text. A tick handler watches listeningKey, starts one capture on a
 * single background thread when the key goes down, and stops the recorder when it comes up. The
 * worker records audio, runs the model from ModelManager with language and translate taken from
 * STTAConfig, and then sends, delays, asks for confirmation or drafts according to inputMode,
 * posting chat actions to the client's main thread. The flags are shared across those threads:
 * processing blocks overlapping captures, and keyPressedWhileHold lets a press during a Delay or
 * Confirm wait count as the answer instead of starting a recording. register must run before ticks
 * arrive, since it sets listeningKey.
 */
package com.solrolix.event;

import com.solrolix.STTAClient;
import com.solrolix.audio.Recorder;
import com.solrolix.config.STTAConfig;
import com.solrolix.gui.STTAHud;
import com.solrolix.mixin.client.OpenChatInvoker;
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
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class EventHandler {
    public static final String KEY_CATEGORY_LISTENING = "key.category.stta.listening";
    public static final String KEY_HOLD = "key.stta.hold";

    public static class_304 listeningKey;
    /**
     * Single-threaded, so captures never overlap, and static, so every instance shares it.
     */
    private static final ExecutorService inputThread = Executors.newSingleThreadExecutor();

    private final ModelManager modelManager;
    private final STTAHud hud;
    private final Recorder recorder;
    private boolean pressed;
    /**
     * Volatile because the worker clears it while the tick thread reads it.
     */
    private volatile boolean processing;
    /**
     * Starts true so the first press starts a capture instead of being taken as an answer.
     */
    private volatile boolean keyPressedWhileHold = true;

    public EventHandler(ModelManager modelManager, STTAHud hud) {
        this.modelManager = modelManager;
        this.hud = hud;
        this.recorder = new Recorder();
    }

    private void captureSpeech() {
        // Set before submitting, so a press on a later tick is refused even if the task has not
        // started yet.
        processing = true;
        inputThread.submit(() -> {
            try {
                hud.pauseAnimation();
                hud.showStatus(class_2561.method_43471("msg.stta.recording"));
                float[] audio = recorder.record();

                STTAConfig config = STTAConfig.instance();
                WhisperFullParams params = new WhisperFullParams();
                params.language = config.language;
                params.translate = config.translate;
                hud.showStatus(class_2561.method_43471("msg.stta.processing"));
                String text = modelManager.getModel().processSpeech(audio, params);
                hud.resumeAnimation();
                handleMessage(text);
                waitForKeyRelease();
                processing = false;
            } catch (LineUnavailableException e) {
                STTAClient.LOGGER.error(e.getMessage());
                hud.showStatus(class_2561.method_43471("msg.stta.no_mic"));
                hud.resumeAnimation();
                processing = false;
            } catch (RuntimeException e) {
                STTAClient.LOGGER.error("Speech capture failed: ", e);
                hud.resumeAnimation();
                processing = false;
            }
        });
    }

    private void handleMessage(String text) {
        // A blank result shows a status message and sends nothing.
        if (text.isEmpty()) {
            hud.showStatus(class_2561.method_43471("msg.stta.blank"));
            return;
        }
        switch(STTAConfig.instance().inputMode) {
            case Direct -> sendChatMessage("\uD83D\uDD0A" + text);
            case Delay -> {
                hud.showStatus(class_2561.method_43470(text));
                hud.pauseAnimation();
                // Delay sends unless the key is pressed before the timeout; Confirm below sends
                // only if it is pressed.
                if (!waitForHoldCancel()) sendChatMessage("\uD83D\uDD0A" + text);
                else hud.showStatus(class_2561.method_43471("msg.stta.canceled"));
                hud.resumeAnimation();
            }
            case Confirm -> {
                hud.showStatus(class_2561.method_43470(text));
                hud.pauseAnimation();
                if (waitForHoldCancel()) sendChatMessage("\uD83D\uDD0A" + text);
                else hud.showStatus(class_2561.method_43471("msg.stta.canceled"));
                hud.resumeAnimation();
            }
            // Draft opens chat with the text, without the prefix, on the main thread.
            case Draft -> class_310.method_1551().execute(() -> {
                OpenChatInvoker chatInvoker = (OpenChatInvoker) class_310.method_1551();
                chatInvoker.openChat(text);
            });
            default -> { }
        }
    }

    // Simulate chat message entry
    private void sendChatMessage(String msg) {
        // must send via main thread
        class_310.method_1551().execute(() -> {
            class_310 client = class_310.method_1551();
            if (client.field_1724 != null) {
                // split into smaller statements if message exceeds 256 characters
                final int MAX_LENGTH = 256;
                int msgLength = msg.length();
                // For example, a 600-character message goes out as parts 0-256, 256-512 and
                // 512-600.
                for (int i = 0; i < msgLength; i += MAX_LENGTH) {
                    int end = Math.min(msgLength, i + MAX_LENGTH);
                    String part = msg.substring(i, end);
                    client.field_1724.field_3944.method_45729(part);
                }
            }
        });
    }

    // For input delay or confirmation
    private boolean waitForHoldCancel() {
        long startTime = System.currentTimeMillis();
        keyPressedWhileHold = false;
        while (!keyPressedWhileHold) {
            // delay is in seconds, so 2.5 gives a limit of 2500 ms, checked every 100 ms.
            if (System.currentTimeMillis() - startTime > (STTAConfig.instance().delay) * 1000) {
                // Reset to true so that the next press after a timeout starts a capture instead of
                // answering.
                keyPressedWhileHold = true;
                return false;
            }

            try { Thread.sleep(100); }
            catch (InterruptedException ex) { return false; }
        }

        return true;
    }

    // Prevent spamming audio input
    private void waitForKeyRelease() {
        // Polls every 100 ms, and processing stays true until the key is up, so no new capture can
        // start meanwhile.
        while (listeningKey.method_1434()) {
            try { Thread.sleep(100); }
            catch (InterruptedException ex) { STTAClient.LOGGER.info("Interrupted while waiting for key release!"); }
        }
    }

    public void registerKeyInputs() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (client.field_1724 == null) return;
            if (listeningKey.method_1434() && !pressed) {
                pressed = true;
                // A press during a wait is consumed as the answer and starts nothing.
                if (!keyPressedWhileHold) {
                    keyPressedWhileHold = true;
                } else if (!modelManager.isWhisperReady() || processing) {
                    hud.showStatus(class_2561.method_43471("msg.stta.no_init"));
                } else captureSpeech();
            } else if (!listeningKey.method_1434() && pressed) {
                pressed = false;
                // Stops only a recording in progress, so a release while idle does nothing.
                if (recorder.isListening()) recorder.stopRecording();
            }
        });
    }

    public void register() {
        listeningKey = KeyBindingHelper.registerKeyBinding(
                new class_304(KEY_HOLD, class_3675.class_307.field_1668, GLFW.GLFW_KEY_V, KEY_CATEGORY_LISTENING)
        );
        registerKeyInputs();
    }
}
