// Stand-in for YetAnotherConfigLib's float slider: a value kept within its range, on its steps.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Controller;
import dev.isxander.yacl3.api.Option;

import net.minecraft.class_2561;

public final class FloatSliderControllerBuilder implements ControllerBuilder<Float> {
    private final Option<Float> option;
    private float min;
    private float max;
    private float step;
    private ValueFormatter<Float> formatter = value -> class_2561.method_43470(String.valueOf(value));

    private FloatSliderControllerBuilder(Option<Float> option) {
        this.option = option;
    }

    public static FloatSliderControllerBuilder create(Option<Float> option) {
        return new FloatSliderControllerBuilder(option);
    }

    public FloatSliderControllerBuilder range(Float min, Float max) {
        this.min = min;
        this.max = max;
        return this;
    }

    public FloatSliderControllerBuilder step(Float step) {
        this.step = step;
        return this;
    }

    public FloatSliderControllerBuilder valueFormatter(ValueFormatter<Float> formatter) {
        this.formatter = formatter;
        return this;
    }

    @Override
    public Controller<Float> build() {
        // Typed text moves the slider to the step nearest the number, within the range.
        return new ParsedController<>(option, formatter, text -> {
            float value = Math.clamp(Float.parseFloat(text), min, max);
            return Math.min(max, min + Math.round((value - min) / step) * step);
        });
    }
}
