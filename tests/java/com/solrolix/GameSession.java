/*
 * Starts the game as a child JVM on the test class path and sends it commands on its standard
 * input. A daemon thread gathers every line of its combined output into a shared list. await scans
 * that list from a cursor, so each match is used up and later awaits must match later lines, while
 * shows only looks ahead without moving the cursor. Static helpers prepare a game folder holding
 * the generated model and a config, and write a WAV file for the microphone option.
 */
package com.solrolix;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import standin.whisper.ModelGenerator;

/** The stand-in game started in a game folder on the test class path (the mod's classes and resources). */
public final class GameSession implements AutoCloseable {
    /**
     * The file name that gameDir writes the generated model to; tests use it in config and log
     * lines.
     */
    public static final String MODEL = "ggml-noise.bin";
    private static final long TIMEOUT_MILLIS = 30_000;
    private final Process process;
    private final PrintWriter commands;
    private final List<String> output = new ArrayList<>();
    /**
     * The index just past the line that await last returned; it is read and written only while
     * holding output's lock.
     */
    private int cursor;

    private GameSession(Process process) {
        this.process = process;
        // Auto-flush is on, so each println reaches the game at once instead of waiting in a
        // buffer.
        this.commands = new PrintWriter(process.outputWriter(StandardCharsets.UTF_8), true);
        // Adds each line under the list's lock and wakes any await that is waiting for new lines.
        Thread reader = new Thread(() -> {
            try (BufferedReader in = process.inputReader(StandardCharsets.UTF_8)) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    synchronized (output) {
                        output.add(line);
                        output.notifyAll();
                    }
                }
            } catch (IOException ignored) {
                // The game has stopped.
            }
        });
        // A daemon thread, so a reader left blocked on the game's output does not keep the test
        // JVM running.
        reader.setDaemon(true);
        reader.start();
    }

    /** Starts the game in the folder, with the given -D options. */
    public static GameSession start(Path gameDir, String... systemProperties) throws IOException {
        // Runs the same Java as the tests, with native access allowed for the whisper library.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "--enable-native-access=ALL-UNNAMED"));
        for (String property : systemProperties) {
            command.add("-D" + property);
        }
        command.addAll(List.of("-cp", System.getProperty("java.class.path"), "net.minecraft.client.main.Main"));
        // Stderr is merged into stdout, so error lines can be awaited and appear in failure
        // messages. The working directory makes the game read config and models from gameDir.
        return new GameSession(new ProcessBuilder(command).directory(gameDir.toFile()).redirectErrorStream(true).start());
    }

    /** A game folder whose config names the generated model, in the given input mode and delay. */
    public static Path gameDir(Path dir, String inputMode, float delay) throws IOException {
        ModelGenerator.generate(dir.resolve(".stta-models").resolve(MODEL), 1);
        Files.createDirectories(dir.resolve("config"));
        // A float delay of 1 is written as 1.0 by the string concatenation.
        Files.writeString(dir.resolve("config/stta.json5"), "{\"inputMode\": \"" + inputMode + "\", \"delay\": " + delay
                + ", \"model\": \"" + MODEL + "\"}");
        return dir;
    }

    /** Writes a 16 kHz, 16-bit, mono WAV file of a rising tone. */
    public static Path writeWav(Path file, double seconds) throws IOException {
        // For example, 3 seconds gives 48,000 samples and 96,000 bytes of PCM.
        int samples = (int) (seconds * 16000);
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            // A 300 Hz sine whose phase is scaled by 1 + i/32000, so its pitch rises over time.
            // The amplitude of 8000 stays well inside the 16-bit range.
            short value = (short) (8000 * Math.sin(2 * Math.PI * 300 * i / 16000.0 * (1 + i / 32000.0)));
            // The low byte comes first, to match the little-endian format (bigEndian false)
            // declared below.
            pcm[2 * i] = (byte) value;
            pcm[2 * i + 1] = (byte) (value >> 8);
        }
        AudioFormat format = new AudioFormat(16000, 16, 1, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, samples), AudioFileFormat.Type.WAVE, file.toFile());
        return file;
    }

    public void send(String command) {
        commands.println(command);
    }

    /** Holds the key for the given seconds, then leaves it up for two game ticks. */
    public void hold(String key, double seconds) throws InterruptedException {
        send("press " + key);
        Thread.sleep((long) (seconds * 1000));
        send("release " + key);
        Thread.sleep(100);
    }

    /** The next output line, after those already awaited, that contains the text. */
    public String await(String text) throws InterruptedException {
        // The 30-second deadline covers the whole call; each wake-up waits only for the time that
        // is left.
        long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
        synchronized (output) {
            while (true) {
                // The scan starts at the cursor, so a line already matched or passed over is never
                // matched again.
                for (int i = cursor; i < output.size(); i++) {
                    if (output.get(i).contains(text)) {
                        cursor = i + 1;
                        return output.get(i);
                    }
                }
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    // fail throws, which ends the loop; the message lists all output gathered so
                    // far.
                    fail("No line with \"" + text + "\" in:\n" + String.join("\n", output));
                }
                // Woken by the reader's notifyAll or by the timeout; either way the list is
                // scanned again from the cursor.
                output.wait(left);
            }
        }
    }

    /** Whether any line not yet awaited past contains the text. */
    public boolean shows(String text) {
        synchronized (output) {
            return output.subList(cursor, output.size()).stream().anyMatch(line -> line.contains(text));
        }
    }

    @Override
    public void close() throws InterruptedException {
        // The game gets 10 seconds to quit on its own before it is killed.
        send("quit");
        if (!process.waitFor(10, TimeUnit.SECONDS)) {
            process.destroyForcibly().waitFor();
        }
    }
}
