// Stand-in for the game's render tick counter (class_9779). The stand-in game draws one frame at the end of
// each game tick, so a frame lasts one tick and is drawn a whole tick on.
package net.minecraft;

public class class_9779 {
    public float method_60636() {
        return 1f;
    }

    public float method_60637(boolean ignoreFreeze) {
        return 1f;
    }
}
