// Part of the YetAnotherConfigLib stand-in: a controller that shows its option's value through a formatter and
// sets it from typed text through a parser.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Controller;
import dev.isxander.yacl3.api.Option;

import java.util.function.Function;

import net.minecraft.class_2561;

record ParsedController<T>(Option<T> option, ValueFormatter<T> formatter, Function<String, T> parser) implements Controller<T> {
    @Override
    public class_2561 formatValue() {
        return formatter.format(option.pendingValue());
    }

    @Override
    public void set(String text) {
        option.requestSet(parser.apply(text));
    }
}
