package com.privorio.neoforge;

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
 * NeoForge port of ComponentTranslator.
 *
 * Splits text into styled leaves, translates them and rebuilds the text with each
 * leaf's style. When nothing was translated the original object is returned.
 */
public final class ComponentTranslator {

    private ComponentTranslator() {}

    private record Leaf(Style style, String content) {}

    /** Prefixo de remetente ("Nick: " ou "Canal > Nick: "), que precisa conter um ']'
     *  antes do primeiro ':' (tag de guild, emblema...). O prefixo fica intacto e só
     *  o restante da mensagem é traduzido. */
    private static final Pattern CHAT_SENDER = Pattern.compile(
            "^((?:[A-Za-z-]+ > )?(?=[^:]*\\])[^:]{1,64}: )(.*)$", Pattern.DOTALL);

    /**
     * Translate a Component, preserving each leaf's style. chatContext
     * = prefixos de remetente do chat ficam intactos.
     */
    public static Component translate(Component original, boolean chatContext) {
        // Returning the input unchanged lets callers test out == original to mean "not
        // translated".
        if (original == null || !PrivoRio.isActive()) return original;
        try {
            List<Leaf> leaves = new ArrayList<>();
            original.visit((style, content) -> {
                // Empty segments are skipped, so a component with only empty text yields no leaves
                // and comes back as the same object.
                if (!content.isEmpty()) leaves.add(new Leaf(style, content));
                return Optional.empty();
            }, Style.EMPTY);

            List<Leaf> translated = translateLeaves(leaves, chatContext);
            if (translated == null) return original; // nada mudou — keep identity

            // The result is rebuilt as literal siblings under an empty root, so non-literal
            // contents end up as fixed text carrying the leaf's style.
            MutableComponent result = Component.empty();
            for (Leaf leaf : translated) {
                result.append(Component.literal(leaf.content()).setStyle(leaf.style()));
            }
            return result;

        } catch (Throwable t) {
            // Failures fall back to the original, which callers treat the same as "no translation
            // yet".
            System.err.println("[PrivoRio] Erro traduzindo Component: " + t);
            return original;
        }
    }

    /**
     * Translate an OrderedText (FormattedCharSequence) by grouping consecutive
     * characters that share the same Style into leaves, translating, and
     * reconstructing via forward() + composite().
     */
    public static FormattedCharSequence translateSequence(FormattedCharSequence original) {
        if (original == null || !PrivoRio.isActive()) return original;
        try {
            List<Leaf> leaves = new ArrayList<>();
            StringBuilder run = new StringBuilder();
            Style[] runStyle = new Style[1];
            original.accept((index, style, codePoint) -> {
                // A run breaks only when the style is not equal to the previous one. Example: red
                // "ab" then blue "c" gives the leaves "ab" and "c".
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

            // Sequences never get the chat sender-prefix handling.
            List<Leaf> translated = translateLeaves(leaves, false);
            if (translated == null) return original;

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

    /**
     * Translate a list of styled leaves, preserving each leaf's original Style.
     * Returns null when no leaf was actually translated so the caller can
     * return the original object (identity preserved).
     */
    private static List<Leaf> translateLeaves(List<Leaf> leaves, boolean chatContext) {
        if (leaves.isEmpty()) return null;

        // Above the threshold all leaves are merged into one, and per-leaf styling is lost.
        // Example: "a", "bcd", "ef" becomes "abcdef" with the style of "bcd". On equal lengths the
        // earliest leaf wins.
        if (leaves.size() <= PrivoRio.config.leafCollapseThreshold) {
            // Simple per-leaf translation.
            List<Leaf> result = new ArrayList<>(leaves.size());
            boolean changed = false;
            for (Leaf leaf : leaves) {
                String translated = translateString(leaf.content(), chatContext);
                // One translated leaf is enough to return the whole list. Leaves that were not
                // translated keep their text.
                if (translated != null) changed = true;
                result.add(new Leaf(leaf.style(), translated != null ? translated : leaf.content()));
            }
            return changed ? result : null;
        }

        // Over threshold: concatenate all content, translate once, use dominant style.
        StringBuilder joined = new StringBuilder();
        Leaf dominant = leaves.get(0);
        for (Leaf leaf : leaves) {
            joined.append(leaf.content());
            if (leaf.content().length() > dominant.content().length()) dominant = leaf;
        }
        String translated = translateString(joined.toString(), chatContext);
        if (translated == null) return null;
        return List.of(new Leaf(dominant.style(), translated));
    }

    /**
     * No chat, separa o prefixo de remetente da mensagem e traduz só a mensagem,
     * reinjetando o prefixo depois. Texto sem esse prefixo é traduzido inteiro.
     */
    private static String translateString(String content, boolean chatContext) {
        if (chatContext) {
            // Example: "[VIP] Nick: hello" gives the prefix "[VIP] Nick: " and the message
            // "hello". "Nick: hello" has no ']' before the ':', so it is translated whole, prefix
            // included.
            Matcher m = CHAT_SENDER.matcher(content);
            if (m.matches()) {
                String senderPrefix = m.group(1);
                String message = m.group(2);
                String translated = PrivoRio.engine.translateOrNull(message);
                if (translated == null) return null; // prefixo conhecido, sem tradução pronta
                String out = senderPrefix + translated;
                PrivoRio.engine.markOwn(out); // marca o resultado como texto próprio
                return out;
            }
        }
        // Non-chat text, and chat text without a recognized prefix, is translated as one string.
        return PrivoRio.engine.translateOrNull(content);
    }

}
