package com.privorio.mc;

import com.privorio.PrivoRio;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5250;
import net.minecraft.class_5481;

/**
 * Reconstrói um texto com cada LEAF (trecho contíguo de texto com um único estilo) traduzido,
 * preservando cores/estilos. Se a mensagem tem poucos leaves (até um threshold configurável),
 * traduzimos cada leaf separadamente, preservando cores. Se tem muitos leaves, juntamos tudo,
 * traduzimos como uma só string e colocamos o resultado no estilo do leaf mais longo.
 *
 * <p>O resultado é um texto plano de literais; os estilos (incluindo hoverEvent, clickEvent e
 * insertion) são mantidos, só as strings dos leaves mudam.
 */
public final class TextTranslator {
    private TextTranslator() {
    }

    /**
     * @param chatContext quando {@code true} (mensagens de chat), o prefixo do remetente reconhecido
     *                    por {@link #CHAT_SENDER} NÃO é enviado ao serviço de tradução: apenas o
     *                    conteúdo da mensagem é mandado, e o prefixo é remontado na frente da
     *                    tradução. Passe {@code false} para HUD e tooltips.
     */
    public static class_2561 translate(class_2561 original, boolean chatContext) {
        if (original == null || !PrivoRio.isActive()) return original;
        try {
            List<Leaf> leaves = new ArrayList<>();
            // Returning Optional.empty() keeps the visit going over every part. Empty parts are
            // skipped, so they don't count toward leafCollapseThreshold.
            original.method_27658((style, content) -> {
                if (!content.isEmpty()) leaves.add(new Leaf(style, content));
                return Optional.empty();
            }, class_2583.field_24360);
            List<Leaf> newLeaves = translateLeaves(leaves, chatContext);
            // Returning the original instance, not a copy, is how callers tell that nothing was
            // translated yet.
            if (newLeaves == null) return original;
            // The root is empty. Each leaf carries its own style as a literal child.
            class_5250 result = class_2561.method_43473();
            for (Leaf l : newLeaves) {
                result.method_10852(class_2561.method_43470(l.content()).method_10862(l.style()));
            }
            return result;
        } catch (Throwable t) {
            // Throwable de propósito: erros de ligação (ex.: AbstractMethodError) não são Exception,
            // e a mensagem original precisa continuar aparecendo.
            System.err.println("[PrivoRio] Erro traduzindo Text: " + t);
            return original;
        }
    }

    /**
     * Par de estilo/texto de um trecho contíguo, vindo tanto de um Text quanto de um OrderedText.
     */
    private record Leaf(class_2583 style, String content) {
    }

    // Cabeçalho do remetente: canal opcional ("Canal > "), um ']' antes do ':' (ex.: "[RANK] Nome: msg")
    private static final Pattern CHAT_SENDER = Pattern.compile("^((?:[A-Za-z-]+ > )?(?=[^:]*\\])[^:]{1,64}: )(.*)$", Pattern.DOTALL);

    private static String translateString(String content, boolean chatContext) {
        if (chatContext) {
            // Example: "[VIP] Steve: hi" splits into prefix "[VIP] Steve: " and body "hi". "Steve:
            // hi" has no ']' before the ':', so it does not match and the whole string is sent.
            Matcher m = CHAT_SENDER.matcher(content);
            if (m.matches()) {
                String prefix = m.group(1);
                String cached = PrivoRio.engine.translateOrNull(m.group(2));
                if (cached == null) {
                    // Without a translation for the body, the whole leaf keeps its original text.
                    return null;
                }
                String finalOut = prefix + cached;
                // The assembled output is marked as our own, so the chat mixin does not translate
                // it a second time.
                PrivoRio.engine.markOwn(finalOut);
                return finalOut;
            }
        }
        return PrivoRio.engine.translateOrNull(content);
    }

    public static class_5481 translateOrdered(class_5481 original) {
        if (original == null || !PrivoRio.isActive()) return original;
        try {
            List<Leaf> leaves = new ArrayList<>();
            StringBuilder run = new StringBuilder();
            // A one-element array, because the lambda cannot assign to a local variable.
            class_2583[] runStyle = new class_2583[1];
            original.accept((index, style, codePoint) -> {
                // A leaf is closed when the style changes. Example: "ab" in red followed by "c" in
                // blue gives two leaves, "ab" and "c".
                if (runStyle[0] != null && !style.equals(runStyle[0]) && run.length() > 0) {
                    leaves.add(new Leaf(runStyle[0], run.toString()));
                    run.setLength(0);
                }
                runStyle[0] = style;
                run.appendCodePoint(codePoint);
                return true;
            });
            // Flushes the last run, which no later style change would close.
            if (run.length() > 0 && runStyle[0] != null) {
                leaves.add(new Leaf(runStyle[0], run.toString()));
            }
            // OrderedText never uses the chat context, so any sender prefix is translated along
            // with the rest.
            List<Leaf> newLeaves = translateLeaves(leaves, false);
            if (newLeaves == null) return original;
            List<class_5481> parts = new ArrayList<>(newLeaves.size());
            for (Leaf l : newLeaves) {
                parts.add(class_5481.method_30747(l.content(), l.style()));
            }
            return class_5481.method_30749(parts);
        } catch (Throwable t) {
            System.err.println("[PrivoRio] Erro traduzindo OrderedText: " + t);
            return original;
        }
    }

    private static List<Leaf> translateLeaves(List<Leaf> leaves, boolean chatContext) {
        // Empty input gives null, and the caller then returns the original.
        if (leaves.isEmpty()) return null;

        // At or below the threshold, each leaf is translated on its own and keeps its colour. A
        // leaf with no translation keeps its text, and the result counts as changed if at least
        // one leaf was translated.
        if (leaves.size() <= PrivoRio.config.leafCollapseThreshold) {
            List<Leaf> newLeaves = new ArrayList<>(leaves.size());
            boolean anyChanged = false;
            for (Leaf leaf : leaves) {
                String translated = translateString(leaf.content(), chatContext);
                if (translated != null) anyChanged = true;
                newLeaves.add(new Leaf(leaf.style(), translated != null ? translated : leaf.content()));
            }
            return anyChanged ? newLeaves : null;
        } else {
            // Muitos leaves: junta e traduz como uma string só, e põe o resultado no estilo
            // do leaf mais longo.
            StringBuilder joined = new StringBuilder();
            // The first leaf wins ties, because only a strictly longer leaf replaces it.
            Leaf dominant = leaves.get(0);
            for (Leaf l : leaves) {
                joined.append(l.content());
                if (l.content().length() > dominant.content().length()) dominant = l;
            }
            // In chat, the sender pattern is matched against the whole joined string, not against
            // a single leaf.
            String translated = translateString(joined.toString(), chatContext);
            if (translated == null) return null;
            return List.of(new Leaf(dominant.style(), translated));
        }
    }
}
