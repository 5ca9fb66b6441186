// Stand-in (stubs/): not the real game or loader; only what PrivoRio, its mixins and the game console call.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.multiplayer.ClientPacketListener;

public class ChatScreen extends Screen {
    private static final int KEY_ENTER = 257;

    protected EditBox input;
    private final String initial;

    /**
     * isDraft is ignored.
     */
    public ChatScreen(String initial, boolean isDraft) {
        super("chat");
        this.initial = initial;
    }

    @Override
    protected void init() {
        input = new EditBox();
        input.setValue(initial);
    }

    public void insertText(String text, boolean override) {
        if (override) input.setValue(text);
        else input.insertText(text);
    }

    /** What the chat box shows. */
    public String inputValue() { return input.getValue(); }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Only Enter is handled; the game also handles Tab, history keys and Escape.
        if (event.key() != KEY_ENTER) return false;
        handleChatInput(input.getValue().strip());
        minecraft.setScreen(null);
        return true;
    }

    private void handleChatInput(String message) {
        ClientPacketListener connection = minecraft.getConnection();
        if (message.isEmpty() || connection == null) return;
        if (message.startsWith("/")) connection.sendCommand(message.substring(1));
        else connection.sendChat(message);
    }
}
