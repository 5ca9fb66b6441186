package com.privorio.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Palavra → substituto, aplicado sobre o texto já traduzido.
 * <p>
 * O match não diferencia caixa; a caixa da ocorrência é repassada ao substituto.
 */
public final class Substitutions {

    private final Map<String, String> rules;

    private Substitutions(Map<String, String> rules) { this.rules = rules; }

    public static Substitutions fromJson(String json) {
        Map<String, String> rules = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(json).getAsJsonObject().entrySet()) {
            // Keys starting with "_" and blank keys are skipped, and so are values that are not
            // strings.
            if (e.getKey().startsWith("_") || e.getKey().isBlank()) continue;
            if (e.getValue().isJsonPrimitive() && e.getValue().getAsJsonPrimitive().isString()) {
                rules.put(e.getKey(), e.getValue().getAsString());
            }
        }
        // The LinkedHashMap keeps the file's order, so rules whose keys overlap apply in that order.
        return new Substitutions(rules);
    }

    public int size() { return rules.size(); }

    public String apply(String text) {
        String result = text;
        for (Map.Entry<String, String> rule : rules.entrySet()) {
            // Each rule runs on the output of the previous ones, so a later rule can rewrite an
            // earlier substitute.
            result = replaceIgnoreCase(result, rule.getKey(), rule.getValue());
        }
        return result;
    }

    /**
     * Substitui preservando a caixa da ocorrência (best-effort: só ALL-CAPS e maiúscula inicial são repassadas;
     * o resto fica com o substituto como está).
     */
    private static String replaceIgnoreCase(String text, String find, String replace) {
        String lowerText = text.toLowerCase();
        String lowerFind = find.toLowerCase();
        int from = 0;
        int idx;
        StringBuilder out = null;
        while ((idx = lowerText.indexOf(lowerFind, from)) >= 0) {
            if (out == null) out = new StringBuilder(text.length());
            out.append(text, from, idx);
            out.append(matchCase(text.substring(idx, idx + find.length()), replace));
            // Advancing by find.length(), which is never zero since blank keys are rejected, ends
            // the loop and makes matches non-overlapping.
            from = idx + find.length();
        }
        if (out == null) return text;
        out.append(text.substring(from));
        return out.toString();
    }

    private static String matchCase(String found, String replacement) {
        if (replacement.isEmpty() || found.isEmpty()) return replacement;
        // The lower-case check keeps strings without letters, like "123", from counting as all
        // caps.
        boolean allUpper = found.equals(found.toUpperCase()) && !found.equals(found.toLowerCase());
        if (allUpper) return replacement.toUpperCase();
        if (Character.isUpperCase(found.charAt(0))) {
            // For example, "Dano" with "dmg" gives "Dmg", "DANO" gives "DMG", and "dAno" gives
            // "dmg".
            return Character.toUpperCase(replacement.charAt(0)) + replacement.substring(1);
        }
        return replacement;
    }
}
