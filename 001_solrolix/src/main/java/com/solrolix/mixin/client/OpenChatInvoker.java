/*
 * Mixin invoker that exposes the openChatScreen method of class_310 as openChat, callable through
 * a cast to this interface.
 */
package com.solrolix.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public interface OpenChatInvoker {
    @Invoker("openChatScreen")
    void openChat(String string);
}
