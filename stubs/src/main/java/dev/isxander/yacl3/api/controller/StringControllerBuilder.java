// Stand-in for YetAnotherConfigLib's string controller: free text.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Controller;
import dev.isxander.yacl3.api.Option;

import net.minecraft.class_2561;

public final class StringControllerBuilder implements ControllerBuilder<String> {
    private final Option<String> option;

    private StringControllerBuilder(Option<String> option) {
        this.option = option;
    }

    public static StringControllerBuilder create(Option<String> option) {
        return new StringControllerBuilder(option);
    }

    @Override
    public Controller<String> build() {
        return new ParsedController<>(option, class_2561::method_43470, text -> text);
    }
}
