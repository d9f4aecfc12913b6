package com.solrolix.model;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Called on the directory-watch thread, once per batch of changes.
 */
@Environment(EnvType.CLIENT)
public interface ModelListUpdateCallback {
    /**
     * Called when the model list is changed, possibly due to models being
     * downloaded.
     */
    void onModelListChange();
}
