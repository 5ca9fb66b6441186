/*
 * Replaces the message argument at the head of ChatComponent.addMessage with whatever
 * PrivoRioHooks.chat returns, so the component stores and displays the returned component instead
 * of the original.
 */
package com.privorio.fabric261.mixin;

import com.privorio.fabric261.PrivoRioHooks;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** Toda linha de chat passa por addMessage, inclusive as locais do mod (addClientSystemMessage). */
@Mixin(ChatComponent.class)
public abstract class ChatComponentMixin {
    /**
     * With require = 0, the game still loads if this exact signature isn't found; the hook is then
     * simply absent.
     */
    @ModifyVariable(method = "addMessage(Lnet/minecraft/network/chat/Component;Lnet/minecraft/network/chat/MessageSignature;Lnet/minecraft/client/multiplayer/chat/GuiMessageSource;Lnet/minecraft/client/multiplayer/chat/GuiMessageTag;)V",
            at = @At("HEAD"), argsOnly = true, require = 0)
    private Component privorio$translateChat(Component message) {
        return PrivoRioHooks.chat(message);
    }
}
