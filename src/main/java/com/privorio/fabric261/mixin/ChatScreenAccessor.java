/*
 * Mixin accessor that returns the private input EditBox of ChatScreen, so other code can read or
 * change what the player is typing.
 */
package com.privorio.fabric261.mixin;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

// Expõe o campo de texto do chat (popup de sugestão de idioma).
@Mixin(ChatScreen.class)
public interface ChatScreenAccessor {
    @Accessor("input")
    EditBox privorio$getInput();
}
