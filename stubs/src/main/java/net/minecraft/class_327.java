// Stand-in for the game's text renderer (class_327): a fixed-width font, 6 pixels a character, 9 a line.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_327 {
    private static final int CHAR_WIDTH = 6;
    public final int field_2000 = 9;

    /** Wraps a text at spaces into lines no wider than the width; a longer word is cut. */
    public List<class_5481> method_1728(class_2561 text, int width) {
        int maxChars = Math.max(1, width / CHAR_WIDTH);
        List<class_5481> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.getString().split(" ")) {
            if (!line.isEmpty() && line.length() + 1 + word.length() > maxChars) {
                lines.add(new class_5481(line.toString()));
                line.setLength(0);
            }
            if (!line.isEmpty()) {
                line.append(' ');
            }
            line.append(word);
            while (line.length() > maxChars) {
                lines.add(new class_5481(line.substring(0, maxChars)));
                line.delete(0, maxChars);
            }
        }
        if (!line.isEmpty()) {
            lines.add(new class_5481(line.toString()));
        }
        return lines;
    }
}
