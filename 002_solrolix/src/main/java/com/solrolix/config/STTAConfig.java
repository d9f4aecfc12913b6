/*
 * Holds the mod's persisted settings and reads or writes them as JSON5 in the Fabric config
 * directory through a ConfigClassHandler. instance() loads the file once on first use and then
 * returns the handler's instance, and save() writes that instance's @SerialEntry fields back.
 */
package com.solrolix.config;

import dev.isxander.yacl3.config.v2.api.ConfigClassHandler;
import dev.isxander.yacl3.config.v2.api.SerialEntry;
import dev.isxander.yacl3.config.v2.api.serializer.GsonConfigSerializerBuilder;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;

@Environment(EnvType.CLIENT)
public class STTAConfig {
    /**
     * Guards the one-time load in instance(); it is static, so every caller shares it.
     */
    private static boolean loaded = false;
    @SerialEntry
    public ChatInputMode inputMode = ChatInputMode.Direct;
    @SerialEntry
    public float delay = 3f;
    @SerialEntry
    public String  language = "en";
    @SerialEntry
    public boolean translate = false;
    /**
     * Starts as the text none until the file supplies a model name.
     */
    @SerialEntry
    public String model = "none";

    private static final ConfigClassHandler<STTAConfig> HANDLER = ConfigClassHandler.createBuilder(STTAConfig.class)
            .id(class_2960.method_60655("speech-to-text-accessibility", "config"))
            .serializer(config -> GsonConfigSerializerBuilder.create(config)
                    .setPath(FabricLoader.getInstance().getConfigDir().resolve("stta.json5"))
                    .setJson5(true)
                    .build())
            .build();

    public static void save() {
        HANDLER.save();
    }

    public static STTAConfig instance() {
        if(!loaded){
            HANDLER.load();
            loaded = true;
        }
        return HANDLER.instance();
    }

    @Environment(EnvType.CLIENT)
    public enum ChatInputMode {
        Direct, Delay, Confirm, Draft
    }
}
