package com.solrolix.model;

import com.solrolix.STTAClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class WhisperHash {
    /**
     * 8192 fits in a short, whose maximum is 32767.
     */
    public static final short BUFFER_SIZE = 8192; // Read 8 kilobytes each time

    /* FIXME: format these signatures */
    /* SHA 1 Hashes of Whisper Models for checking */
    /**
     * Whisper model signatures
     */
    public static final String[] signatures = {
            "bd577a113a864445d4c299885e0cb97d4ba92b5f",
            "c78c86eb1a8faa21b369bcd33207cc90d64ae9df",
            "465707469ff3a37a2b9b8d8f89f2f99de7299dac",
            "137c40403d78fd54d454da0f9bd998f78703390c",
            "55356645c2b361a969dfd0ef2c5a50d530afd8d5",
            "db8a495a91d927739e50b3fc1cc4c6b8f6c2d022"
    };

    /**
     * Function to check SHA1 hash of the models
     *
     * @param pathToModel File path to model
     * @return bool. True if the hash matches, false otherwise
     */
    public static boolean checkWhisperHash(File pathToModel) {
        try {
            // Reads the file in question
            BufferedInputStream fileInput = new BufferedInputStream(new FileInputStream(pathToModel));
            // Read data as bytes
            MessageDigest sha1Digest = MessageDigest.getInstance("SHA-1");
            /* Buffer array with 8 kilobytes of data each time */
            byte[] buf = new byte[BUFFER_SIZE];

            // Read bytes until there's no more data left to be read
            for (int len = fileInput.read(buf); len != -1; len = fileInput.read(buf)) {
                sha1Digest.update(buf, 0, len);
            }

            /* Extracts the hash */
            byte[] sha1DigestBytes = sha1Digest.digest();

            /* Adds the hash to a string builder to be combined */
            StringBuilder sb = new StringBuilder();
            for (byte sha1DigestByte : sha1DigestBytes) {
                // Adding 0x100 forces three hex digits, and substring drops the first, leaving two
                // with a leading zero. e.g. 0x0A gives 266, then "10a", then "0a". A byte of -1
                // gives 511, then "1ff", then "ff".
                sb.append(Integer.toString((sha1DigestByte & 0xFF) + 0x100, 16).substring(1));
            }

            STTAClient.LOGGER.info("SHA1 checksum of model file to be loaded: " + sb);
            fileInput.close();

            // Case-sensitive match against the lowercase digest string.
            if (Arrays.asList(signatures).contains(sb.toString())) {
                // If the hash matches, return true
                STTAClient.LOGGER.info("SHA1 checksum matches, proceeding to loading...");
                return true;
            } else {
                // If hash doesn't match, return false
                STTAClient.LOGGER.error("SHA1 checksum do not match! Not loading...");
                return false;
            }
        } catch (NullPointerException | NoSuchAlgorithmException | IOException hashError) {
            STTAClient.LOGGER.error("Error occured while trying to check for hash, see following stacktrace:", hashError);
            // Read and digest errors reach the caller as an unchecked exception, not as false.
            throw new RuntimeException(hashError);
        }
    }
}
