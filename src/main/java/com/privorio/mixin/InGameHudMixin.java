/*
 * Mixin into class_329 that passes the class_2561 argument of method_1758, method_34004 and
 * method_34002 through PrivoRioHooks.hud before those methods run. The rest of each method works
 * on the hooked value.
 */
package com.privorio.mixin;

import com.privorio.mc.PrivoRioHooks;

import net.minecraft.class_2561;
import net.minecraft.class_329;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(class_329.class)
public abstract class InGameHudMixin {
    /**
     * The boolean second parameter keeps its value, and only the lone class_2561 argument is
     * replaced.
     */
    @ModifyVariable(method = "method_1758(Lnet/minecraft/class_2561;Z)V", at = @At("HEAD"), argsOnly = true, require = 0)
    private class_2561 privorio$translateOverlay(class_2561 message) {
        return PrivoRioHooks.hud(message);
    }

    @ModifyVariable(method = "method_34004(Lnet/minecraft/class_2561;)V", at = @At("HEAD"), argsOnly = true, require = 0)
    private class_2561 privorio$translateTitle(class_2561 title) {
        return PrivoRioHooks.hud(title);
    }

    @ModifyVariable(method = "method_34002(Lnet/minecraft/class_2561;)V", at = @At("HEAD"), argsOnly = true, require = 0)
    private class_2561 privorio$translateSubtitle(class_2561 subtitle) {
        return PrivoRioHooks.hud(subtitle);
    }
}
