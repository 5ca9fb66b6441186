package com.privorio.mc;

import com.privorio.PrivoRio;
import com.privorio.mixin.ChatHudAccessor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_303;
import net.minecraft.class_310;
import net.minecraft.class_338;

/**
 * Retradução tardia de mensagens de chat.
 *
 * <p>A tradução do chat é BEST-EFFORT (não bloqueante): se ainda não há tradução, a mensagem
 * passa original e fica vigiada por alguns segundos. Quando a tradução fica disponível, o
 * registro da ChatHud é reescrito em-place via acessor, que depois chama {@code refresh()}.
 *
 * <p>Mensagens repetidas idênticas (mesma instância) são acompanhadas uma única vez.
 */
public final class ChatRetranslator {
    private ChatRetranslator() {}

    /** Limite de mensagens vigiadas ao mesmo tempo. */
    private static final int MAX_PENDING = 40;
    /** Após este tempo a mensagem para de ser vigiada. */
    private static final long WINDOW_MS = 15_000;

    /**
     * deadlineMs is absolute wall-clock time. Ready entries reuse this record with 0, because
     * their deadline is no longer checked.
     */
    private record Pending(class_2561 original, long deadlineMs) {}

    private static final Deque<Pending> PENDING = new ArrayDeque<>();
    /** Vira true no primeiro erro das varreduras: desliga o fallback sem poluir o log. */
    private static volatile boolean broken = false;

    /** Chamado por {@code PrivoRioHooks.chat} quando a mensagem passou original por falta de tradução. */
    public static void track(class_2561 original) {
        // Once broken is set, nothing more is tracked for the rest of the session, since the flag
        // is never reset.
        if (original == null || broken || !PrivoRio.config.retranslateChat) return;
        synchronized (PENDING) {
            // dedupe por identidade
            for (Pending p : PENDING) {
                if (p.original() == original) return;
            }
            // The deadline is 15 s from now. Past MAX_PENDING entries, the oldest are dropped
            // first, so at most 40 are watched at once.
            PENDING.addLast(new Pending(original, System.currentTimeMillis() + WINDOW_MS));
            while (PENDING.size() > MAX_PENDING) PENDING.removeFirst();
        }
    }

    /** Chamado a cada 10 ticks do client enquanto há um mundo carregado. */
    public static void tick(class_310 client) {
        // While translation is off, the queue is left untouched. Expired entries are only removed
        // on the next active scan.
        if (broken || PENDING.isEmpty() || !PrivoRio.isActive()) return;

        // 1) varredura NÃO bloqueante: o que já tem tradução está pronto; o resto expira.
        List<Pending> ready = new ArrayList<>();
        long now = System.currentTimeMillis();
        synchronized (PENDING) {
            Iterator<Pending> it = PENDING.iterator();
            while (it.hasNext()) {
                Pending p = it.next();
                if (p.deadlineMs() < now) { it.remove(); continue; }
                // marca como pronto quando a tradução já está disponível
                class_2561 translated = TextTranslator.translate(p.original(), true);
                if (translated != p.original()) {
                    ready.add(new Pending(p.original(), 0));
                    it.remove();
                }
            }
        }
        if (ready.isEmpty()) return;

        // 2) acessa os registros e substitui, se o acessor estiver disponível/compatível
        try {
            class_338 hud = client.field_1705 != null ? client.field_1705.method_1743() : null;
            // Ready entries were already removed from PENDING, so returning here drops them.
            if (hud == null) return;
            List<class_303> messages = ((ChatHudAccessor) hud).privorio$getMessages();
            boolean anyReplaced = false;
            for (Pending p : ready) {
                for (int i = 0; i < messages.size(); i++) {
                    class_303 line = messages.get(i);
                    // Matching is by identity, so only the line built from this exact instance is
                    // replaced, and only the first such line.
                    if (line.comp_893() == p.original()) {
                        // The text is translated again here because the scan kept only the
                        // original instance.
                        class_2561 translated = TextTranslator.translate(p.original(), true);
                        // Only the text changes. The other three fields of the line are copied as
                        // they were.
                        messages.set(i, new class_303(line.comp_892(), translated, line.comp_915(), line.comp_894()));
                        anyReplaced = true;
                        break;
                    }
                }
            }
            // refresh is called once, after all the replacements, rather than once per line.
            if (anyReplaced) {
                ((ChatHudAccessor) hud).privorio$refresh();
            }
        } catch (Throwable t) {
            // Throwable de propósito: erros de ligação (ex.: AbstractMethodError) não são Exception
            // e se repetiriam a cada varredura.
            broken = true;
            System.err.println("[PrivoRio] Retradução de chat desativada (incompatibilidade): " + t);
        }
    }
}
