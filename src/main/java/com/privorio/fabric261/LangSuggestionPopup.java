package com.privorio.fabric261;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * Popup de sugestão dos prefixos de idioma: ao digitar {@code $} seguido de até 3
 * letras no chat, lista os idiomas que combinam. {@code Tab} completa o selecionado,
 * as setas mudam a seleção e um clique completa a linha clicada.
 *
 * <p>Ancorado no canto inferior-esquerdo da tela, crescendo para cima.
 */
public final class LangSuggestionPopup extends AbstractWidget {

    private static final int LINE_HEIGHT = 12;
    private static final int BG = 0xD0000000;
    private static final int FG = 0xFFAAAAAA;
    private static final int FG_SELECTED = 0xFFFFFF55;

    private final EditBox input;
    private final Font font;
    private final int screenHeight;
    private List<String> current = List.of();
    private int selected = 0;

    public LangSuggestionPopup(EditBox input, Font font, int screenHeight) {
        // Room for one header line plus every language. Example: 9 languages give 10 lines, 120 px
        // tall, top at screenHeight - 136.
        super(2, screenHeight - 14 - 2 - (OutgoingPrefixParser.LANGS.size() + 1) * LINE_HEIGHT,
                160, (OutgoingPrefixParser.LANGS.size() + 1) * LINE_HEIGHT,
                Component.literal("Idiomas do tradutor"));
        this.input = input;
        this.font = font;
        this.screenHeight = screenHeight;
    }

    private void refresh() {
        String fragment = OutgoingPrefixParser.langFragment(input.getValue());
        if (fragment == null) {
            current = List.of();
            return;
        }
        List<String> next = OutgoingPrefixParser.suggest(fragment);
        // The selection resets only when the list changes, so arrow moves survive repeated
        // refreshes.
        if (!next.equals(current)) {
            current = next;
            selected = 0;
        }
    }

    /** O Screen consulta antes de mandar Tab/setas pra cá ou pro campo. */
    public boolean isPopupVisible() {
        // Refreshing on every query keeps the list in step with the input field without a change
        // listener.
        refresh();
        return !current.isEmpty();
    }

    /** Tab completa a seleção atual; setas movem. Retorna true se consumiu a tecla. */
    public boolean handleKey(int keyCode) {
        if (!isPopupVisible()) return false;
        switch (keyCode) {
            case GLFW.GLFW_KEY_TAB -> {
                complete(current.get(selected));
                return true;
            }
            case GLFW.GLFW_KEY_DOWN -> {
                // Wraps from the last code back to the first.
                selected = (selected + 1) % current.size();
                return true;
            }
            case GLFW.GLFW_KEY_UP -> {
                // Adding size before subtracting avoids a negative modulo. Example: size 3,
                // selected 0 gives (0 + 3 - 1) % 3 = 2.
                selected = (selected + current.size() - 1) % current.size();
                return true;
            }
            default -> {
                return false;
            }
        }
    }

    /** Substitui o fragmento após o último '$' pelo código escolhido, seguido de '/'. */
    private void complete(String code) {
        String value = input.getValue();
        // While the popup is visible, the text after the trigger is only letters, so the last '$'
        // is the trigger itself.
        int dollar = value.lastIndexOf('$');
        // Text before the '$' is kept; everything after it is replaced.
        input.setValue(value.substring(0, dollar) + "$" + code + "/");
        input.moveCursorToEnd(false);
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor extractor, int mouseX, int mouseY, float partialTick) {
        if (!isPopupVisible()) return;
        int lines = current.size() + 1;
        // The top is recomputed from the current list size, so the drawn box shrinks toward the
        // bottom while the widget bounds stay at full size.
        int top = screenHeight - 14 - 2 - lines * LINE_HEIGHT;
        extractor.fill(getX(), top, getX() + width, top + lines * LINE_HEIGHT, BG);
        extractor.text(font, "digite direto para inglês · Tab completa", getX() + 3, top + 2, FG);
        for (int i = 0; i < current.size(); i++) {
            String code = current.get(i);
            String label = "$" + code + "/  " + OutgoingPrefixParser.LANGS.get(code);
            int color = i == selected ? FG_SELECTED : FG;
            extractor.text(font, label, getX() + 3, top + (i + 1) * LINE_HEIGHT + 2, color);
        }
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubled) {
        if (!isPopupVisible()) return;
        int lines = current.size() + 1;
        int top = screenHeight - 14 - 2 - lines * LINE_HEIGHT;
        // Row 0 is the header, hence the -1. Example: top 100 and y 115 give 15 / 12 - 1 = 0, the
        // first code.
        int row = ((int) event.y() - top) / LINE_HEIGHT - 1;
        if (row >= 0 && row < current.size()) {
            complete(current.get(row));
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {}
}
