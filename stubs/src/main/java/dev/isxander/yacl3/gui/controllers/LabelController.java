// Stand-in for YetAnotherConfigLib's label controller: shows its option's text.
package dev.isxander.yacl3.gui.controllers;

import dev.isxander.yacl3.api.Controller;
import dev.isxander.yacl3.api.Option;

import net.minecraft.class_2561;

public record LabelController(Option<class_2561> option) implements Controller<class_2561> {
    @Override
    public class_2561 formatValue() {
        return option.pendingValue();
    }
}
