// Stand-in for YetAnotherConfigLib's enum controller: cycles through the enum's constants.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Controller;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.gui.controllers.cycling.ICyclingController;

import net.minecraft.class_2561;

public final class EnumControllerBuilder<E extends Enum<E>> implements ControllerBuilder<E> {
    private final Option<E> option;
    private Class<E> enumClass;
    private ValueFormatter<E> formatter = value -> class_2561.method_43470(value.name());

    private EnumControllerBuilder(Option<E> option) {
        this.option = option;
    }

    public static <E extends Enum<E>> EnumControllerBuilder<E> create(Option<E> option) {
        return new EnumControllerBuilder<>(option);
    }

    public EnumControllerBuilder<E> enumClass(Class<E> enumClass) {
        this.enumClass = enumClass;
        return this;
    }

    public EnumControllerBuilder<E> valueFormatter(ValueFormatter<E> formatter) {
        this.formatter = formatter;
        return this;
    }

    @Override
    public Controller<E> build() {
        E[] constants = enumClass.getEnumConstants();
        return new ICyclingController<>() {
            @Override
            public Option<E> option() {
                return option;
            }

            @Override
            public class_2561 formatValue() {
                return formatter.format(option.pendingValue());
            }

            @Override
            public void setPendingValue(int ordinal) {
                option.requestSet(constants[ordinal]);
            }

            @Override
            public int getPendingValue() {
                return option.pendingValue().ordinal();
            }

            @Override
            public int getCycleLength() {
                return constants.length;
            }
        };
    }
}
