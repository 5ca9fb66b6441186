package com.privorio.neoforge;

import com.privorio.PrivoRio;
import com.privorio.core.TranslationEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.network.chat.Component;

/**
 * Static hook methods for the Mixin injects. Centralizing the
 * logic here keeps the Mixin classes thin.
 *
 * DESIGN: NEVER bake the active/inactive state into the text. When the user
 * presses J, the very next frame's redraw naturally returns translated or
 * original text based on {@link PrivoRio#isActive()}.
 */
public final class PrivoRioHooks {

    private PrivoRioHooks() {}

    // ── Diagnostic: confirm the HUD drawString hook fires + is active ────
    private static final AtomicLong hudCalls = new AtomicLong();
    private static void debugHeartbeat(Component text) {
        long n = hudCalls.incrementAndGet();
        // Logs the first call and then every 2000th, e.g. calls 1, 2000, 4000.
        if (n == 1L || n % 2000L == 0L) {
            System.out.println("[PrivoRio][debug] drawString interceptado "
                + n + "x (ativo=" + PrivoRio.isActive() + "); exemplo: '"
                + (text == null ? "null" : text.getString()) + "'");
        }
    }

    /**
     * Chat message hook. Translates with chat context: sender prefixes
     * are preserved.
     */
    public static Component chat(Component text) {
        // Translating needs both the global switch and translateChat. Requeueing also needs
        // retranslateChat, which is checked inside track.
        if (text == null || !PrivoRio.isActive()
                || !PrivoRio.config.translateChat) {
            return text;
        }
        // Identity, not equality, decides whether the line is queued for later replacement.
        Component out = ComponentTranslator.translate(text, true);
        // Sem tradução pronta ainda: entrega o original e agenda a retradução da linha.
        if (out == text) {
            ChatRetranslator.track(text);
        }
        return out;
    }

    /**
     * HUD text hook (Component overload).
     */
    public static Component hud(Component text) {
        if (TranslationEngine.debug) debugHeartbeat(text);
        if (text == null || !PrivoRio.isActive()
                || !PrivoRio.config.translateHud) {
            return text;
        }
        return ComponentTranslator.translate(text, false);
    }

    /**
     * HUD text hook (String overload). Translates the whole string at once.
     */
    public static String hudString(String text) {
        // This overload only counts calls. It never prints, so its calls show up only in the
        // counter that the Component overload logs.
        if (TranslationEngine.debug) hudCalls.incrementAndGet();
        if (text == null || text.isEmpty() || !PrivoRio.isActive()
                || !PrivoRio.config.translateHud) {
            return text;
        }
        String translated = PrivoRio.engine.translateOrNull(text);
        return translated != null ? translated : text;
    }

    /**
     * Translates a single tooltip line.
     */
    public static Component tooltip(Component text) {
        if (text == null || !PrivoRio.isActive()
                || !PrivoRio.config.translateTooltips) {
            return text;
        }
        return ComponentTranslator.translate(text, false);
    }

    /**
     * Translates each tooltip line and RETURNS a new list; the original list
     * is left untouched.
     */
    public static List<Component> tooltipList(List<Component> lines) {
        // A null or empty list is returned as is. Otherwise a new list is always returned, even if
        // no line changed.
        if (lines == null || lines.isEmpty() || !PrivoRio.isActive()
                || !PrivoRio.config.translateTooltips) {
            return lines;
        }
        List<Component> translated = new ArrayList<>(lines.size());
        for (Component line : lines) {
            translated.add(ComponentTranslator.translate(line, false));
        }
        return translated;
    }
}
