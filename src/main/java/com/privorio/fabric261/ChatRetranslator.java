package com.privorio.fabric261;

import com.privorio.PrivoRio;
import com.privorio.fabric261.mixin.ChatComponentAccessor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.network.chat.Component;

/**
 * Retraduz linhas de chat que foram exibidas antes de a tradução ficar pronta:
 * o Component original é rastreado e, quando a tradução passa a existir, o
 * {@code GuiMessage} correspondente na lista do {@code ChatComponent} é trocado
 * por um com o texto traduzido e o chat é atualizado.
 *
 * <p>Lista/refresh acessados via accessor; qualquer falha desativa a feature
 * permanentemente, em vez de derrubar o jogo.
 */
public final class ChatRetranslator {
    private ChatRetranslator() {}

    /** Quantos objetos rastrear no máximo, para não crescer sem limites. */
    private static final int MAX_PENDING = 40;

    /** Janela em que a tradução ainda pode chegar. */
    private static final long WINDOW_MS = 15_000L;

    /** Entrada em espera: o Component cru exibido + prazo de expiração. */
    private record Pending(Component original, long deadlineMs) {}

    /**
     * Rastreadas em ordem de inserção. Removidas assim que retraduzidas, quando ficam
     * mais velhas que {@link #WINDOW_MS} ou por overflow de {@link #MAX_PENDING}.
     */
    private static final Deque<Pending> PENDING = new ArrayDeque<>();

    /** Desativa permanentemente após a primeira falha. */
    private static volatile boolean broken = false;

    /**
     * Rastreia {@code original} para retradução futura. Se já estiver rastreado,
     * preserva o prazo original.
     */
    public static void track(Component original) {
        // Entries are not tracked while the feature is broken or disabled in config.
        if (original == null || broken || !PrivoRio.config.retranslateChat) return;
        synchronized (PENDING) {
            for (Pending p : PENDING) {
                // Identity match: the chat list holds this same instance, so equal but distinct
                // Components are tracked separately.
                if (p.original() == original) return; // já na fila, prazo preservado
            }
            // The deadline is fixed here; re-tracking the same instance never extends it.
            PENDING.addLast(new Pending(original, System.currentTimeMillis() + WINDOW_MS));
            while (PENDING.size() > MAX_PENDING) PENDING.removeFirst();
        }
    }

    /**
     * Chamado a cada tick. Verifica os objetos rastreados e substitui, na lista do
     * chat, as linhas cuja tradução já está disponível, mantendo posição e metadados.
     */
    public static void tick(Minecraft client) {
        // Reading isEmpty outside the lock is only a cheap early exit; the real scan is locked.
        if (broken || PENDING.isEmpty() || !PrivoRio.isActive()) return;

        // Coleta as entradas já traduzíveis; expiradas saem do rastreamento.
        List<Pending> ready = new ArrayList<>();
        long now = System.currentTimeMillis();
        synchronized (PENDING) {
            Iterator<Pending> it = PENDING.iterator();
            while (it.hasNext()) {
                Pending p = it.next();
                // Expired entries are dropped before checking, even if a translation exists now.
                if (p.deadlineMs() < now) { it.remove(); continue; }
                Component translated = ComponentTranslator.translate(p.original(), true);
                // translate returns the same instance when nothing changed, so identity tells
                // whether a translation is available.
                if (translated != p.original()) {
                    // Tradução disponível: a entrada sai de PENDING e vai para a troca abaixo.
                    ready.add(new Pending(p.original(), 0L));
                    it.remove();
                }
            }
        }
        if (ready.isEmpty()) return;

        try {
            // Entries in ready have already left PENDING; if the chat is unavailable they are
            // lost, not retried.
            ChatComponent chat = client.gui != null ? client.gui.getChat() : null;
            if (chat == null) return;
            List<GuiMessage> messages = ((ChatComponentAccessor) chat).privorio$getMessages();
            boolean anyReplaced = false;
            for (Pending p : ready) {
                for (int i = 0; i < messages.size(); i++) {
                    GuiMessage line = messages.get(i);
                    // Identity match again; lines no longer in the list are silently dropped.
                    if (line.content() != p.original()) continue;
                    // Translated again here, so the line shows what the engine returns at this
                    // moment.
                    Component translated = ComponentTranslator.translate(p.original(), true);
                    messages.set(i, new GuiMessage(
                            line.addedTime(), translated, line.signature(), line.source(), line.tag()));
                    anyReplaced = true;
                    // Only the first matching line is replaced per entry.
                    break;
                }
            }
            // The refresh runs only when the list actually changed.
            if (anyReplaced) ((ChatComponentAccessor) chat).privorio$refresh();
        } catch (Throwable t) {
            // Internos do chat incompatíveis: a feature é desligada e o jogo segue.
            broken = true;
            // After this the flag stays set, so tick and track return at once from now on.
            System.err.println("[PrivoRio] Retradução de chat desativada (incompatibilidade): " + t);
        }
    }
}
