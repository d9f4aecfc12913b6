/*
 * Builds the mod's settings screen for Mod Menu and reports model downloads on it.
 * getModConfigScreenFactory first creates a status label backed by the status field, then returns
 * a factory that assembles three groups: chat input options, transcription options, and a model
 * manager group with a model chooser, the status label and one download button per model file.
 * Each button hands this object to ModelManager as the download callback, and the callback methods
 * rewrite the status label. Saving writes the config and reloads the chosen model.
 */
package com.solrolix.config;

import com.solrolix.model.DownloadCallback;
import com.solrolix.model.ModelManager;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import dev.isxander.yacl3.api.ButtonOption;
import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.OptionDescription;
import dev.isxander.yacl3.api.OptionGroup;
import dev.isxander.yacl3.api.YetAnotherConfigLib;
import dev.isxander.yacl3.api.controller.EnumControllerBuilder;
import dev.isxander.yacl3.api.controller.FloatSliderControllerBuilder;
import dev.isxander.yacl3.api.controller.StringControllerBuilder;
import dev.isxander.yacl3.api.controller.TickBoxControllerBuilder;
import dev.isxander.yacl3.gui.controllers.LabelController;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;

/**
 * Acts both as Mod Menu's entry point and as the download callback, so the instance that builds
 * the screen is the one that receives progress for its buttons.
 */
@Environment(EnvType.CLIENT)
public class ModMenuIntegration implements ModMenuApi, DownloadCallback {
    /**
     * Backing value for the status label, read by the label's binding getter and replaced by its
     * setter.
     */
    private class_2561 status = class_2561.method_43470("\u2000");
    /**
     * Kept in a field so the download callbacks can change the label after the screen is built; it
     * is reassigned on each call to getModConfigScreenFactory.
     */
    private Option<class_2561> statusOption;

    /**
     * The status label is built before the factory, so every screen the factory creates shares
     * this one label with the callbacks.
     */
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // STTAConfig.instance() only reads the file on its first call; the bindings below get and
        // set fields of the instance it returns.
        STTAConfig config = STTAConfig.instance();
        // Shared by the model chooser, the download buttons and the save action.
        ModelManager modelManager = ModelManager.getInstance();

        // Defaults to the same placeholder text that onCompletion restores, and is shown through
        // LabelController rather than an input control.
        statusOption = Option.<class_2561>createBuilder()
            .name(class_2561.method_43471("config.stta.status"))
            .description(OptionDescription.of(class_2561.method_43471("config.stta.status_description")))
            .binding(class_2561.method_43470("\u2000"),
                () -> status,
                newVal -> status = newVal
            )
            .customController(LabelController::new)
            .build();


        // Each call of the returned factory builds a new screen over parentScreen. In every
        // binding, the first argument is the default and the getter and setter point at a config
        // field. Chat input mode labels come from keys built from the lower-cased constant name;
        // for example, Draft looks up config.stta.chat_input_mode.draft. The delay slider runs
        // from 1 to 10 in 0.5 steps and shows 3.0 as 3.0s. The model option uses
        // CyclingModelController, and each download button asks ModelManager for one fixed file
        // name.
        return parentScreen -> YetAnotherConfigLib.createBuilder()
            .title(class_2561.method_43471("config.stta.title"))
            .category(ConfigCategory.createBuilder()
                .name(class_2561.method_43471("config.stta.general"))
                .group(OptionGroup.createBuilder()
                    .name(class_2561.method_43471("config.stta.chat_options"))
                    .option(Option.<STTAConfig.ChatInputMode>createBuilder()
                        .name(class_2561.method_43471("config.stta.chat_input_mode"))
                        .description(OptionDescription.of(class_2561.method_43471("config.stta.chat_input_mode_description")))
                        .binding(STTAConfig.ChatInputMode.Direct,
                            () -> config.inputMode,
                            newVal -> config.inputMode = newVal
                        )
                        .controller(opt -> EnumControllerBuilder.create(opt)
                            .enumClass(STTAConfig.ChatInputMode.class)
                            .valueFormatter(v -> class_2561.method_43471("config.stta.chat_input_mode." + v.name().toLowerCase()))
                        )
                        .build())
                    .option(Option.<Float>createBuilder()
                        .name(class_2561.method_43471("config.stta.chat_input_delay"))
                        .description(OptionDescription.of(class_2561.method_43471("config.stta.chat_input_delay_description")))
                        .binding(3f,
                            () -> config.delay,
                            newVal -> config.delay = newVal
                        )
                        .controller(opt -> FloatSliderControllerBuilder.create(opt)
                            .range(1f, 10f)
                            .step(0.5f)
                            .valueFormatter(v -> class_2561.method_43470(v + "s"))
                        )
                        .build())
                    .build())
                .group(OptionGroup.createBuilder()
                        .name(class_2561.method_43471("config.stta.model_options"))
                        .description(OptionDescription.of(class_2561.method_43471("config.stta.model_options_description")))
                    .option(Option.<String>createBuilder()
                        .name(class_2561.method_43471("config.stta.language"))
                        .description(OptionDescription.of(class_2561.method_43471("config.stta.language_description")))
                        .binding("en",
                            () -> config.language,
                            newVal -> config.language = newVal
                        )
                        .controller(StringControllerBuilder::create)
                        .build())
                    .option(Option.<Boolean>createBuilder()
                        .name(class_2561.method_43471("config.stta.translate"))
                        .description(OptionDescription.of(class_2561.method_43471("config.stta.translate_description")))
                        .binding(false,
                            () -> config.translate,
                            newVal -> config.translate = newVal
                        )
                        .controller(TickBoxControllerBuilder::create)
                        .build())
                    .build())

                .group(OptionGroup.createBuilder()
                    .name(class_2561.method_43471("config.stta.model_manager"))
                    .description(OptionDescription.of(class_2561.method_43471("config.stta.model_manager_description")))
                    .option(Option.<String>createBuilder()
                        .name(class_2561.method_43471("config.stta.model"))
                        .description(OptionDescription.of(class_2561.method_43471("config.stta.model_description")))
                        .binding("ggml-model-whisper-base.en.bin",
                            () -> config.model,
                            newVal -> config.model = newVal
                        )
                        .customController(opt -> new CyclingModelController(opt, modelManager))
                        .build())
                    // Status Text
                    .option(statusOption)
                    // Tiny Model Options
                    .option(ButtonOption.createBuilder()
                        .name(class_2561.method_43471("config.stta.model_tiny"))
                        .description(OptionDescription.of(class_2561.method_43471("config.stta.model_tiny_description")))
                        .text(class_2561.method_43471("config.stta.download"))
                        .action((yaclScreen, thisOption) -> modelManager.download("ggml-tiny.bin", this))
                        .build()
                    )
                    .option(ButtonOption.createBuilder()
                            .name(class_2561.method_43471("config.stta.model_tiny_en"))
                            .description(OptionDescription.of(class_2561.method_43471("config.stta.model_tiny_en_description")))
                            .text(class_2561.method_43471("config.stta.download"))
                            .action((yaclScreen, thisOption) -> modelManager.download("ggml-tiny.en.bin", this))
                            .build()
                    )
                    // Base Model Options
                    .option(ButtonOption.createBuilder()
                        .name(class_2561.method_43471("config.stta.model_base"))
                        .description(OptionDescription.of(class_2561.method_43471("config.stta.model_base_description")))
                        .text(class_2561.method_43471("config.stta.download"))
                        .action((yaclScreen, thisOption) -> modelManager.download("ggml-base.bin", this))
                        .build()
                    )
                    .option(ButtonOption.createBuilder()
                            .name(class_2561.method_43471("config.stta.model_base_en"))
                            .description(OptionDescription.of(class_2561.method_43471("config.stta.model_base_en_description")))
                            .text(class_2561.method_43471("config.stta.download"))
                            .action((yaclScreen, thisOption) -> modelManager.download("ggml-base.en.bin", this))
                            .build()
                    )
                    // Small Model Options
                    .option(ButtonOption.createBuilder()
                        .name(class_2561.method_43471("config.stta.model_small"))
                        .description(OptionDescription.of(class_2561.method_43471("config.stta.model_small_description")))
                        .text(class_2561.method_43471("config.stta.download"))
                        .action((yaclScreen, thisOption) -> modelManager.download("ggml-small.bin", this))
                        .build()
                    )
                    .option(ButtonOption.createBuilder()
                            .name(class_2561.method_43471("config.stta.model_small_en"))
                            .description(OptionDescription.of(class_2561.method_43471("config.stta.model_small_en_description")))
                            .text(class_2561.method_43471("config.stta.download"))
                            .action((yaclScreen, thisOption) -> modelManager.download("ggml-small.en.bin", this))
                            .build()
                    )
                    .build())
                .build())
            .save(() -> {
                // The config is written before the reload so the file holds the model name then
                // passed to loadModel; the reload runs on every save, even when the model is
                // unchanged.
                STTAConfig.save();
                // Reload the Model
                modelManager.loadModel(config.model);
            })
            .build()
            .generateScreen(parentScreen);
    }

    @Override
    public void onProgress(String modelName, int progress) {
        // Translated downloading text followed by the name and percentage; for example,
        // ggml-tiny.bin at 42 appends " ggml-tiny.bin... 42%".
        statusOption.requestSet(class_2561.method_43471("config.stta.status_downloading").method_10852(class_2561.method_43470(" " + modelName + "... " + progress + "%")));
    }

    @Override
    public void onCompletion(String modelName) {
        // Restores the placeholder the label starts with, clearing the progress message.
        statusOption.requestSet(class_2561.method_43470("\u2000"));
    }

    @Override
    public void onFailure(String modelName, Exception e) {
        // Translated failure text, then the model name and an exclamation mark; the exception
        // itself is not shown.
        statusOption.requestSet(class_2561.method_43471("config.stta.status_failed").method_10852(class_2561.method_43470(modelName + "!")));
    }

    @Override
    public void onAlreadyExists(String modelName) {
        // Puts the model name first and the translated suffix after it, the reverse of the other
        // messages.
        statusOption.requestSet(class_2561.method_43470(modelName).method_10852(class_2561.method_43471("config.stta.already_exist")));
    }
}
