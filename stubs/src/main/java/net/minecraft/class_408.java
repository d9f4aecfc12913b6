// Stand-in for the game's chat screen (class_408), opened with a draft in its input box.
package net.minecraft;

public class class_408 extends class_437 {
    private final String draft;

    public class_408(String draft, boolean draftFlag) {
        this.draft = draft;
    }

    @Override
    public String toString() {
        return "chat screen, draft: " + draft;
    }
}
