// Stand-in for YetAnotherConfigLib's tick box: true or false.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Controller;
import dev.isxander.yacl3.api.Option;

import net.minecraft.class_2561;

public final class TickBoxControllerBuilder implements ControllerBuilder<Boolean> {
    private final Option<Boolean> option;

    private TickBoxControllerBuilder(Option<Boolean> option) {
        this.option = option;
    }

    public static TickBoxControllerBuilder create(Option<Boolean> option) {
        return new TickBoxControllerBuilder(option);
    }

    @Override
    public Controller<Boolean> build() {
        return new ParsedController<>(option, value -> class_2561.method_43470(String.valueOf(value)), Boolean::parseBoolean);
    }
}
