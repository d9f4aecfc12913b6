// Stand-in for Fabric API's key binding registry: a registered binding gets the game's key presses.
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    private KeyBindingHelper() {
    }

    public static class_304 registerKeyBinding(class_304 binding) {
        class_304.REGISTERED.add(binding);
        return binding;
    }
}
