/*
 * Loads the Whisper native library, keeps a models directory inside the game directory, and loads
 * a chosen model file into a context that getModel wraps. download fetches a file on a background
 * thread into the temp directory, checks it with WhisperHash, and only then copies it into the
 * models directory, reporting through a DownloadCallback. A second thread watches the directory
 * and calls every registered ModelListUpdateCallback when its contents change. loadModel must
 * succeed before getModel can be called.
 */
package com.solrolix.model;

import com.solrolix.STTAClient;

import io.github.givimad.whisperjni.WhisperContext;
import io.github.givimad.whisperjni.WhisperJNI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

@Environment(EnvType.CLIENT)
public class ModelManager {
    private static ModelManager instance;

    // Other constants
    private static final int DOWNLOAD_BUFFER_SIZE = 4096;
    /**
     * Base address to which a model name is appended; the stta.model.url system property replaces
     * the default.
     */
    private static final String MODEL_URL = System.getProperty("stta.model.url", "https://ggml.ggerganov.com/");
    private static final Path MODEL_DIR = Path.of(".stta-models");
    private static final Path MODEL_DIR_PATH = Path.of(FabricLoader.getInstance().getGameDir().toString(), MODEL_DIR.toString());
    /**
     * Single thread, so downloads run one at a time in the order they were requested.
     */
    private final ExecutorService downloadThread = Executors.newSingleThreadExecutor();
    private final ExecutorService listenThread = Executors.newSingleThreadExecutor();
    /**
     * Copy-on-write, so listeners can be added or removed from any thread while the watch thread
     * iterates over a snapshot.
     */
    private final List<ModelListUpdateCallback> listeners = new CopyOnWriteArrayList<>();

    // Whisper variables
    private WhisperJNI whisper;
    private WhisperContext context;

    /**
     * Order matters: the directory must exist before the watcher registers it, otherwise
     * registration fails and the watcher ends.
     */
    public ModelManager() {
        loadWhisperLibrary();
        ensureDirExists();
        listenToDirChanges();
    }

    /**
     * The first call builds the instance, which creates the directory and starts the watcher; a
     * failure in ensureDirExists propagates here as a RuntimeException.
     */
    public static ModelManager getInstance() {
        if (instance == null) instance = new ModelManager();
        return instance;
    }

    /**
     * A failed load is only logged; whisper then stays null for the life of this instance, since
     * nothing calls this again.
     */
    private void loadWhisperLibrary() {
        try {
            WhisperJNI.loadLibrary();
            whisper = new WhisperJNI();
        } catch (IOException loadFailure) {
            STTAClient.LOGGER.error("Runtime error occurred while trying to load Whisper library: ", loadFailure);
        }
    }

    public void loadModel(String modelName) {
        // Without the library there is nothing to load, and whisper stays not ready.
        if (whisper == null) return;
        // The previous context is closed and cleared first, so a failed init below leaves no model
        // loaded rather than the old one.
        if (context != null) context.close();
        context = null;

        try {
            context = whisper.init(getModelPath(modelName));
            STTAClient.LOGGER.info("Whisper.cpp model {} is now initialized.", modelName);
        } catch (IOException noModel) {
            STTAClient.LOGGER.warn("No model is available under the name {}", modelName);
            context = null;
        }
    }

    /**
     * Each call wraps the current whisper and context in a new WhisperModel; throws
     * IllegalStateException when no model is loaded or the library failed to load.
     */
    public WhisperModel getModel() {
        if (isWhisperReady()) {
            return new WhisperModel(whisper, context);
        }

        throw new IllegalStateException("Whisper not ready!");
    }

    public boolean isWhisperReady() {
        return context != null && whisper != null;
    }

    /**
     * Returns every entry in the directory, not only model files; empty when the directory is
     * missing, and otherwise a fixed-size list from Arrays.asList that rejects add and remove.
     */
    public List<String> getModelList() {
        List<String> filenames = new ArrayList<>();
        File pathToModelDirFile = MODEL_DIR_PATH.toFile();

        if (pathToModelDirFile.exists() && pathToModelDirFile.isDirectory()) {
            String[] files = pathToModelDirFile.list();
            if (files != null) filenames = Arrays.asList(files);
        }

        return filenames;
    }

    /**
     * Creates only the last path component, so the game directory must already exist; both failure
     * paths throw RuntimeException out of the constructor.
     */
    private void ensureDirExists() {
        try {
            if (Files.notExists(MODEL_DIR_PATH)) {
                Files.createDirectory(MODEL_DIR_PATH);
                STTAClient.LOGGER.info("Directory created: {}", MODEL_DIR_PATH);
            } else if (Files.isDirectory(MODEL_DIR_PATH)) {
                STTAClient.LOGGER.info("Directory already exists: {}", MODEL_DIR_PATH);
            } else {
                STTAClient.LOGGER.error("Path {} exists but is not a directory", MODEL_DIR_PATH);
                // Not caught by the catch below, since RuntimeException is none of its three
                // types, so it propagates as is.
                throw new RuntimeException("Path exists but is not a directory: " + MODEL_DIR_PATH);
            }
        } catch (UnsupportedOperationException | IOException | SecurityException fileIOError) {
            STTAClient.LOGGER.error("Failed to create directory {}", MODEL_DIR, fileIOError);
            throw new RuntimeException(fileIOError);
        }
    }

    private Path getModelPath(String modelName) {
        return Path.of(MODEL_DIR_PATH.toString(), modelName);
    }

    /**
     * The existence check runs on the caller's thread and calls onAlreadyExists there; all other
     * callbacks run on the download thread.
     */
    public void download(String modelName, DownloadCallback callback) {
        if (Files.exists(Path.of(MODEL_DIR_PATH.toString(), modelName))) {
            STTAClient.LOGGER.error("Model {} already exists!", modelName);
            callback.onAlreadyExists(modelName);
            return;
        }

        downloadThread.submit(() -> {
            try {
                STTAClient.LOGGER.info("Downloading {}...", modelName);
                URL url = URI.create(MODEL_URL + modelName).toURL();
                InputStream urlStream = url.openStream();
                // Staged outside the models directory, so the watcher and getModelList do not see
                // a partial or unchecked file.
                File tmpOutputFile = Path.of(System.getProperty("java.io.tmpdir"), modelName).toFile();

                // A failed read or write closes both streams and deletes the partial file.
                try (urlStream; FileOutputStream fileOutputStream = new FileOutputStream(tmpOutputFile)) {
                    // The length comes from a second connection to the same URL; it is -1 when the
                    // server gives none.
                    long totalBytes = url.openConnection().getContentLengthLong();
                    long bytesTransferred = 0;
                    byte[] buffer = new byte[DOWNLOAD_BUFFER_SIZE];
                    int bytesRead;

                    while ((bytesRead = urlStream.read(buffer, 0, DOWNLOAD_BUFFER_SIZE)) != -1) {
                        fileOutputStream.write(buffer, 0, bytesRead);
                        bytesTransferred += bytesRead;
                        // The product is computed as a long, so large files do not overflow. For
                        // example, 50,000,000 of 100,000,000 bytes gives 50. With no length from the
                        // server it stays 0.
                        int progress = totalBytes > 0 ? (int) ((bytesTransferred * 100) / totalBytes) : 0;

                        callback.onProgress(modelName, progress);
                    }
                } catch (IOException transferError) {
                    tmpOutputFile.delete();
                    throw transferError;
                }

                // A rejected file reaches onFailure as a SignatureException rather than through
                // the catch below.
                if (!WhisperHash.checkWhisperHash(tmpOutputFile)) {
                    STTAClient.LOGGER.error("File {} does not pass the check, deleting it... ", tmpOutputFile);
                    tmpOutputFile.delete();
                    callback.onFailure(modelName, new SignatureException("The file doesn't match any signature!"));
                } else {
                    // Without a replace option this throws if the target already exists, and the
                    // catch below reports that through onFailure.
                    Files.copy(tmpOutputFile.toPath(), Path.of(MODEL_DIR_PATH.toString(), modelName));
                    tmpOutputFile.delete();
                    STTAClient.LOGGER.info("Finished downloading {}!", modelName);
                    callback.onCompletion(modelName);
                }
            } catch (NullPointerException | IOException | IllegalArgumentException | IndexOutOfBoundsException downloadError) {
                STTAClient.LOGGER.error("Failed to download {}: ", modelName, downloadError);
                callback.onFailure(modelName, downloadError);
            }
        });
    }

    public void addModelListUpdateListener(ModelListUpdateCallback callback) {
        listeners.add(callback);
    }

    public void removeModelListUpdateListener(ModelListUpdateCallback callback) {
        listeners.remove(callback);
    }

    /**
     * Each batch of events yields one onModelListChange call per listener, with no detail of which
     * file changed; a single copy into the directory can produce several batches through create
     * and modify events.
     */
    private void listenToDirChanges() {
        listenThread.submit(() -> {
            try (WatchService watchService = FileSystems.getDefault().newWatchService()) {
                MODEL_DIR_PATH.register(watchService,
                        StandardWatchEventKinds.ENTRY_CREATE,
                        StandardWatchEventKinds.ENTRY_DELETE,
                        StandardWatchEventKinds.ENTRY_MODIFY
                );

                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        WatchKey key = watchService.take();
                        List<WatchEvent<?>> events = key.pollEvents();

                        if (!events.isEmpty()) {
                            for (ModelListUpdateCallback listener : listeners) {
                                listener.onModelListChange();
                            }
                        }

                        // Without reset the key is not signalled again, so take would block
                        // forever.
                        key.reset();
                    } catch (InterruptedException e) {
                        STTAClient.LOGGER.info("Directory listener thread interrupted, quitting!");
                        // Restores the interrupt flag so the while condition ends the loop and the
                        // watch service is closed.
                        Thread.currentThread().interrupt();
                    }
                }
            } catch (ClosedWatchServiceException | IOException watchError) {
                STTAClient.LOGGER.error("Failed to watch {} for chnages!", MODEL_DIR, watchError);
                throw new RuntimeException(watchError);
            }
        });
    }
}
