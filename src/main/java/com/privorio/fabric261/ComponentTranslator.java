package com.privorio.fabric261;

import com.privorio.PrivoRio;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/**
 * Tradução de uma árvore de {@link Component} (ou de um {@link FormattedCharSequence})
 * preservando o estilo de cada folha ({@link Leaf}): cores, negrito, ClickEvent e
 * HoverEvent ficam intactos, só o texto é traduzido.
 */
public final class ComponentTranslator {
    private ComponentTranslator() {}

    /** Trecho de texto com um estilo único. */
    private record Leaf(Style style, String content) {}

    /** Traduz {@code original}; devolve o próprio original se nada mudou ou em caso de erro. */
    public static Component translate(Component original, boolean chatContext) {
        // Returning the very same instance is how callers detect "no translation" by identity.
        if (original == null || !PrivoRio.isActive()) return original;
        try {
            List<Leaf> leaves = new ArrayList<>();
            original.visit((style, content) -> {
                // Empty pieces are skipped; hasMidWordBoundary reads first and last characters and
                // needs non-empty leaves.
                if (!content.isEmpty()) leaves.add(new Leaf(style, content));
                return Optional.empty();
            }, Style.EMPTY);
            List<Leaf> translated = translateLeaves(leaves, chatContext);
            if (translated == null) return original; // nada a traduzir — zero alocação
            MutableComponent result = Component.empty();
            for (Leaf leaf : translated) {
                // The result is a flat list of literal children under an empty root; per-leaf
                // styles survive, the original tree shape does not.
                result.append(Component.literal(leaf.content()).setStyle(leaf.style()));
            }
            return result;
        } catch (Throwable t) {
            System.err.println("[PrivoRio] Erro traduzindo Component: " + t);
            return original; // texto original nunca se perde
        }
    }

    /**
     * Traduz um {@link FormattedCharSequence}: agrupa os code points em folhas por
     * estilo contíguo, traduz e remonta preservando o estilo de cada folha.
     */
    public static FormattedCharSequence translateSequence(FormattedCharSequence original) {
        if (original == null || !PrivoRio.isActive()) return original;
        try {
            List<Leaf> leaves = new ArrayList<>();
            StringBuilder run = new StringBuilder();
            Style[] runStyle = new Style[1];
            original.accept((index, style, codePoint) -> {
                // A new leaf starts when the style changes by equals; the one-element array holds
                // state the lambda cannot keep in a local.
                if (runStyle[0] != null && !style.equals(runStyle[0]) && run.length() > 0) {
                    leaves.add(new Leaf(runStyle[0], run.toString()));
                    run.setLength(0);
                }
                runStyle[0] = style;
                run.appendCodePoint(codePoint);
                return true;
            });
            if (run.length() > 0 && runStyle[0] != null) {
                leaves.add(new Leaf(runStyle[0], run.toString()));
            }
            // Sequences never get chat context, so no sender prefix is protected here.
            List<Leaf> translated = translateLeaves(leaves, false);
            if (translated == null) return original; // nada a traduzir — zero alocação
            List<FormattedCharSequence> parts = new ArrayList<>(translated.size());
            for (Leaf leaf : translated) {
                parts.add(FormattedCharSequence.forward(leaf.content(), leaf.style()));
            }
            return FormattedCharSequence.composite(parts);
        } catch (Throwable t) {
            System.err.println("[PrivoRio] Erro traduzindo FormattedCharSequence: " + t);
            return original;
        }
    }

    /** Traduz lista de {@link Leaf}: muitas folhas cortadas no meio de palavras (e sem
     *  ClickEvent) viram um chunk único traduzido todo junto; senão traduz cada folha
     *  independentemente. Devolve {@code null} se NADA mudou. */
    private static List<Leaf> translateLeaves(List<Leaf> leaves, boolean chatContext) {
        // An empty list counts as unchanged.
        if (leaves.isEmpty()) return null;
        // Folhas com ClickEvent nunca fundem: fundir perderia a estrutura do clique.
        if (leaves.size() > PrivoRio.config.leafCollapseThreshold
                && hasMidWordBoundary(leaves) && !hasClickEvent(leaves)) {
            // Chunk único: a folha MAIOR carrega o estilo dominante.
            StringBuilder joined = new StringBuilder();
            // Strict > keeps the earliest leaf on ties. Example: "Hel", "lo wor", "ld" join as
            // "Hello world" styled like "lo wor".
            Leaf dominant = leaves.get(0);
            for (Leaf leaf : leaves) {
                joined.append(leaf.content());
                if (leaf.content().length() > dominant.content().length()) dominant = leaf;
            }
            String translated = translateString(joined.toString(), chatContext);
            if (translated == null) return null; // nada mudou — caller devolve o original
            // Every style except the dominant one is lost in the merged result.
            return List.of(new Leaf(dominant.style(), translated));
        }
        return translateEachLeaf(leaves, chatContext);
    }

    /** Prefixo de remetente de uma linha de chat ("[Rank] Nick: "), seguido da mensagem. */
    private static final Pattern CHAT_SENDER = Pattern.compile(
                "^((?:[A-Za-z-]+ > )?(?=[^:]*\\])[^:]{1,64}: )(.*)$",
                Pattern.DOTALL);

    /** Folha que é APENAS nick ranqueado (tags entre colchetes + nick): nunca é traduzida. */
    private static final Pattern RANKED_NICK_LEAF =
            Pattern.compile("^\\s*(?:\\[[^\\]]{1,16}\\]\\s*)+[A-Za-z0-9_]{0,16}\\s*$");

    private static List<Leaf> translateEachLeaf(List<Leaf> leaves, boolean chatContext) {
        // O prefixo de remetente do chat (medido sobre o texto completo) nunca entra
        // na tradução: folhas inteiramente dentro dele passam intactas, e a parte
        // inicial de uma folha que o atravessa é preservada.
        int senderPrefixLen = 0;
        // The prefix is measured on the joined text because a sender such as "[VIP] Nick: " can
        // span several leaves.
        if (chatContext) {
            StringBuilder joined = new StringBuilder();
            for (Leaf leaf : leaves) joined.append(leaf.content());
            Matcher m = CHAT_SENDER.matcher(joined);
            if (m.matches()) senderPrefixLen = m.group(1).length();
        }
        List<Leaf> result = new ArrayList<>(leaves.size());
        boolean changed = false;
        int offset = 0;
        for (Leaf leaf : leaves) {
            String content = leaf.content();
            int start = offset;
            offset += content.length();
            // Example with prefix length 12: leaf "[VIP] " (0..6) stays intact; for "Nick: hello"
            // (6..17) "Nick: " is kept and only "hello" is translated.
            if (offset <= senderPrefixLen) { result.add(leaf); continue; }
            String protectedHead = "";
            if (start < senderPrefixLen) {
                protectedHead = content.substring(0, senderPrefixLen - start);
                content = content.substring(senderPrefixLen - start);
            }
            // Chat context is passed on only when no prefix was found, so a leaf already cut past
            // the prefix is not matched again.
            String translated = translateString(content, chatContext && senderPrefixLen == 0);
            if (translated != null) changed = true;
            result.add(new Leaf(leaf.style(), protectedHead + (translated != null ? translated : content)));
        }
        // Null unless at least one leaf changed.
        return changed ? result : null;
    }

    private static boolean hasClickEvent(List<Leaf> leaves) {
        for (Leaf leaf : leaves) if (leaf.style().getClickEvent() != null) return true;
        return false;
    }

    private static boolean hasMidWordBoundary(List<Leaf> leaves) {
        for (int i = 1; i < leaves.size(); i++) {
            String prev = leaves.get(i - 1).content();
            String next = leaves.get(i).content();
            // Assumes no leaf is empty; both builders skip empty content.
            if (Character.isLetterOrDigit(prev.charAt(prev.length() - 1))
                    && Character.isLetterOrDigit(next.charAt(0))) {
                return true;
            }
        }
        return false;
    }

    /** Tradução de uma String. {@code null} = nada a fazer (nick puro ou sem tradução). */
    private static String translateString(String content, boolean chatContext) {
        // The nick check runs first, even in chat context.
        if (RANKED_NICK_LEAF.matcher(content).matches()) return null; // puro nick: pula
        if (chatContext) {
            // Linha de chat: prefixo de remetente fica intacto, só a mensagem é traduzida.
            Matcher m = CHAT_SENDER.matcher(content);
            if (m.matches()) {
                String senderPrefix = m.group(1);
                String message = m.group(2);
                String translated = PrivoRio.engine.translateOrNull(message);
                // If the message part has no translation, the whole string counts as unchanged.
                if (translated == null) return null;
                String out = senderPrefix + translated;
                // The full composed line, prefix included, is what gets passed to markOwn.
                PrivoRio.engine.markOwn(out);
                return out;
            }
        }
        return PrivoRio.engine.translateOrNull(content);
    }
}
