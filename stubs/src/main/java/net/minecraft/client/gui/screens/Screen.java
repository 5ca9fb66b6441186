// Stand-in (stubs/): not the real game or loader; only what PrivoRio, its mixins and the game console call.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

public abstract class Screen {
    public final String name;
    protected Minecraft minecraft;
    protected Font font;
    public int width, height;
    /** The screen's widgets, in drawing order (what Fabric's Screens.getWidgets hands out). */
    public final List<AbstractWidget> widgets = new ArrayList<>();

    protected Screen(String name) { this.name = name; }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        widgets.clear();
        ScreenKeyboardEvents.reset(this);
        init();
        ScreenEvents.AFTER_INIT.invoker().afterInit(minecraft, this, width, height);
    }

    protected void init() {}

    public Font getFont() { return font; }

    /**
     * Draws only the widgets; the game's Screen also draws a background first.
     */
    public void extractRenderState(GuiGraphicsExtractor extractor, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : widgets) widget.extractRenderState(extractor, mouseX, mouseY, partialTick);
    }

    /** A key press, after ScreenKeyboardEvents.allowKeyPress let it through. */
    public boolean keyPressed(KeyEvent event) { return false; }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        for (AbstractWidget widget : widgets) if (widget.mouseClicked(event, doubled)) return true;
        return false;
    }
}
