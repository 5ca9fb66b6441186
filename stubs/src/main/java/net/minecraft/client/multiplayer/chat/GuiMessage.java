// Stand-in (stubs/): not the real game or loader; only what PrivoRio, its mixins and the game console call.
package net.minecraft.client.multiplayer.chat;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;

public record GuiMessage(int addedTime, Component content, MessageSignature signature, GuiMessageSource source,
                         GuiMessageTag tag) {}
