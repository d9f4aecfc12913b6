/*
 * Draws a status text at the lower left of the HUD that stays opaque for a while and then fades
 * out; showStatus sets the text and restarts the fade, and pauseAnimation freezes it.
 */
package com.solrolix.gui;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5253;
import net.minecraft.class_5481;
import net.minecraft.class_9779;

@Environment(EnvType.CLIENT)
public class STTAHud implements HudRenderCallback {
    private float totalDelta;
    private boolean animate = true;
    private class_2561 text = class_2561.method_43470("");

    public void onHudRender(class_332 drawContext, class_9779 tickCounter) {
        if (animate) totalDelta += tickCounter.method_60637(true);
        float initialAlpha = 3.0f;
        float fadeSpeed = 0.02f;
        // Clamped at 255, so the text is opaque until totalDelta reaches 100; at 120 the factor 3
        // - 2.4 = 0.6 gives alpha 153.
        int alpha = Math.min((int) (255.0f * (initialAlpha - totalDelta * fadeSpeed)), 255);

        // Nearly transparent text is skipped, which happens once totalDelta passes about 147.
        if (alpha > 15) {
            int color = class_5253.class_5254.method_27764(alpha, 255, 255, 255);
            class_327 renderer = class_310.method_1551().field_1772;
            int windowWidth = drawContext.method_51421();
            // An 854-wide window gives 854 / 2 - 100 = 327.
            int maxWidth = windowWidth / 2 - 100;

            List<class_5481> wrappedLines = renderer.method_1728(text, maxWidth);
            // Starts 35 pixels above the bottom edge, then each wrapped line moves down by
            // renderer.field_2000.
            int y = drawContext.method_51443() - 35;

            for (class_5481 line : wrappedLines) {
                drawContext.method_51430(renderer, line, 5, y, color, true);
                y += renderer.field_2000;
            }
        }
    }

    public void showStatus(class_2561 text) {
        this.text = text;
        this.totalDelta = 0.0f;
    }

    public void pauseAnimation() {
        this.animate = false;
    }

    public void resumeAnimation() {
        this.animate = true;
    }
}
