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

/**
 * Model manager
 * Used for manually managing whisper models, including
 * checks whether models exists, download available models
 * and checks for models in the game dir.
 */
@Environment(EnvType.CLIENT)
@SuppressWarnings("ResultOfMethodCallIgnored")
public class ModelManager {
    /**
     * Created on the first getInstance call and then reused.
     */
    private static ModelManager instance = null;
    private static final int DOWNLOAD_BUFFER_SIZE = 4096;
    private static final String MODEL_URL = System.getProperty("stta.model.url", "https://huggingface.co/ggerganov/whisper.cpp/resolve/main/");
    private static final Path MODEL_DIR = Path.of(".stta-models");
    private static final Path MODEL_DIR_PATH = Path.of(FabricLoader.getInstance().getGameDir().toString(), MODEL_DIR.toString());
    /**
     * Downloads queue and run one at a time.
     */
    private final ExecutorService downloadThread = Executors.newSingleThreadExecutor();
    /**
     * This thread is occupied for its lifetime by the directory-watch loop.
     */
    private final ExecutorService listenThread = Executors.newSingleThreadExecutor();
    /**
     * Listeners may be added or removed from other threads while the watch thread iterates.
     * Iteration sees a snapshot.
     */
    private final List<ModelListUpdateCallback> listeners = new CopyOnWriteArrayList<>();
    private WhisperJNI whisper;
    private WhisperContext context;

    /**
     * Constructor
     * Used internally. Do not use externally
     */
    public ModelManager() {
        // If the library fails to load, whisper stays null and isWhisperReady is never true. The
        // directory must exist before it can be registered for watching.
        loadWhisperLibrary();
        ensureDirExists();
        listenToDirChanges();
    }

    /**
     * Static method for accessing this class
     * Used to make sure that no multiple instances of this class are in play
     *
     * @return {@link ModelManager} Model manager used for managing models
     */
    public static ModelManager getInstance() {
        if (instance == null) {
            instance = new ModelManager();
        }
        return instance;
    }

    /**
     * Loads whisper.cpp library
     */
    private void loadWhisperLibrary() {
        try {
            WhisperJNI.loadLibrary();
            this.whisper = new WhisperJNI();
        } catch (IOException loadFailure) {
            STTAClient.LOGGER.error("Runtime error occurred while trying to load Whisper library: ", loadFailure);
        }
    }

    /**
     * Loads model
     *
     * @param modelName Model name
     */
    public void loadModel(String modelName) {
        // Without the library there is nothing to load, and whisper stays not ready.
        if (whisper == null) {
            return;
        }
        if (context != null) {
            context.close();
        }
        // Cleared before init so a failed load leaves no reference to the closed context.
        context = null;
        try {
            context = whisper.init(getModelPath(modelName));
            STTAClient.LOGGER.info("Whisper.cpp model {} is now initialized.", modelName);
        } catch (IOException noModel) {
            STTAClient.LOGGER.warn("No model is available under the name {}", modelName);
            context = null;
        }
    }

    public WhisperModel getModel() {
        if (isWhisperReady()) {
            // Each call wraps the same context in a new object. Callers check isWhisperReady first
            // to avoid the exception.
            return new WhisperModel(whisper, context);
        }
        throw new IllegalStateException("Whisper not ready!");
    }

    /**
     * Checks if Whisper is ready to comply
     *
     * @return bool. True if Whisper is ready, false otherwise
     */
    public boolean isWhisperReady() {
        return context != null && whisper != null;
    }

    /**
     * Gets a list of all models in the game dir
     *
     * @return List<{@link String}> List of model names
     */
    public List<String> getModelList() {
        // Gives an empty list if the directory is missing. Every file name is listed, not only
        // valid models. The non-empty result is fixed-size, and adding to it throws.
        List<String> filenames = new ArrayList<>();
        File pathToModelDirFile = MODEL_DIR_PATH.toFile();
        if (pathToModelDirFile.exists() && pathToModelDirFile.isDirectory()) {
            String[] files = pathToModelDirFile.list();

            if (files != null) { // list() returns null on I/O error
                filenames = Arrays.asList(files);
            }

        }
        return filenames;
    }

    /**
     * Function to make sure ".stta-models" exists in the game dir, creates this directory if it doesn't exist
     *
     * @throws RuntimeException Throws an exception when the path exists but is not a directory,
     *                          or when the directory can't be created
     */
    private void ensureDirExists() {
        try {
            if (Files.notExists(MODEL_DIR_PATH)) {
                // Creates only the last path element, so the game dir itself must already exist.
                Files.createDirectory(MODEL_DIR_PATH);
                STTAClient.LOGGER.info("Directory created: {}", MODEL_DIR_PATH);
            } else if (!Files.isDirectory(MODEL_DIR_PATH)) {
                STTAClient.LOGGER.error("Path {} exists but is not a directory", MODEL_DIR_PATH);
                throw new RuntimeException("Path exists but is not a directory: " + MODEL_DIR_PATH);
            } else {
                STTAClient.LOGGER.info("Directory already exists: {}", MODEL_DIR_PATH);
            }
        } catch (UnsupportedOperationException | IOException | SecurityException fileIOError) {
            STTAClient.LOGGER.error("Failed to create directory {}", MODEL_DIR, fileIOError);
            throw new RuntimeException(fileIOError);
        }
    }

    /**
     * Gets the absolute path of the model in question
     *
     * @param modelName Model name
     */
    private Path getModelPath(String modelName) {
        return Path.of(MODEL_DIR_PATH.toString(), modelName);
    }

    /**
     * Downloads a file from a given filename
     * and checks its hash against the known signatures
     *
     * @param modelName Model name
     */
    public void download(String modelName, DownloadCallback callback) {
        // Checked on the caller's thread before queueing. onAlreadyExists is called there and no
        // download starts.
        if (Files.exists(Path.of(MODEL_DIR_PATH.toString(), modelName))) {
            STTAClient.LOGGER.error("Model {} already exists!", modelName);
            callback.onAlreadyExists(modelName);
            return;
        }

        downloadThread.submit(() -> {
            try {
                STTAClient.LOGGER.info("Downloading {}...", modelName);
                URL url = URI.create(MODEL_URL + modelName).toURL();
                /* Begins to download the file from a given url */
                InputStream urlStream = url.openStream();
                /* Creates a temp file on the system's temporary directory */
                File tmpOutputFile = Path.of(System.getProperty("java.io.tmpdir"), modelName).toFile();

                // A failed read or write closes both streams and deletes the partial file.
                try (urlStream; FileOutputStream fileOutputStream = new FileOutputStream(tmpOutputFile)) {
                    // Allows total progress to be calculated
                    long totalBytes = url.openConnection().getContentLengthLong();

                    long bytesTransferred = 0;
                    int bytesRead;
                    byte[] buffer = new byte[DOWNLOAD_BUFFER_SIZE];

                    while ((bytesRead = urlStream.read(buffer, 0, DOWNLOAD_BUFFER_SIZE)) != -1) {
                        fileOutputStream.write(buffer, 0, bytesRead);
                        bytesTransferred += bytesRead;

                        // Calculate total progress, 0 while the server gives no length
                        int progress = totalBytes > 0 ? (int) (bytesTransferred * 100 / totalBytes) : 0;
                        callback.onProgress(modelName, progress);
                    }
                } catch (IOException transferError) {
                    tmpOutputFile.delete();
                    throw transferError;
                }

                if (!WhisperHash.checkWhisperHash(tmpOutputFile)) {
                    STTAClient.LOGGER.error("File {} does not pass the check, deleting it... ", tmpOutputFile);
                    tmpOutputFile.delete();
                    callback.onFailure(modelName, new SignatureException("The file doesn't match any signature!"));
                } else {
                    /* Finally, copy the temp file to its actual place */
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

    /**
     * Adds a listener notified when the model list changes
     *
     * @param callback The callback to run when the model list changes
     */
    public void addModelListUpdateListener(ModelListUpdateCallback callback) {
        listeners.add(callback);
    }

    /**
     * Removes a listener notified when the model list changes
     *
     * @param callback The callback to remove
     */
    public void removeModelListUpdateListener(ModelListUpdateCallback callback) {
        listeners.remove(callback);
    }

    /**
     * Listens to changes in dir ".stta-models" in the game dir
     */
    private void listenToDirChanges() {
        listenThread.submit(() -> {
            try (WatchService watchService = FileSystems.getDefault().newWatchService()) {
                MODEL_DIR_PATH.register(watchService,
                        StandardWatchEventKinds.ENTRY_CREATE,
                        StandardWatchEventKinds.ENTRY_DELETE,
                        StandardWatchEventKinds.ENTRY_MODIFY);

                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        // Blocks until an event arrives in the watched directory.
                        WatchKey key = watchService.take();

                        List<WatchEvent<?>> events = key.pollEvents();

                        // If directory changed, tell the callback the dir has changed
                        if (!events.isEmpty()) {
                            for (ModelListUpdateCallback listener : listeners) {
                                listener.onModelListChange();
                            }
                        }

                        // Without reset the key is not requeued and no further events arrive.
                        key.reset();
                    } catch (InterruptedException e) {
                        STTAClient.LOGGER.info("Directory listener thread interrupted, quitting!");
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
