// Stand-in (stubs/): not the real game or loader; only what PrivoRio, its mixins and the game console call.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    private final int x, y;
    protected int width, height;
    private final Component message;
    private Tooltip tooltip;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() { return x; }

    public int getY() { return y; }

    public void setTooltip(Tooltip tooltip) { this.tooltip = tooltip; }

    public final void extractRenderState(GuiGraphicsExtractor extractor, int mouseX, int mouseY, float partialTick) {
        extractWidgetRenderState(extractor, mouseX, mouseY, partialTick);
        // As the game does, the tooltip is shown while the mouse is over the widget.
        if (tooltip != null && isMouseOver(mouseX, mouseY)) {
            extractor.setTooltipForNextFrame(Minecraft.getInstance().font, tooltip.toCharSequence(), mouseX, mouseY);
        }
    }

    protected abstract void extractWidgetRenderState(GuiGraphicsExtractor extractor, int mouseX, int mouseY, float partialTick);

    /**
     * No active or visible check, unlike the game, which gives false for a hidden or inactive
     * widget.
     */
    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    /**
     * Ignores the button and plays no click sound, unlike the game.
     */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        if (!isMouseOver(event.x(), event.y())) return false;
        onClick(event, doubled);
        return true;
    }

    public void onClick(MouseButtonEvent event, boolean doubled) {}

    protected abstract void updateWidgetNarration(NarrationElementOutput output);
}
