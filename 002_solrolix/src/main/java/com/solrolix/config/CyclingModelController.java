/*
 * Cycling chooser for the model option, whose choices are the model names from ModelManager. The
 * list is fetched on construction and again whenever ModelManager reports a change to it, and the
 * methods translate between positions in that list and the option's pending string value.
 */
package com.solrolix.config;

import com.solrolix.model.ModelListUpdateCallback;
import com.solrolix.model.ModelManager;

import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.controller.ValueFormatter;
import dev.isxander.yacl3.gui.controllers.cycling.ICyclingController;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;

@Environment(EnvType.CLIENT)
public class CyclingModelController implements ICyclingController<String>, ModelListUpdateCallback {
    private final Option<String> option;
    private final ValueFormatter<String> valueFormatter;
    private final ModelManager modelManager;
    private List<String> values;

    public CyclingModelController(Option<String> option, ModelManager modelManager) {
        this.option = option;
        this.modelManager = modelManager;

        this.valueFormatter = class_2561::method_43470;

        refreshModels();

        modelManager.addModelListUpdateListener(this);
    }

    /**
     * Disables the option when no models are listed; if the list is not empty and lacks the
     * pending value, the first entry is selected instead.
     */
    public void refreshModels() {
        this.values = modelManager.getModelList();

        this.option.setAvailable(!values.isEmpty());
        if(!values.contains(this.option.pendingValue()) && !values.isEmpty())
            this.option.requestSet(values.getFirst());
    }

    @Override
    public Option<String> option() {
        return option;
    }

    @Override
    public class_2561 formatValue() {
        return valueFormatter.format(option().pendingValue());
    }

    @Override
    public void setPendingValue(int ordinal) {
        option().requestSet(this.values.get(ordinal));
    }

    @Override
    public int getPendingValue() {
        // Returns -1 if the pending value is not in the list, which refreshModels corrects
        // whenever the list is not empty.
        return this.values.indexOf(this.option().pendingValue());
    }

    @Override
    public int getCycleLength() {
        return this.values.size();
    }

    @Override
    public void onModelListChange() {
        refreshModels();
    }
}
