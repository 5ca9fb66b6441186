package com.privorio.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Glossário: termos (nomes próprios) que devem ser <b>blindados</b> da tradução.
 */
public final class Glossary {

    private final List<String> terms;

    private Glossary(List<String> terms) { this.terms = terms; }

    /** Constrói a partir do JSON (chaves iniciadas por "_" são ignoradas). */
    public static Glossary fromJson(String json) {
        Set<String> found = new LinkedHashSet<>();
        // The root must be a JSON object, or getAsJsonObject throws. Root keys are categories and
        // are never added as terms.
        collectObject(JsonParser.parseString(json).getAsJsonObject(), found, true);
        // ordem: mais longos primeiros -> num alternation, um termo-prefixo não engole outro mais específico.
        List<String> sorted = new ArrayList<>(found);
        sorted.sort(Comparator.comparingInt(String::length).reversed());
        // The stored list is immutable, and its longest-first order is what pattern() relies on.
        return new Glossary(List.copyOf(sorted));
    }

    private static void collectObject(JsonObject obj, Set<String> out, boolean isRoot) {
        for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
            String key = e.getKey();
            if (key.startsWith("_")) continue;
            // Na raiz as chaves são categorias; mais fundo, chave com maiúscula inicial é um termo.
            if (!isRoot && !key.isEmpty() && Character.isUpperCase(key.charAt(0))) out.add(key);
            collectValue(e.getValue(), out);
        }
    }

    private static void collectValue(JsonElement value, Set<String> out) {
        if (value.isJsonArray()) {
            for (JsonElement v : value.getAsJsonArray()) collectValue(v, out);
        } else if (value.isJsonObject()) {
            collectObject(value.getAsJsonObject(), out, false);
        } else if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
            // The length check runs on the stripped text, so surrounding spaces don't help a short
            // term pass.
            String term = value.getAsString().strip();
            // Termos com menos de 3 caracteres casariam texto comum.
            if (term.length() >= 3) out.add(term);
        }
    }

    public int size() { return terms.size(); }

    /** Pattern que casa qualquer termo do glossário, sem letra colada antes ou depois. */
    public Pattern pattern() {
        // The lookarounds test only ASCII letters. An accented letter or a digit next to a term
        // does not block the match.
        StringBuilder sb = new StringBuilder("(?<![A-Za-z])(?:");
        for (int i = 0; i < terms.size(); i++) {
            if (i > 0) sb.append('|');
            // quote makes regex characters inside a term match literally.
            sb.append(Pattern.quote(terms.get(i)));
        }
        sb.append(")(?![A-Za-z])");
        return Pattern.compile(sb.toString());
    }
}
