package com.solrolix.gui;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5481;
import net.minecraft.class_9779;
import net.minecraft.class_9848;

@Environment(EnvType.CLIENT)
public class STTAHud implements HudRenderCallback {
    private float totalDelta;
    private boolean animate = true;
    private class_2561 text = class_2561.method_43470("");


    @Override
    public void onHudRender(class_332 drawContext, class_9779 tickCounter) {
        // Pausing freezes totalDelta, so the text holds its current opacity.
        if (animate) {
            totalDelta += tickCounter.method_60636();
        }

        // FIXME: Take these values from constants
        float initialAlpha = 3.0F; // Initial alpha multiplier
        float fadeSpeed = 0.02F; // Rate of fading

        // 255 * (3 - 0.02 * totalDelta), capped at 255: full opacity until totalDelta reaches 100,
        // then fading to 15 at about 147.
        int alpha = Math.min((int) (255 * (initialAlpha - totalDelta * fadeSpeed)), 255);

        // Once alpha value reaches below 15,
        // the status bar is now basically invisible
        // and no need to be rendered.
        if (alpha > 15) {
            int color = class_9848.method_61324(alpha, 255, 255, 255);

            class_327 renderer = class_310.method_1551().field_1772;

            int windowWidth = drawContext.method_51421();

            // FIXME: Take this value from a constant
            int maxWidth = windowWidth / 2 - 100; // Half the window width minus 100

            List<class_5481> wrappedLines = renderer.method_1728(text, maxWidth);

            // Starts 35 above the bottom edge, and each further wrapped line is drawn 9 lower.
            int y = drawContext.method_51443() - 35; // FIXME: Take this value from constants
            for (class_5481 line : wrappedLines) {
                drawContext.method_51430(renderer, line, 5, y, color, true);
                y += renderer.field_2000; // Font line height
            }
        }
    }

    /**
     * Shows the text in the bottom left status bar
     * @param text {@link class_2561} Message to display
     */
    public void showStatus(class_2561 text) {
        this.text = text;
        // Resetting the delta shows every new status at full opacity.
        this.totalDelta = 0;
    }

    /**
     * Pauses the “fade out” animation of the text
     */
    public void pauseAnimation() {
        this.animate = false;
    }

    /**
     * Resumes the “fade out” animation of the text
     */
    public void resumeAnimation() {
        this.animate = true;
    }
}
