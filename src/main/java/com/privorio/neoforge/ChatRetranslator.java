package com.privorio.neoforge;

import com.privorio.PrivoRio;
import com.privorio.neoforge.mixin.ChatComponentAccessor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.GuiMessage;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;

/**
 * Mensagens de chat que entraram sem tradução pronta ficam numa fila por até 15s
 * (no máximo 40 entradas). Quando a tradução fica pronta, a linha correspondente
 * no buffer do ChatComponent é trocada pela versão traduzida.
 */
public final class ChatRetranslator {

    /**
     * Chat lines that showed untranslated text are requeued here. They are matched by object
     * identity only, so copies of a Component are never recognized.
     */
    private ChatRetranslator() {}

    private static final int MAX_PENDING = 40;
    private static final long WINDOW_MS = 15_000L;

    private record Pending(Component original, long deadlineMs) {}

    private static final Deque<Pending> PENDING = new ArrayDeque<>();

    /** Desliga a retradução após a primeira falha ao acessar o ChatComponent. */
    private static volatile boolean broken = false;

    /**
     * A Component already queued (same reference) is ignored. With 41 entries the oldest is
     * dropped, so at most 40 stay queued, each for 15s from its first track.
     */
    public static void track(Component original) {
        if (original == null || broken || !PrivoRio.config.retranslateChat) return;
        synchronized (PENDING) {
            for (Pending p : PENDING) {
                if (p.original() == original) return;
            }
            PENDING.addLast(new Pending(original, System.currentTimeMillis() + WINDOW_MS));
            while (PENDING.size() > MAX_PENDING) PENDING.removeFirst();
        }
    }

    /** Chamado no ClientTickEvent.Post. Quase no-op quando a fila está vazia. */
    public static void tick(Minecraft client) {
        if (broken || PENDING.isEmpty() || !PrivoRio.isActive()) return;
        List<Pending> ready = new ArrayList<>();
        long now = System.currentTimeMillis();
        synchronized (PENDING) {
            Iterator<Pending> it = PENDING.iterator();
            while (it.hasNext()) {
                Pending p = it.next();
                // Expired entries are removed without touching chat. The comparison is strict, so
                // an entry whose deadline equals now survives one more pass.
                if (p.deadlineMs() < now) {
                    it.remove();
                    continue;
                }
                // A tradução já está pronta? Então move para a lista de prontas.
                if (ComponentTranslator.translate(p.original(), true) != p.original()) {
                    ready.add(new Pending(p.original(), 0L));
                    it.remove();
                }
            }
        }
        if (ready.isEmpty()) return;

        // Chat edits run outside the lock. Any Throwable sets broken, which stops both track and
        // tick for the rest of the session.
        try {
            ChatComponent chat = client.gui != null ? client.gui.getChat() : null;
            if (chat == null) return;
            List<GuiMessage> messages = ((ChatComponentAccessor) chat).privorio$getMessages();
            boolean anyReplaced = false;
            for (Pending p : ready) {
                for (int i = 0; i < messages.size(); i++) {
                    GuiMessage line = messages.get(i);
                    // Only the first line holding this exact object is replaced. Lines that copied
                    // the Component are left alone.
                    if (line.content() != p.original()) continue;
                    Component translated = ComponentTranslator.translate(p.original(), true);
                    // Time, signature and tag are kept, so only the visible content changes.
                    messages.set(i, new GuiMessage(line.addedTime(), translated, line.signature(), line.tag()));
                    anyReplaced = true;
                    break;
                }
            }
            if (anyReplaced) {
                ((ChatComponentAccessor) chat).privorio$refresh();
            }
        } catch (Throwable t) {
            broken = true;
            System.err.println("[PrivoRio] Retradução de chat desativada (incompatibilidade): " + t);
        }
    }
}
