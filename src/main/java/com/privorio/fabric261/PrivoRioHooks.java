package com.privorio.fabric261;

import com.privorio.PrivoRio;
import com.privorio.core.TranslationEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Pontos de interceptação chamados pelos mixins.
 *
 * Cada método recebe o Component/String original e devolve o traduzido (ou o original).
 */
public final class PrivoRioHooks {

    private PrivoRioHooks() {}

    // ---- instrumentação só-debug: comprova que o drawString interceptado RODA --------
    private static final AtomicLong hudCalls = new AtomicLong();

    // ---- Mensagens locais do próprio mod --------------------------------------------
    // Marcada antes de adicionar uma linha local do mod: a próxima mensagem de chat
    // NÃO passa pela tradução automática.
    public static boolean skipNextChat = false;

    // ---- Chat -----------------------------------------------------------------------

    public static Component chat(Component text) {
        // One-shot. The next chat line passes untouched and the flag is cleared, even when chat
        // translation is off.
        if (skipNextChat) {
            skipNextChat = false;
            return text;
        }
        if (text == null || !PrivoRio.isActive() || !PrivoRio.config.translateChat) return text;
        Component out = ComponentTranslator.translate(text, true);
        // Sem tradução ainda: registra para a ChatRetranslator atualizar a linha depois.
        if (out == text) ChatRetranslator.track(text);
        return out;
    }

    // ---- HUD ------------------------------------------------------------------------

    /**
     * Só traduz sem tela aberta, no chat e em telas de container — a menos que
     * translateOtherScreens esteja ligado.
     */
    private static boolean screenAllowsTranslation() {
        // Turns off the screen filter entirely.
        if (PrivoRio.config.translateOtherScreens) return true;
        Screen screen = Minecraft.getInstance().screen;
        // No screen, chat, or any container screen allows translation; everything else is left as
        // is.
        return screen == null || screen instanceof ChatScreen
                || screen instanceof AbstractContainerScreen;
    }

    /** Diagnóstico (só com debugLog): loga a 1ª chamada e depois a cada 2000. */
    private static void debugHeartbeat(Component text) {
        long n = hudCalls.incrementAndGet();
        // Logs call 1, then 2000, 4000 and so on.
        if (n == 1 || n % 2000 == 0) {
            System.out.println("[PrivoRio][debug] drawString interceptado " + n
                    + "x (ativo=" + PrivoRio.isActive()
                    + "); exemplo: '" + (text == null ? "null" : text.getString()) + "'");
        }
    }

    public static Component hud(Component text) {
        if (TranslationEngine.debug) debugHeartbeat(text);
        if (text == null || !PrivoRio.isActive() || !PrivoRio.config.translateHud) return text;
        if (!screenAllowsTranslation()) return text;
        return ComponentTranslator.translate(text, false);
    }

    /** Variante String→String: devolve a tradução disponível ou o próprio texto. */
    public static String hudString(String text) {
        // Only counts; logging happens only through hud().
        if (TranslationEngine.debug) hudCalls.incrementAndGet();
        if (text == null || text.isEmpty() || !PrivoRio.isActive() || !PrivoRio.config.translateHud) return text;
        if (!screenAllowsTranslation()) return text;
        // Null means no translation is ready now, so the text is drawn as is.
        String translated = PrivoRio.engine.translateOrNull(text);
        return translated != null ? translated : text;
    }

    /** Tradução de textos que chegam ao render já como FormattedCharSequence. */
    public static FormattedCharSequence hudSequence(FormattedCharSequence text) {
        if (TranslationEngine.debug) hudCalls.incrementAndGet();
        if (text == null || !PrivoRio.isActive() || !PrivoRio.config.translateHud) return text;
        if (!screenAllowsTranslation()) return text;
        return ComponentTranslator.translateSequence(text);
    }

    // ---- Tooltips -------------------------------------------------------------------

    public static Component tooltip(Component text) {
        if (text == null || !PrivoRio.isActive() || !PrivoRio.config.translateTooltips) return text;
        if (!screenAllowsTranslation()) return text;
        return ComponentTranslator.translate(text, false);
    }

    public static List<Component> tooltipList(List<Component> lines) {
        // A null or empty list is returned as the same object. Otherwise a new list is built and
        // the input is not modified.
        if (lines == null || lines.isEmpty() || !PrivoRio.isActive() || !PrivoRio.config.translateTooltips) return lines;
        if (!screenAllowsTranslation()) return lines;
        List<Component> translated = new ArrayList<>(lines.size());
        for (Component line : lines) {
            translated.add(ComponentTranslator.translate(line, false));
        }
        return translated;
    }
}
