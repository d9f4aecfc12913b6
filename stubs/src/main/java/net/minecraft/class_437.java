// Stand-in for the game's screen (class_437). The game ticks the open screen once a game tick.
package net.minecraft;

public abstract class class_437 {
    public void method_25393() {
    }
}
