/*
 * Mixin accessor that exposes the full message list held by ChatComponent and invokes its private
 * rebuild of the displayed lines. Entries in the list can be replaced and the visible chat then
 * refreshed to show them.
 */
package com.privorio.fabric261.mixin;

import java.util.List;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.multiplayer.chat.GuiMessage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

// Expõe a lista de mensagens do chat e o refresh das linhas exibidas (ChatRetranslator).
@Mixin(ChatComponent.class)
public interface ChatComponentAccessor {
    @Accessor("allMessages")
    List<GuiMessage> privorio$getMessages();

    @Invoker("refreshTrimmedMessages")
    void privorio$refresh();
}
