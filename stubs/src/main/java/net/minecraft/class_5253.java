// Stand-in for the older game's colour helper (class_5253) and its ARGB packing (class_5254).
package net.minecraft;

public final class class_5253 {
    private class_5253() {
    }

    public static final class class_5254 {
        private class_5254() {
        }

        public static int method_27764(int alpha, int red, int green, int blue) {
            return class_9848.method_61324(alpha, red, green, blue);
        }
    }
}
