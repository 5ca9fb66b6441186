// Stand-in (stubs/): not the real game or loader; only what PrivoRio, its mixins and the game console call.
package net.minecraft.client.multiplayer.chat;

public record GuiMessageTag(int indicatorColor, String logTag) {
    /**
     * No icon or hover text here.
     */
    public static GuiMessageTag systemSinglePlayer() { return new GuiMessageTag(0xC8C8C8, "Single Player"); }
}
