// Stand-in for the game's screen (class_437).
package net.minecraft;

public abstract class class_437 {
}
