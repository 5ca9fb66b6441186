// Stand-in (stubs/): not the real game or loader; only what PrivoRio, its mixins and the game console call.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Collects one frame's drawing as printable lines, each tagged with what is being drawn. */
public class GuiGraphicsExtractor {
    /** What the caller is drawing now (hud, title, screen…), put before each line. */
    public String label = "screen";
    private final List<String> lines = new ArrayList<>();
    private Font tooltipFont;
    private List<FormattedCharSequence> tooltip;

    public List<String> lines() { return lines; }

    public void text(Font font, String text, int x, int y, int color) { text(font, text, x, y, color, true); }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        lines.add(label + ": " + text);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        lines.add(label + ": " + text.getString());
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        StringBuilder out = new StringBuilder();
        text.accept((index, style, codePoint) -> { out.appendCodePoint(codePoint); return true; });
        lines.add(label + ": " + out);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        lines.add(label + ": fill " + x1 + "," + y1 + " " + x2 + "," + y2 + " #" + String.format("%08X", color));
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
        setTooltipForNextFrame(font, lines.stream().map(Component::getVisualOrderText).toList(), x, y);
    }

    public void setTooltipForNextFrame(Font font, List<FormattedCharSequence> lines, int x, int y) {
        tooltipFont = font;
        tooltip = lines;
    }

    public void setTooltipForNextFrame(Font font, Component line, int x, int y) {
        setComponentTooltipForNextFrame(font, List.of(line), x, y);
    }

    /** Draws the tooltip set for this frame, on top, one line at a time. */
    public void renderDeferredElements() {
        if (tooltip == null) return;
        label = "tooltip";
        for (FormattedCharSequence line : tooltip) text(tooltipFont, line, 0, 0, 0xFFFFFFFF, true);
        tooltip = null;
    }
}
