/*
 * Mixin into class_332 that rewrites the text argument of its drawing and tooltip overloads on
 * entry. class_2561, String and class_5481 draws go to hud, hudString and hudOrdered. Single
 * tooltip lines go to tooltip, and lists of tooltip lines go to tooltipList. Every handler uses
 * require = 0, so an overload whose descriptor does not match is skipped instead of failing mixin
 * application.
 */
package com.privorio.mixin;

import com.privorio.mc.PrivoRioHooks;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_5481;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Each handler swaps the text argument of one drawing overload before the original body runs, so
 * drawn text goes through PrivoRioHooks.
 */
@Mixin(class_332.class)
public abstract class DrawContextMixin {
    /**
     * At HEAD with argsOnly, the returned value is stored back into the parameter, so the rest of
     * the original body sees the hooked text. The descriptor has exactly one class_2561 parameter,
     * so no ordinal is needed.
     */
    @ModifyVariable(method = "method_51439(Lnet/minecraft/class_327;Lnet/minecraft/class_2561;IIIZ)V",
            at = @At("HEAD"), argsOnly = true, require = 0)
    private class_2561 privorio$drawText(class_2561 text) {
        return PrivoRioHooks.hud(text);
    }

    @ModifyVariable(method = "method_27535(Lnet/minecraft/class_327;Lnet/minecraft/class_2561;III)V",
            at = @At("HEAD"), argsOnly = true, require = 0)
    private class_2561 privorio$drawTextWithShadow(class_2561 text) {
        return PrivoRioHooks.hud(text);
    }

    @ModifyVariable(method = "method_27534(Lnet/minecraft/class_327;Lnet/minecraft/class_2561;III)V",
            at = @At("HEAD"), argsOnly = true, require = 0)
    private class_2561 privorio$drawCenteredText(class_2561 text) {
        return PrivoRioHooks.hud(text);
    }

    /**
     * String overloads need their own handlers because ModifyVariable matches by type, and a
     * class_2561 handler would not capture a String parameter.
     */
    @ModifyVariable(method = "method_51433(Lnet/minecraft/class_327;Ljava/lang/String;IIIZ)V",
            at = @At("HEAD"), argsOnly = true, require = 0)
    private String privorio$drawStringText(String text) {
        return PrivoRioHooks.hudString(text);
    }

    @ModifyVariable(method = "method_25303(Lnet/minecraft/class_327;Ljava/lang/String;III)V",
            at = @At("HEAD"), argsOnly = true, require = 0)
    private String privorio$drawStringWithShadow(String text) {
        return PrivoRioHooks.hudString(text);
    }

    @ModifyVariable(method = "method_25300(Lnet/minecraft/class_327;Ljava/lang/String;III)V",
            at = @At("HEAD"), argsOnly = true, require = 0)
    private String privorio$drawCenteredString(String text) {
        return PrivoRioHooks.hudString(text);
    }

    /**
     * class_5481 text has a different type, so it goes through hudOrdered, a separate hook from
     * hud.
     */
    @ModifyVariable(method = "method_51430(Lnet/minecraft/class_327;Lnet/minecraft/class_5481;IIIZ)V",
            at = @At("HEAD"), argsOnly = true, require = 0)
    private class_5481 privorio$drawOrderedText(class_5481 text) {
        return PrivoRioHooks.hudOrdered(text);
    }

    /**
     * Tooltip overloads call tooltip and tooltipList rather than hud, so tooltip text takes its
     * own path through PrivoRioHooks.
     */
    @ModifyVariable(method = "method_51438(Lnet/minecraft/class_327;Lnet/minecraft/class_2561;II)V",
            at = @At("HEAD"), argsOnly = true, require = 0)
    private class_2561 privorio$drawTooltipSingle(class_2561 text) {
        return PrivoRioHooks.tooltip(text);
    }

    @ModifyVariable(method = "method_51434(Lnet/minecraft/class_327;Ljava/util/List;II)V",
            at = @At("HEAD"), argsOnly = true, require = 0)
    private List<class_2561> privorio$drawTooltipList(List<class_2561> text) {
        return PrivoRioHooks.tooltipList(text);
    }

    /**
     * ordinal = 0 picks the first List parameter. The Optional argument after it is not a List and
     * is left as it is.
     */
    @ModifyVariable(method = "method_64038(Lnet/minecraft/class_327;Ljava/util/List;Ljava/util/Optional;II)V",
            at = @At("HEAD"), argsOnly = true, ordinal = 0, require = 0)
    private List<class_2561> privorio$drawItemTooltip(List<class_2561> text) {
        return PrivoRioHooks.tooltipList(text);
    }

    @ModifyVariable(method = "method_51437(Lnet/minecraft/class_327;Ljava/util/List;Ljava/util/Optional;IILnet/minecraft/class_2960;)V",
            at = @At("HEAD"), argsOnly = true, ordinal = 0, require = 0)
    private List<class_2561> privorio$drawItemTooltipStyled(List<class_2561> text) {
        return PrivoRioHooks.tooltipList(text);
    }

    /**
     * This uses the same List routing as the other list tooltip overloads, and the trailing
     * class_2960 argument passes through unchanged.
     */
    @ModifyVariable(method = "method_64037(Lnet/minecraft/class_327;Ljava/util/List;IILnet/minecraft/class_2960;)V",
            at = @At("HEAD"), argsOnly = true, ordinal = 0, require = 0)
    private List<class_2561> privorio$drawTooltipListStyled(List<class_2561> text) {
        return PrivoRioHooks.tooltipList(text);
    }

    @ModifyVariable(method = "method_64235(Lnet/minecraft/class_327;Lnet/minecraft/class_2561;IILnet/minecraft/class_2960;)V",
            at = @At("HEAD"), argsOnly = true, require = 0)
    private class_2561 privorio$drawTooltipSingleStyled(class_2561 text) {
        return PrivoRioHooks.tooltip(text);
    }

    // Tooltip overload without a text renderer argument.
    @ModifyVariable(method = "method_71276(Lnet/minecraft/class_2561;II)V",
            at = @At("HEAD"), argsOnly = true, require = 0)
    private class_2561 privorio$drawTooltipNoRenderer(class_2561 text) {
        // Like the other single tooltip handlers, this one matches the lone class_2561 parameter,
        // which here is the first argument.
        return PrivoRioHooks.tooltip(text);
    }
}
