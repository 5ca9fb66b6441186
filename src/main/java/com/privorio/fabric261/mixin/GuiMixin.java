/*
 * Passes the overlay, title and subtitle components of Gui through PrivoRioHooks.hud when each is
 * set, so these messages are handled the same way as drawn HUD text.
 */
package com.privorio.fabric261.mixin;

import com.privorio.fabric261.PrivoRioHooks;

import net.minecraft.client.gui.Gui;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** Overlay, título e subtítulo passam pelo mesmo hook hud do texto desenhado. */
@Mixin(Gui.class)
public abstract class GuiMixin {
    /**
     * The boolean argument of setOverlayMessage is untouched; only the component is swapped.
     */
    @ModifyVariable(method = "setOverlayMessage(Lnet/minecraft/network/chat/Component;Z)V", at = @At("HEAD"), argsOnly = true, require = 0)
    private Component privorio$translateOverlay(Component message) {
        return PrivoRioHooks.hud(message);
    }

    /**
     * Titles and subtitles are separate calls, so each needs its own injection.
     */
    @ModifyVariable(method = "setTitle(Lnet/minecraft/network/chat/Component;)V", at = @At("HEAD"), argsOnly = true, require = 0)
    private Component privorio$translateTitle(Component title) {
        return PrivoRioHooks.hud(title);
    }

    @ModifyVariable(method = "setSubtitle(Lnet/minecraft/network/chat/Component;)V", at = @At("HEAD"), argsOnly = true, require = 0)
    private Component privorio$translateSubtitle(Component subtitle) {
        return PrivoRioHooks.hud(subtitle);
    }
}
