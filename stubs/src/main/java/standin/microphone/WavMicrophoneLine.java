// Part of the microphone stand-in: the capture line. From start() on it hands out the WAV file's samples at
// real-time pace, in the format asked for (16 kHz, 16-bit, mono, signed, big-endian), then silence.
package standin.microphone;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

class WavMicrophoneLine implements TargetDataLine {
    static final AudioFormat FORMAT = new AudioFormat(16000, 16, 1, true, true);
    static final DataLine.Info INFO = new DataLine.Info(TargetDataLine.class, FORMAT);
    private final String wavFile;
    private byte[] samples;
    private volatile boolean open;
    private volatile boolean running;
    private long startNanos;
    private long delivered;

    WavMicrophoneLine(String wavFile) {
        this.wavFile = wavFile;
    }

    @Override
    public void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
        // The buffer size is ignored; getBufferSize always reports one second of audio.
        open(format);
    }

    @Override
    public void open(AudioFormat format) throws LineUnavailableException {
        if (!format.matches(FORMAT)) {
            throw new LineUnavailableException("The WAV microphone gives only " + FORMAT);
        }
        try (AudioInputStream wav = AudioSystem.getAudioInputStream(FORMAT, AudioSystem.getAudioInputStream(new File(wavFile)))) {
            samples = wav.readAllBytes();
        } catch (IOException | UnsupportedAudioFileException | IllegalArgumentException e) {
            throw (LineUnavailableException) new LineUnavailableException("Cannot play " + wavFile + ": " + e.getMessage()).initCause(e);
        }
        delivered = 0;
        open = true;
    }

    @Override
    public void open() throws LineUnavailableException {
        open(FORMAT);
    }

    @Override
    public void start() {
        // Each start replays the file from its beginning and resets the frame position, where a
        // real line's position carries on across stop and start.
        startNanos = System.nanoTime();
        delivered = 0;
        running = true;
    }

    /** Blocks until the asked bytes have been "spoken", then hands them out: the file's, then silence. */
    @Override
    public int read(byte[] buffer, int offset, int length) {
        int frameSize = FORMAT.getFrameSize();
        // A length that is not whole frames is cut down to whole frames, where a real line throws
        // IllegalArgumentException.
        length -= length % frameSize;
        long due = delivered + length;
        long waitNanos = (long) (due / frameSize / (double) FORMAT.getFrameRate() * 1e9) - (System.nanoTime() - startNanos);
        if (waitNanos > 0) {
            try {
                Thread.sleep(waitNanos / 1_000_000, (int) (waitNanos % 1_000_000));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return 0;
            }
        }
        int fromFile = (int) Math.max(0, Math.min(length, samples.length - delivered));
        if (fromFile > 0) {
            System.arraycopy(samples, (int) delivered, buffer, offset, fromFile);
        }
        Arrays.fill(buffer, offset + fromFile, offset + length, (byte) 0);
        delivered = due;
        return length;
    }

    @Override public void stop() { running = false; }
    @Override public void close() { running = false; open = false; }
    @Override public boolean isOpen() { return open; }
    @Override public boolean isRunning() { return running; }
    @Override public boolean isActive() { return running; }
    @Override public void drain() { }
    @Override public void flush() { }
    @Override public AudioFormat getFormat() { return FORMAT; }
    @Override public int getBufferSize() { return (int) FORMAT.getFrameRate() * FORMAT.getFrameSize(); }
    /**
     * Always 0, where a real line reports the captured bytes that can be read without blocking.
     */
    @Override public int available() { return 0; }
    @Override public int getFramePosition() { return (int) getLongFramePosition(); }
    @Override public long getLongFramePosition() { return delivered / FORMAT.getFrameSize(); }
    @Override public long getMicrosecondPosition() { return (long) (getLongFramePosition() * 1e6 / FORMAT.getFrameRate()); }
    @Override public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
    @Override public DataLine.Info getLineInfo() { return INFO; }
    @Override public Control[] getControls() { return new Control[0]; }
    @Override public boolean isControlSupported(Control.Type control) { return false; }
    @Override public Control getControl(Control.Type control) { throw new IllegalArgumentException("No controls"); }
    @Override public void addLineListener(LineListener listener) { }
    @Override public void removeLineListener(LineListener listener) { }
}
