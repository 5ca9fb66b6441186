package com.privorio.core;

import java.util.regex.Pattern;

/**
 * Heurística: "isto parece texto humano que vale a pena enviar ao tradutor?".
 *
 * <p>Traduz se houver ao menos um token que não seja comando, ID de item ou número e que tenha
 * pelo menos 3 letras (caracteres PUA não contam).
 */
public final class Translatables {

    private Translatables() {}

    // IDs de item: BLOCK_ABILITY, WITHER_HELMET etc.
    private static final Pattern ITEM_ID = Pattern.compile("^[A-Z0-9]+(?:_[A-Z0-9]+)+$");

    // Números, %, separadores e parênteses.
    private static final Pattern NUMERIC = Pattern.compile("^[+\\-]?[\\d.,:%xX/()\\[\\]]+$");

    // Formatação de cor Minecraft.
    private static final Pattern FORMATTING_CODE = Pattern.compile("§.");

    public static boolean shouldTranslate(String text) {
        if (text == null) return false;

        // Remove formatação antes de decidir.
        String plain = FORMATTING_CODE.matcher(text).replaceAll("").strip();
        // This is checked after removing § codes, so a string of only codes and spaces is never
        // sent.
        if (plain.isEmpty()) return false;

        // Comandos nunca.
        if (plain.startsWith("/")) return false;

        // "+150 Damage" passes because of "Damage". "§a+25%" and "WITHER_HELMET x2" do not, since
        // x2 counts as numeric.
        for (String token : plain.split("\\s+")) {
            if (token.isEmpty()) continue;
            if (token.startsWith("/")) continue;                  // token-comando dentro da frase
            if (ITEM_ID.matcher(token).matches()) continue;
            if (NUMERIC.matcher(token).matches()) continue;
            // A token like "HP:" has only 2 letters and is not enough on its own.
            if (countLetters(token) >= 3) return true;
        }
        return false;
    }

    private static int countLetters(String token) {
        int letters = 0;
        for (int i = 0; i < token.length(); i++) {
            char c = token.charAt(i);
            // This uses the same private-use range that PlaceholderCodec protects.
            if (c < '\uE000' || c > '\uF8FF') {
                if (Character.isLetter(c)) letters++;
            }
        }
        return letters;
    }
}
