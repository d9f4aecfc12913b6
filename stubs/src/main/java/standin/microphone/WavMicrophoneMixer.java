// Part of the microphone stand-in: the mixer that holds its one capture line.
package standin.microphone;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;

class WavMicrophoneMixer implements Mixer {
    static final Mixer.Info INFO = new Mixer.Info("WAV microphone", "stand-in", "A WAV file played as a microphone", "1") { };
    private final String wavFile;

    WavMicrophoneMixer(String wavFile) {
        this.wavFile = wavFile;
    }

    @Override public Mixer.Info getMixerInfo() { return INFO; }
    @Override public Line.Info[] getSourceLineInfo() { return new Line.Info[0]; }
    @Override public Line.Info[] getTargetLineInfo() { return new Line.Info[] {WavMicrophoneLine.INFO}; }
    @Override public Line.Info[] getSourceLineInfo(Line.Info info) { return new Line.Info[0]; }
    @Override public Line.Info[] getTargetLineInfo(Line.Info info) { return isLineSupported(info) ? getTargetLineInfo() : new Line.Info[0]; }
    @Override public boolean isLineSupported(Line.Info info) { return info.matches(WavMicrophoneLine.INFO); }
    @Override public int getMaxLines(Line.Info info) { return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0; }
    @Override public Line[] getSourceLines() { return new Line[0]; }
    /**
     * No lines are listed even while one is open, unlike a real mixer, which lists its open lines.
     */
    @Override public Line[] getTargetLines() { return new Line[0]; }
    @Override public void synchronize(Line[] lines, boolean maintainSync) { throw new IllegalArgumentException("No synchronization"); }
    @Override public void unsynchronize(Line[] lines) { throw new IllegalArgumentException("No synchronization"); }
    @Override public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
    @Override public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
    /**
     * open and close do nothing and isOpen is always true, where a real mixer is closed until
     * opened.
     */
    @Override public void open() { }
    @Override public void close() { }
    @Override public boolean isOpen() { return true; }
    @Override public Control[] getControls() { return new Control[0]; }
    @Override public boolean isControlSupported(Control.Type control) { return false; }
    @Override public Control getControl(Control.Type control) { throw new IllegalArgumentException("No controls"); }
    @Override public void addLineListener(LineListener listener) { }
    @Override public void removeLineListener(LineListener listener) { }

    @Override
    public Line getLine(Line.Info info) throws LineUnavailableException {
        if (!isLineSupported(info)) {
            throw new IllegalArgumentException("No line matching " + info);
        }
        return new WavMicrophoneLine(wavFile);
    }
}
