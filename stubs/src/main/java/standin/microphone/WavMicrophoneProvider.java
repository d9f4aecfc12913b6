// Stand-in for a microphone: a javax.sound.sampled mixer provider (registered as a service) whose one mixer
// offers a capture line that plays the WAV file named by the system property stta.microphone.wav. With no
// file named it offers no mixer, so the machine has no microphone.
package standin.microphone;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class WavMicrophoneProvider extends MixerProvider {
    public static final String PROPERTY = "stta.microphone.wav";

    @Override
    public Mixer.Info[] getMixerInfo() {
        return System.getProperty(PROPERTY) == null ? new Mixer.Info[0] : new Mixer.Info[] {WavMicrophoneMixer.INFO};
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        if (info != WavMicrophoneMixer.INFO || System.getProperty(PROPERTY) == null) {
            throw new IllegalArgumentException("No mixer " + info);
        }
        return new WavMicrophoneMixer(System.getProperty(PROPERTY));
    }
}
