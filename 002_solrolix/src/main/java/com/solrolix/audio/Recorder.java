/*
 * Captures microphone audio as 16 kHz 16-bit mono PCM and returns it as floats in [-1, 1).
 * record() blocks its caller and keeps reading until another thread calls stopRecording(), which
 * clears the shared volatile flag; the collected bytes are then converted sample by sample.
 */
package com.solrolix.audio;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class Recorder {
    /**
     * Divisor that maps a signed 16-bit sample into [-1, 1): -32768 becomes -1.0 and 32767 ends
     * just under 1.0.
     */
    private static final float MAX_SHORT = 32768f;
    private static final int KIBIBYTE = 1024;
    private static final int SAMPLE_RATE = 16000;
    private static final float BYTES_PER_SAMPLE = 2f;

    /**
     * Volatile because record() runs its loop on one thread while stopRecording() clears it from
     * another.
     */
    private volatile boolean listening;

    public Recorder() {
    }

    public float[] record() throws LineUnavailableException {

        listening = true;

        ByteArrayOutputStream recordingStream = new ByteArrayOutputStream();
        // 16 kHz, 16-bit, mono, signed, big-endian. Big-endian matches the default byte order
        // ByteBuffer uses in bytesToFloat.
        AudioFormat wavFormat = new AudioFormat(SAMPLE_RATE,16,1,true,true);
        DataLine.Info info = new DataLine.Info(TargetDataLine.class, wavFormat);

        try {
            if(!AudioSystem.isLineSupported(info)) {
                throw new LineUnavailableException("No matching target data line found! Please ensure your system has a microphone.");
            } else {
                TargetDataLine microphone = (TargetDataLine)AudioSystem.getLine(info);
                microphone.open(wavFormat);
                microphone.start();
                // Each read waits for up to 1024 bytes, which is 512 samples or 32 ms at 16 kHz,
                // so stopping can lag by about one buffer.
                byte[] buf = new byte[KIBIBYTE];

                while(listening) {
                    int bytesRead = microphone.read(buf, 0, buf.length);
                    if (bytesRead > 0) {
                        recordingStream.write(buf, 0, bytesRead);
                    }
                }

                microphone.stop();
                microphone.close();

                byte[] audioBytes = recordingStream.toByteArray();

                return bytesToFloat(audioBytes);
            }
        } catch (LineUnavailableException e) {
            listening = false; // Ensure the listening flag is reset if an exception occurs.
            throw e;
        }
    }

    public void stopRecording() {
        listening = false; // Set the flag to false to stop the recording loop
    }

    public boolean isListening() {
        return listening;
    }

    private float[] bytesToFloat(byte[] audioBytes) {
        // Only a whole number of sample pairs is accepted; any byte count not divisible by 4
        // throws.
        if(audioBytes.length % 4 != 0){
            throw new RuntimeException("Illegal length");
        }

        ShortBuffer sbuf = ByteBuffer.wrap(audioBytes).asShortBuffer();
        // One float per 16-bit sample, each short divided by 32768; for example, bytes 0x40 0x00
        // give 16384, which becomes 0.5.
        float[] audioFloats = new float[audioBytes.length/2];

        // Converting to float
        for(int i=0;i<(int) (audioBytes.length/(BYTES_PER_SAMPLE));i++)
            audioFloats[i] = sbuf.get()/MAX_SHORT;

        return audioFloats;
    }
}
