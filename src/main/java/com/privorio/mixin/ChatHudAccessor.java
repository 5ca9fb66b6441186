/*
 * Mixin interface: code casts a class_338 instance to it, and Mixin generates both method bodies.
 */
package com.privorio.mixin;

import java.util.List;

import net.minecraft.class_303;
import net.minecraft.class_338;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

// Exposes the chat refresh and the chat message list.
@Mixin(class_338.class)
public interface ChatHudAccessor {
    @Invoker("method_44813")
    void privorio$refresh();

    /**
     * Gives the field's own list object, not a copy.
     */
    @Accessor("field_2061")
    List<class_303> privorio$getMessages();
}
