/*
 * Intercepts the text argument of the text-drawing and tooltip methods of GuiGraphicsExtractor at
 * their head, and substitutes what PrivoRioHooks returns. Each argument type has its own hook:
 * Component, String and FormattedCharSequence go to the hud hooks, and single and multi-line
 * tooltips go to the tooltip hooks. Every injection has require = 0, so an overload that isn't
 * found just leaves that path unchanged.
 */
package com.privorio.fabric261.mixin;

import com.privorio.fabric261.PrivoRioHooks;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** Troca o texto de cada sobrecarga de desenho antes do corpo original, passando por PrivoRioHooks. */
@Mixin(GuiGraphicsExtractor.class)
public abstract class GuiGraphicsExtractorMixin {
    /**
     * Only the text argument is replaced; the font and the int and boolean arguments pass through
     * untouched.
     */
    @ModifyVariable(method = "text(Lnet/minecraft/client/gui/Font;Lnet/minecraft/network/chat/Component;IIIZ)V",
            at = @At("HEAD"), argsOnly = true, require = 0)
    private Component privorio$drawText(Component text) {
        return PrivoRioHooks.hud(text);
    }

    /**
     * Plain strings have their own hook, because they never pass through the Component overload.
     */
    @ModifyVariable(method = "text(Lnet/minecraft/client/gui/Font;Ljava/lang/String;IIIZ)V",
            at = @At("HEAD"), argsOnly = true, require = 0)
    private String privorio$drawString(String text) {
        return PrivoRioHooks.hudString(text);
    }

    /**
     * Pre-split sequences, such as wrapped lines, are handled separately from whole components.
     */
    @ModifyVariable(method = "text(Lnet/minecraft/client/gui/Font;Lnet/minecraft/util/FormattedCharSequence;IIIZ)V",
            at = @At("HEAD"), argsOnly = true, require = 0)
    private FormattedCharSequence privorio$drawSequence(FormattedCharSequence text) {
        return PrivoRioHooks.hudSequence(text);
    }

    @ModifyVariable(method = "setTooltipForNextFrame(Lnet/minecraft/client/gui/Font;Lnet/minecraft/network/chat/Component;II)V",
            at = @At("HEAD"), argsOnly = true, require = 0)
    private Component privorio$tooltip(Component text) {
        return PrivoRioHooks.tooltip(text);
    }

    /**
     * The hook receives the whole list, and its return value replaces the list for the original
     * method.
     */
    @ModifyVariable(method = "setComponentTooltipForNextFrame(Lnet/minecraft/client/gui/Font;Ljava/util/List;II)V",
            at = @At("HEAD"), argsOnly = true, require = 0)
    private List<Component> privorio$tooltipList(List<Component> lines) {
        return PrivoRioHooks.tooltipList(lines);
    }
}
