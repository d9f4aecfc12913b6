/*
 * Builds the mod's settings screen for Mod Menu with YetAnotherConfigLib, and also serves as the
 * DownloadCallback that ModelManager reports downloads to. Every editable option is bound by
 * getter and setter lambdas to fields of the single STTAConfig instance. The screen's save action
 * persists that config and then asks ModelManager to load the model named in it. The six download
 * buttons pass this object to ModelManager.download, so progress, completion, failure and
 * already-present reports come back through the four callback methods, which all write into
 * statusOption. Those callbacks therefore depend on getModConfigScreenFactory having run first,
 * since that is where statusOption is built.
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
 * Marked client-only through Fabric's Environment annotation, since it only builds a client
 * settings screen.
 */
@Environment(EnvType.CLIENT)
public class ModMenuIntegration implements ModMenuApi, DownloadCallback {
    /**
     * Backing value for the status label. The label's binding reads and writes this field, and it
     * starts as the same fixed text that the binding uses as its default.
     */
    private class_2561 status = class_2561.method_43470("\u2000");
    /**
     * Built in getModConfigScreenFactory, outside the factory lambda, so every screen the returned
     * factory creates shares this one object, and the callbacks always update it.
     */
    private Option<class_2561> statusOption;

    /**
     * Returns a factory rather than a screen: Mod Menu supplies the parent screen when calling it,
     * and each call builds a fresh option tree except for the shared statusOption.
     */
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // Read once and captured by every binding lambda, so the setters write directly into this
        // instance's fields and STTAConfig.save later persists those same fields.
        STTAConfig config = STTAConfig.instance();
        // Captured by the model picker, each download button and the save action, so all of them
        // act on this same ModelManager.
        ModelManager modelManager = ModelManager.getInstance();

        // A display-only option shown through LabelController, with a default equal to the field's
        // initial text, so it reports download state rather than holding a user setting.
        statusOption = Option.<class_2561>createBuilder()
                .name(class_2561.method_43471("config.stta.status"))
                .description(OptionDescription.of(class_2561.method_43471("config.stta.status_description")))
                .binding(class_2561.method_43470("\u2000"), () -> status, newVal -> status = newVal)
                .customController(LabelController::new)
                .build();

        // One category with three groups. Chat options bind inputMode, labelled with the key
        // prefix plus the lowercased constant name (Direct gives
        // config.stta.chat_input_mode.direct). They also bind delay, a slider from 1 to 10 in 0.5
        // steps (19 positions), labelled like 3.0s for the default 3f. Model options bind language
        // (default en) and translate. Model manager binds model through CyclingModelController,
        // then shows the status label and six buttons that each request one fixed model file name.
        return parentScreen -> YetAnotherConfigLib.createBuilder()
                .title(class_2561.method_43471("config.stta.title"))
                .category(ConfigCategory.createBuilder().name(class_2561.method_43471("config.stta.general"))
                        .group(OptionGroup.createBuilder()
                                .name(class_2561.method_43471("config.stta.chat_options"))
                                .option(Option.<STTAConfig.ChatInputMode>createBuilder()
                                        .name(class_2561.method_43471("config.stta.chat_input_mode"))
                                        .description(OptionDescription.of(class_2561.method_43471("config.stta.chat_input_mode_description")))
                                        .binding(STTAConfig.ChatInputMode.Direct,
                                                () -> config.inputMode,
                                                newVal -> config.inputMode = newVal)
                                        .controller(opt -> EnumControllerBuilder.create(opt)
                                                .enumClass(STTAConfig.ChatInputMode.class)
                                                .valueFormatter(v -> class_2561.method_43471("config.stta.chat_input_mode." + v.name().toLowerCase())))
                                        .build())
                                .option(Option.<Float>createBuilder()
                                        .name(class_2561.method_43471("config.stta.chat_input_delay"))
                                        .description(OptionDescription.of(class_2561.method_43471("config.stta.chat_input_delay_description")))
                                        .binding(3f, () -> config.delay, newVal -> config.delay = newVal)
                                        .controller(opt -> FloatSliderControllerBuilder.create(opt)
                                                .range(1f, 10f)
                                                .step(.5f)
                                                .valueFormatter(v -> class_2561.method_43470(v + "s")))
                                        .build())
                                .build())
                        .group(OptionGroup.createBuilder()
                                .name(class_2561.method_43471("config.stta.model_options"))
                                .description(OptionDescription.of(class_2561.method_43471("config.stta.model_options_description")))
                                .option(Option.<String>createBuilder()
                                        .name(class_2561.method_43471("config.stta.language"))
                                        .description(OptionDescription.of(class_2561.method_43471("config.stta.language_description")))
                                        .binding("en", () -> config.language, newVal -> config.language = newVal)
                                        .controller(StringControllerBuilder::create)
                                        .build())
                                .option(Option.<Boolean>createBuilder()
                                        .name(class_2561.method_43471("config.stta.translate"))
                                        .description(OptionDescription.of(class_2561.method_43471("config.stta.translate_description")))
                                        .binding(false, () -> config.translate, newVal -> config.translate = newVal)
                                        .controller(TickBoxControllerBuilder::create)
                                        .build())
                                .build())
                        .group(OptionGroup.createBuilder()
                                .name(class_2561.method_43471("config.stta.model_manager"))
                                .description(OptionDescription.of(class_2561.method_43471("config.stta.model_manager_description")))
                                .option(Option.<String>createBuilder()
                                        .name(class_2561.method_43471("config.stta.model"))
                                        .description(OptionDescription.of(class_2561.method_43471("config.stta.model_description")))
                                        .binding("ggml-model-whisper-base.en.bin", () -> config.model, newVal -> config.model = newVal)
                                        .customController(opt -> new CyclingModelController(opt, modelManager))
                                        .build())
                                .option(statusOption)
                                .option(ButtonOption.createBuilder()
                                        .name(class_2561.method_43471("config.stta.model_tiny"))
                                        .description(OptionDescription.of(class_2561.method_43471("config.stta.model_tiny_description")))
                                        .text(class_2561.method_43471("config.stta.download"))
                                        .action((yaclScreen, thisOption) -> modelManager.download("ggml-model-whisper-tiny.bin", this))
                                        .build())
                                .option(ButtonOption.createBuilder()
                                        .name(class_2561.method_43471("config.stta.model_tiny_en"))
                                        .description(OptionDescription.of(class_2561.method_43471("config.stta.model_tiny_en_description")))
                                        .text(class_2561.method_43471("config.stta.download"))
                                        .action((yaclScreen, thisOption) -> modelManager.download("ggml-model-whisper-tiny.en.bin", this))
                                        .build())
                                .option(ButtonOption.createBuilder()
                                        .name(class_2561.method_43471("config.stta.model_base"))
                                        .description(OptionDescription.of(class_2561.method_43471("config.stta.model_base_description")))
                                        .text(class_2561.method_43471("config.stta.download"))
                                        .action((yaclScreen, thisOption) -> modelManager.download("ggml-model-whisper-base.bin", this))
                                        .build())
                                .option(ButtonOption.createBuilder()
                                        .name(class_2561.method_43471("config.stta.model_base_en"))
                                        .description(OptionDescription.of(class_2561.method_43471("config.stta.model_base_en_description")))
                                        .text(class_2561.method_43471("config.stta.download"))
                                        .action((yaclScreen, thisOption) -> modelManager.download("ggml-model-whisper-base.en.bin", this))
                                        .build())
                                .option(ButtonOption.createBuilder()
                                        .name(class_2561.method_43471("config.stta.model_small"))
                                        .description(OptionDescription.of(class_2561.method_43471("config.stta.model_small_description")))
                                        .text(class_2561.method_43471("config.stta.download"))
                                        .action((yaclScreen, thisOption) -> modelManager.download("ggml-model-whisper-small.bin", this))
                                        .build())
                                .option(ButtonOption.createBuilder()
                                        .name(class_2561.method_43471("config.stta.model_small_en"))
                                        .description(OptionDescription.of(class_2561.method_43471("config.stta.model_small_en_description")))
                                        .text(class_2561.method_43471("config.stta.download"))
                                        .action((yaclScreen, thisOption) -> modelManager.download("ggml-model-whisper-small.en.bin", this))
                                        .build())
                                .build())
                        .build()
                )
                .save(() -> {
                    // Persists before loading so that the stored config and the requested model
                    // agree. config.model is read at this point, so the name passed is whatever
                    // its setter last wrote.
                    STTAConfig.save();

                    // inform model manager of changes
                    modelManager.loadModel(config.model);
                })
                .build()
                .generateScreen(parentScreen);
    }

    /**
     * Replaces the label with the downloading text followed by the model name and percentage; for
     * example, ggml-model-whisper-tiny.bin at 42 appends " ggml-model-whisper-tiny.bin... 42%".
     */
    @Override
    public void onProgress(String modelName, int progress) {
        statusOption.requestSet(class_2561.method_43471("config.stta.status_downloading")
                .method_10852(class_2561.method_43470(" " + modelName + "... " + progress + "%")));
    }

    @Override
    public void onCompletion(String modelName) {
        // Resets the label to the same fixed text it starts with, clearing any progress text once
        // the download ends.
        statusOption.requestSet(class_2561.method_43470("\u2000"));
    }

    @Override
    public void onFailure(String modelName, Exception e) {
        // The failure text is the failed-status key with the model name and an exclamation mark
        // appended, e.g. ggml-model-whisper-small.bin!
        statusOption.requestSet(class_2561.method_43471("config.stta.status_failed")
                .method_10852(class_2561.method_43470(modelName + "!")));
    }

    @Override
    public void onAlreadyExists(String modelName) {
        // Puts the model name first and the already-exist text after it, the reverse of the order
        // used by the progress and failure messages.
        statusOption.requestSet(class_2561.method_43470(modelName)
                .method_10852(class_2561.method_43471("config.stta.already_exist")));
    }
}
