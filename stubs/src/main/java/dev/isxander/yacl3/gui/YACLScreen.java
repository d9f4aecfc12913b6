// Stand-in for YetAnotherConfigLib's config screen. The stand-in game drives it by typed commands: list the
// options, set one through its controller, click a button, save. A label is printed again when its text changes.
package dev.isxander.yacl3.gui;

import dev.isxander.yacl3.api.ButtonOption;
import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.OptionGroup;
import dev.isxander.yacl3.api.YetAnotherConfigLib;
import dev.isxander.yacl3.gui.controllers.LabelController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_310;
import net.minecraft.class_437;

public class YACLScreen extends class_437 {
    private final YetAnotherConfigLib config;
    private final List<Option<?>> options = new ArrayList<>();
    private final Map<Option<?>, String> shownLabels = new HashMap<>();

    /**
     * The parent is dropped in this stub, unlike YetAnotherConfigLib, whose screen keeps it to go
     * back to when closed.
     */
    public YACLScreen(YetAnotherConfigLib config, class_437 parent) {
        this.config = config;
        for (ConfigCategory category : config.categories()) {
            for (OptionGroup group : category.groups()) {
                options.addAll(group.options());
            }
        }
        for (Option<?> option : options) {
            if (option.controller() instanceof LabelController label) {
                shownLabels.put(option, label.formatValue().getString());
                label.option().addListener((changed, value) -> showLabel(changed));
            }
        }
    }

    private synchronized void showLabel(Option<?> option) {
        String text = option.controller().formatValue().getString();
        if (class_310.method_1551().currentScreen == this && !text.equals(shownLabels.put(option, text))) {
            System.out.println("[screen] " + line(option));
        }
    }

    /** One line an option: its number, translated name and shown value. */
    public String describe() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < options.size(); i++) {
            text.append("\n  ").append(i + 1).append(". ").append(line(options.get(i)));
        }
        return text.toString();
    }

    private static String line(Option<?> option) {
        return option.name().getString() + ": " + option.controller().formatValue().getString()
                + (option.available() ? "" : " (unavailable)");
    }

    public void set(int number, String text) {
        Option<?> option = options.get(number - 1);
        if (!option.available()) {
            throw new IllegalStateException(option.name().getString() + " is unavailable");
        }
        option.controller().set(text);
        System.out.println("[screen] " + line(option));
    }

    public void click(int number) {
        if (!(options.get(number - 1) instanceof ButtonOption button)) {
            throw new IllegalArgumentException("Option " + number + " is not a button");
        }
        button.click(this);
    }

    /** Applies each changed pending value through its binding, then runs the mod's save callback. */
    public void save() {
        options.forEach(Option::applyValue);
        config.saveFunction().run();
        System.out.println("[screen] saved");
    }

    @Override
    public String toString() {
        return config.title().getString() + describe();
    }
}
