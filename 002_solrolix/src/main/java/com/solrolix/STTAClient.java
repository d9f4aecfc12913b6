/*
 * Client startup wiring: one HUD object is registered for HUD rendering and also handed, with the
 * shared ModelManager, to the event handler, and then the model named in the saved config is
 * loaded, which is the first read of the config file if nothing read it earlier.
 */
package com.solrolix;

import com.solrolix.config.STTAConfig;
import com.solrolix.event.EventHandler;
import com.solrolix.gui.STTAHud;
import com.solrolix.model.ModelManager;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Environment(EnvType.CLIENT)
public class STTAClient implements ClientModInitializer {
    public static final Logger LOGGER = LoggerFactory.getLogger("speech-to-text-accessibility");

    @Override
    public void onInitializeClient() {
        LOGGER.info("Minecraft Speech To Text Accessibility Mod is starting...");

        STTAHud hud = new STTAHud();
        HudRenderCallback.EVENT.register(hud);

        EventHandler eventHandler = new EventHandler(ModelManager.getInstance(), hud);
        eventHandler.register();

        ModelManager.getInstance().loadModel(STTAConfig.instance().model);
    }
}
