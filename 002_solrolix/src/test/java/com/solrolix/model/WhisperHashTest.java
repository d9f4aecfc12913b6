/*
 * Writes the text "not a model" into a temporary ggml-tiny.bin, then checks that
 * WhisperHash.checkWhisperHash returns false for that file.
 */
package com.solrolix.model;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WhisperHashTest {
    @Test
    void refusesAFileThatMatchesNoSignature(@TempDir Path dir) throws Exception {
        assertFalse(WhisperHash.checkWhisperHash(Files.writeString(dir.resolve("ggml-tiny.bin"), "not a model").toFile()));
    }
}
