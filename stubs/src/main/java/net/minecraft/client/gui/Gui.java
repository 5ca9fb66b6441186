// Stand-in (stubs/): not the real game or loader; only what PrivoRio, its mixins and the game console call.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;

/** The in-game HUD: a scoreboard-like line, the title, subtitle and overlay message, and the chat. */
public class Gui {
    private final Minecraft minecraft;
    private final ChatComponent chat;
    private Component hudLine, title, subtitle, overlayMessage;
    private int titleTime, overlayTime;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.chat = new ChatComponent(minecraft);
    }

    public ChatComponent getChat() { return chat; }

    /**
     * animate is ignored, unlike the game, which cycles the text's colour with it.
     */
    public void setOverlayMessage(Component message, boolean animate) {
        overlayMessage = message;
        overlayTime = 60;
    }

    /**
     * Shown a flat 100 ticks with no fade, unlike the game.
     */
    public void setTitle(Component title) {
        this.title = title;
        titleTime = 100;
    }

    public void setSubtitle(Component subtitle) { this.subtitle = subtitle; }

    /** Stand-in for a scoreboard line from the server; null clears it. */
    public void setHudLine(Component line) { hudLine = line; }

    public void tick() {
        if (overlayTime > 0 && --overlayTime == 0) overlayMessage = null;
        if (titleTime > 0 && --titleTime == 0) title = subtitle = null;
    }

    public void extractRenderState(GuiGraphicsExtractor extractor) {
        draw(extractor, "hud", hudLine, 2, 2);
        draw(extractor, "title", title, 150, 80);
        draw(extractor, "subtitle", subtitle, 150, 100);
        draw(extractor, "overlay", overlayMessage, 150, 180);
    }

    private void draw(GuiGraphicsExtractor extractor, String label, Component text, int x, int y) {
        if (text == null) return;
        extractor.label = label;
        extractor.text(minecraft.font, text, x, y, 0xFFFFFFFF, true);
    }
}
