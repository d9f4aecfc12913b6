// Stand-in for YetAnotherConfigLib's button option: a name, a button text and the action a click runs.
package dev.isxander.yacl3.api;

import dev.isxander.yacl3.gui.YACLScreen;

import java.util.function.BiConsumer;

import net.minecraft.class_2561;

public interface ButtonOption extends Option<BiConsumer<YACLScreen, ButtonOption>> {
    static Builder createBuilder() {
        return new Builder();
    }

    default void click(YACLScreen screen) {
        pendingValue().accept(screen, this);
    }

    final class Builder {
        private class_2561 name;
        private class_2561 text;
        private BiConsumer<YACLScreen, ButtonOption> action;

        public Builder name(class_2561 name) {
            this.name = name;
            return this;
        }

        /**
         * The description is dropped in this stub, while YetAnotherConfigLib keeps it to show with
         * the button.
         */
        public Builder description(OptionDescription description) {
            return this;
        }

        public Builder text(class_2561 text) {
            this.text = text;
            return this;
        }

        public Builder action(BiConsumer<YACLScreen, ButtonOption> action) {
            this.action = action;
            return this;
        }

        public ButtonOption build() {
            class Button extends BoundOption<BiConsumer<YACLScreen, ButtonOption>> implements ButtonOption {
                Button() {
                    super(name, () -> action, ignored -> { });
                    setController(new Controller<>() {
                        @Override
                        public Option<BiConsumer<YACLScreen, ButtonOption>> option() {
                            return Button.this;
                        }

                        @Override
                        public class_2561 formatValue() {
                            return text;
                        }
                    });
                }
            }
            return new Button();
        }
    }
}
