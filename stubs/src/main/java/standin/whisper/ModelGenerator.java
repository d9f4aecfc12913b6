// Stand-in for a whisper model: no trained model can be had here, so this writes a small one in whisper.cpp's
// ggml format with seeded random weights. whisper.cpp loads it and transcribes with it, but its text is noise
// computed from the audio, not the words spoken.
// Usage: java -cp stand-in-game.jar standin.whisper.ModelGenerator OUTPUT_FILE [SEED]
package standin.whisper;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

/**
 * Writes, little-endian, a header of twelve int32 values, an 80 by 201 table of small random
 * floats, 50256 words built from syllables with token 220 as a single space, and then the tensors
 * of a one-layer encoder and a one-layer decoder. Weights of two or more dimensions are written as
 * F16 and all other values as F32. Norm weights are 1 and every other value is random, drawn from
 * one Random, so the same seed gives the same file on each run.
 */
public final class ModelGenerator {
    private static final int MAGIC = 0x67676d6c;
    private static final int N_VOCAB = 51864;
    private static final int N_AUDIO_CTX = 1500;
    private static final int N_TEXT_CTX = 448;
    private static final int N_STATE = 8;
    private static final int N_HEAD = 2;
    private static final int N_LAYER = 1;
    private static final int N_MELS = 80;
    private static final int N_FFT = 201;
    private static final int FTYPE_F16 = 1;
    /** The English vocabulary's words come before its end-of-text token. */
    private static final int N_WORDS = 50256;
    private static final int SPACE_TOKEN = 220;
    private static final String[] SYLLABLES = {"ka", "lo", "mi", "su", "te", "ra", "no", "vi", "de", "po", "ze", "hu"};
    private final Random random;
    private final DataOutputStream out;

    private ModelGenerator(OutputStream out, long seed) {
        this.out = new DataOutputStream(out);
        this.random = new Random(seed);
    }

    public static void main(String[] args) throws IOException {
        generate(Path.of(args[0]), args.length > 1 ? Long.parseLong(args[1]) : 1L);
        System.out.println("Wrote " + args[0]);
    }

    public static void generate(Path file, long seed) throws IOException {
        if (file.getParent() != null) {
            Files.createDirectories(file.getParent());
        }
        try (OutputStream stream = new BufferedOutputStream(Files.newOutputStream(file))) {
            new ModelGenerator(stream, seed).write();
        }
    }

    private void write() throws IOException {
        for (int value : new int[] {MAGIC, N_VOCAB, N_AUDIO_CTX, N_STATE, N_HEAD, N_LAYER,
                N_TEXT_CTX, N_STATE, N_HEAD, N_LAYER, N_MELS, FTYPE_F16}) {
            int32(value);
        }
        int32(N_MELS);
        int32(N_FFT);
        for (int i = 0; i < N_MELS * N_FFT; i++) {
            float32(random.nextFloat() * 0.01f);
        }
        int32(N_WORDS);
        for (int id = 0; id < N_WORDS; id++) {
            byte[] word = (id == SPACE_TOKEN ? " " : word(id)).getBytes(StandardCharsets.UTF_8);
            int32(word.length);
            out.write(word);
        }
        tensor("encoder.positional_embedding", N_STATE, N_AUDIO_CTX);
        tensor("encoder.conv1.weight", 3, N_MELS, N_STATE);
        tensor("encoder.conv1.bias", 1, N_STATE);
        tensor("encoder.conv2.weight", 3, N_STATE, N_STATE);
        tensor("encoder.conv2.bias", 1, N_STATE);
        tensor("encoder.ln_post.weight", N_STATE);
        tensor("encoder.ln_post.bias", N_STATE);
        block("encoder.blocks.0.", false);
        tensor("decoder.positional_embedding", N_STATE, N_TEXT_CTX);
        tensor("decoder.token_embedding.weight", N_STATE, N_VOCAB);
        tensor("decoder.ln.weight", N_STATE);
        tensor("decoder.ln.bias", N_STATE);
        block("decoder.blocks.0.", true);
    }

    private static String word(int id) {
        StringBuilder word = new StringBuilder(id % 3 == 0 ? "" : " ");
        for (int rest = id + 1; rest > 0; rest /= SYLLABLES.length) {
            word.append(SYLLABLES[rest % SYLLABLES.length]);
        }
        return word.toString();
    }

    private void block(String prefix, boolean crossAttention) throws IOException {
        attention(prefix + "attn");
        if (crossAttention) {
            attention(prefix + "cross_attn");
        }
        tensor(prefix + "mlp_ln.weight", N_STATE);
        tensor(prefix + "mlp_ln.bias", N_STATE);
        tensor(prefix + "mlp.0.weight", N_STATE, 4 * N_STATE);
        tensor(prefix + "mlp.0.bias", 4 * N_STATE);
        tensor(prefix + "mlp.2.weight", 4 * N_STATE, N_STATE);
        tensor(prefix + "mlp.2.bias", N_STATE);
    }

    private void attention(String prefix) throws IOException {
        tensor(prefix + "_ln.weight", N_STATE);
        tensor(prefix + "_ln.bias", N_STATE);
        tensor(prefix + ".query.weight", N_STATE, N_STATE);
        tensor(prefix + ".query.bias", N_STATE);
        tensor(prefix + ".key.weight", N_STATE, N_STATE);
        tensor(prefix + ".value.weight", N_STATE, N_STATE);
        tensor(prefix + ".value.bias", N_STATE);
        tensor(prefix + ".out.weight", N_STATE, N_STATE);
        tensor(prefix + ".out.bias", N_STATE);
    }

    /** One tensor, its sizes innermost first; weights of two or more dimensions are F16, the rest F32. */
    private void tensor(String name, int... sizes) throws IOException {
        boolean f16 = name.endsWith(".weight") && sizes.length >= 2;
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        int32(sizes.length);
        int32(nameBytes.length);
        int32(f16 ? 1 : 0);
        long count = 1;
        for (int size : sizes) {
            int32(size);
            count *= size;
        }
        out.write(nameBytes);
        boolean norm = name.contains("ln");
        for (long i = 0; i < count; i++) {
            float value = norm && name.endsWith(".weight") ? 1f : (float) random.nextGaussian() * (norm ? 0.1f : 0.5f);
            if (f16) {
                out.writeShort(Short.reverseBytes(Float.floatToFloat16(value)));
            } else {
                float32(value);
            }
        }
    }

    private void int32(int value) throws IOException {
        out.writeInt(Integer.reverseBytes(value));
    }

    private void float32(float value) throws IOException {
        int32(Float.floatToIntBits(value));
    }
}
