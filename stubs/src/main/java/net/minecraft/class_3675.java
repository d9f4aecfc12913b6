// Stand-in for the game's input utilities (class_3675) and their key types (class_307).
package net.minecraft;

public final class class_3675 {
    private class_3675() {
    }

    public enum class_307 {
        /** A keyboard key named by its GLFW key code. */
        field_1668
    }
}
