package com.privorio.mc;

import com.privorio.PrivoRio;
import com.privorio.core.TranslationEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.class_2561;
import net.minecraft.class_5481;

/**
 * Hooks de mixin chamados através das superfícies de renderização do Minecraft.
 * Cada hook é um no-op rápido quando a tradução está desligada.
 */
public final class PrivoRioHooks {

    private PrivoRioHooks() {
    }

    // ---- heartbeat de debug: prova que o mixin rodou + quantas vezes o HUD desenhou ----
    private static final AtomicLong hudCalls = new AtomicLong();

    private static void debugHeartbeat(class_2561 text) {
        long n = hudCalls.incrementAndGet();
        // Logs the first call and then every 2000th call.
        if (n == 1 || n % 2000 == 0) {
            System.out.println("[PrivoRio][debug] drawText interceptado " + n + "x (ativo="
                    + PrivoRio.isActive() + "); exemplo: '"
                    + (text == null ? "null" : text.getString()) + "'");
        }
    }

    // ==================== Chat recebido ====================

    public static class_2561 chat(class_2561 text) {
        if (text == null || !PrivoRio.isActive() || !PrivoRio.config.translateChat) {
            return text;
        }
        // chatContext is true, so a recognised sender prefix is never sent to the service. The
        // same instance coming back means no translation was available, and only then is the
        // message tracked.
        class_2561 out = TextTranslator.translate(text, true);
        // Passou original: deixa o ChatRetranslator acompanhar e trocar quando a tradução chegar.
        if (out == text) ChatRetranslator.track(text);
        return out;
    }

    // ==================== Todo texto no HUD (caminho Text) ====================

    public static class_2561 hud(class_2561 text) {
        if (TranslationEngine.debug) debugHeartbeat(text);
        if (text == null || !PrivoRio.isActive() || !PrivoRio.config.translateHud) {
            return text;
        }
        return TextTranslator.translate(text, false);
    }

    // ==================== Todo texto no HUD (caminho String) ====================

    public static String hudString(String text) {
        // The String path only counts calls and never prints. Its count shows up in the next
        // heartbeat from hud.
        if (TranslationEngine.debug) hudCalls.incrementAndGet();
        // Empty strings are returned before the engine is asked.
        if (text == null || text.isEmpty() || !PrivoRio.isActive() || !PrivoRio.config.translateHud) {
            return text;
        }
        String translated = PrivoRio.engine.translateOrNull(text);
        // With no translation available, the original string is drawn unchanged.
        return translated != null ? translated : text;
    }

    // ==================== Todo texto no HUD (caminho OrderedText) ====================

    public static class_5481 hudOrdered(class_5481 text) {
        if (text == null || !PrivoRio.isActive() || !PrivoRio.config.translateHud) {
            return text;
        }
        return TextTranslator.translateOrdered(text);
    }

    // ==================== Tooltips de item ====================

    public static class_2561 tooltip(class_2561 text) {
        if (text == null || !PrivoRio.isActive() || !PrivoRio.config.translateTooltips) {
            return text;
        }
        return TextTranslator.translate(text, false);
    }

    public static List<class_2561> tooltipList(List<class_2561> lines) {
        // The same list is returned when there is nothing to do. Otherwise a new list with the
        // same size and order is built, and the input is left unmodified.
        if (lines == null || lines.isEmpty() || !PrivoRio.isActive() || !PrivoRio.config.translateTooltips) {
            return lines;
        }
        List<class_2561> out = new ArrayList<>(lines.size());
        for (class_2561 line : lines) {
            out.add(TextTranslator.translate(line, false));
        }
        return out;
    }
}
