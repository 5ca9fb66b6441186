/*
 * Draws a pill-shaped switch for the outgoing-chat translation flag and flips that flag on click.
 * Rendering reads PrivoRio.config.translateOutgoing on every frame, so the knob follows the flag
 * even if it is changed elsewhere, while the tooltip text is rebuilt only at construction and
 * after a click.
 */
package com.privorio.fabric261;

import com.privorio.PrivoRio;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Botão pill ON/OFF do "Tradutor de envio": ligado, o jogador pode escrever com o
 * prefixo {@code $} ({@code $mensagem} traduz para inglês; {@code $es/mensagem} usa
 * outro idioma). Grava o config direto ao alternar.
 */
public final class ChatToggleWidget extends AbstractWidget {

    private static final int TRACK_BG = 0xCC202020;
    private static final int KNOB_ON = 0xFF3FBF3F;
    private static final int KNOB_OFF = 0xFFBF3F3F;

    public ChatToggleWidget(int x, int y) {
        super(x, y, 24, 12, Component.literal("Tradutor de envio"));
        refreshTooltip();
    }

    /**
     * Call this after any change to the flag, or the tooltip keeps showing the old state.
     */
    private void refreshTooltip() {
        boolean on = PrivoRio.config.translateOutgoing;
        setTooltip(Tooltip.create(Component.literal(
                "Tradutor de envio: " + (on ? "LIGADO" : "DESLIGADO")
                        + "\n$mensagem → inglês\n$es/mensagem → outro idioma")));
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor extractor, int mouseX, int mouseY, float partialTick) {
        boolean on = PrivoRio.config.translateOutgoing;

        // Trilho arredondado.
        roundedFill(extractor, getX(), getY(), getX() + width, getY() + height, TRACK_BG);
        // Knob: deslizado à direita = ligado.
        int knobX = on ? getX() + width - 11 : getX() + 1;
        // The knob is 10 by 10 inside the 24 by 12 track with a 1px inset, so ON spans x+13 to
        // x+23 and OFF spans x+1 to x+11.
        roundedFill(extractor, knobX, getY() + 1, knobX + 10, getY() + height - 1, on ? KNOB_ON : KNOB_OFF);
    }

    /** Retângulo com cantos de 2px cortados. */
    private static void roundedFill(GuiGraphicsExtractor extractor, int x1, int y1, int x2, int y2, int color) {
        // Together the three fills leave an L-shaped notch of 3 pixels uncovered at each corner.
        extractor.fill(x1 + 2, y1, x2 - 2, y2, color);
        extractor.fill(x1, y1 + 2, x2, y2 - 2, color);
        extractor.fill(x1 + 1, y1 + 1, x2 - 1, y2 - 1, color);
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubled) {
        PrivoRio.config.translateOutgoing = !PrivoRio.config.translateOutgoing;
        // Saving right after the toggle keeps the choice across restarts.
        PrivoRio.config.save(PrivoRioFabric.CONFIG_FILE);
        refreshTooltip();
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {}
}
