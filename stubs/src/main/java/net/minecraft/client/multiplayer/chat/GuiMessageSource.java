// Stand-in (stubs/): not the real game or loader; only what PrivoRio, its mixins and the game console call.
package net.minecraft.client.multiplayer.chat;

public enum GuiMessageSource { PLAYER, SYSTEM_SERVER, SYSTEM_CLIENT }
