// Stand-in for the game's draw context (class_332): a window size and the text lines drawn in one frame.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    private final int width;
    private final int height;
    private final List<Line> lines = new ArrayList<>();

    public class_332(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int method_51421() {
        return width;
    }

    public int method_51443() {
        return height;
    }

    public void method_51430(class_327 renderer, class_5481 text, int x, int y, int color, boolean shadow) {
        lines.add(new Line(text.text(), x, y, color >>> 24));
    }

    public List<Line> lines() {
        return lines;
    }

    public record Line(String text, int x, int y, int alpha) {
    }
}
