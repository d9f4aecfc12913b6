package com.solrolix.model;

import io.github.givimad.whisperjni.WhisperContext;
import io.github.givimad.whisperjni.WhisperFullParams;
import io.github.givimad.whisperjni.WhisperJNI;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class WhisperModel {
    /**
     * Audio is assumed to be at 16000 samples per second.
     */
    private static final int SAMPLE_RATE = 16000;
    private static final String BLANK = " [BLANK_AUDIO]";
    private final WhisperJNI whisper;
    private final WhisperContext context;

    /**
     * Constructor
     * Used internally in {@link com.solrolix.model.ModelManager}
     * Do NOT use externally
     * @param whisper    Whisper instance
     * @param context    Whisper context
     */
    protected WhisperModel(WhisperJNI whisper, WhisperContext context) {
        this.whisper = whisper;
        this.context = context;
    }

    public String processSpeech(float[] audioSamples, WhisperFullParams params) {
        // Allocates half a second of extra samples after user speech.
        float[] paddedSamples = new float[audioSamples.length + (int)(SAMPLE_RATE * 0.5f)];
        // Adds buffer space after user speech
        System.arraycopy(audioSamples, 0, paddedSamples, 0, audioSamples.length);
        // Commences speech understanding
        int resultTranscription = whisper.full(context, params, paddedSamples, paddedSamples.length);
        // Code returned from the transcription
        if (resultTranscription != 0) { // 0: Successfully
            // Any return code other than 0 becomes a RuntimeException.
            throw new RuntimeException("Transcription failed with code " + resultTranscription);
        }
        // Gets the number of speech segments transcribed
        int numberOfSegments = whisper.fullNSegments(context);
        // String builder for building the text
        StringBuilder completeText = new StringBuilder();

        // Loops every segment. Repeats if the segments are more than 1
        for (int i = 0; i < numberOfSegments; i++) {
            // Gets the current segment
            String segmentText = whisper.fullGetSegmentText(context, i);
            // Appends text to the builder
            completeText.append(segmentText);
        }

        // Converts the text into a text string
        String textOutput = completeText.toString();
        // Every occurrence, including its leading space, is removed. Output holding only that
        // marker becomes empty, and the event handler then shows the blank status.
        if (textOutput.contains(BLANK)) {
            textOutput = textOutput.replace(BLANK, "");
        }

        // Returns the text
        return textOutput;
    }
}
