// Stand-in (stubs/): not the real game or loader; only what PrivoRio, its mixins and the game console call.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.client.multiplayer.chat.GuiMessageSource;
import net.minecraft.client.multiplayer.chat.GuiMessageTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;

/** The chat: every message newest first, and the lines shown, rebuilt from them on refresh. */
public class ChatComponent {
    private static final int MAX_MESSAGES = 100;

    private final Minecraft minecraft;
    private final List<GuiMessage> allMessages = new ArrayList<>();
    private final List<GuiMessage> trimmedMessages = new ArrayList<>();
    private int refreshes;

    public ChatComponent(Minecraft minecraft) { this.minecraft = minecraft; }

    public static int getWidth(double setting) { return (int) Math.floor(setting * 280.0 + 40.0); }

    public void addMessage(Component content, MessageSignature signature, GuiMessageSource source, GuiMessageTag tag) {
        GuiMessage message = new GuiMessage(0, content, signature, source, tag);
        allMessages.add(0, message);
        // Stores the whole message unwrapped; the game splits it into lines by chat width here.
        trimmedMessages.add(0, message);
        while (allMessages.size() > MAX_MESSAGES) allMessages.remove(allMessages.size() - 1);
        while (trimmedMessages.size() > MAX_MESSAGES) trimmedMessages.remove(trimmedMessages.size() - 1);
    }

    public void addClientSystemMessage(Component content) {
        addMessage(content, null, GuiMessageSource.SYSTEM_CLIENT, GuiMessageTag.systemSinglePlayer());
    }

    /**
     * Copies messages as they are, without the game's rewrapping.
     */
    private void refreshTrimmedMessages() {
        trimmedMessages.clear();
        trimmedMessages.addAll(allMessages);
        refreshes++;
    }

    /** The lines shown, newest first. */
    public List<GuiMessage> shownMessages() { return trimmedMessages; }

    public int refreshCount() { return refreshes; }
}
