package com.privorio.fabric261;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parser puro do prefixo {@code $} no campo de chat (no começo do texto ou logo
 * depois de um espaço):
 * <ul>
 *   <li>{@code $mensagem} → traduz para inglês</li>
 *   <li>{@code $es/mensagem} → idioma explícito (2-3 letras antes da barra)</li>
 *   <li>{@code $$mensagem} → envia texto literal começando com $</li>
 * </ul>
 */
public final class OutgoingPrefixParser {
    private OutgoingPrefixParser() {}

    public enum Kind { NONE, TRANSLATE, ESCAPE, INVALID_LANG }

    /**
     * @param prefix texto ANTES do gatilho {@code $} (vazio se o gatilho for o
     *               primeiro caractere do campo)
     * @param lang   código do idioma digitado, minúsculo (preservado mesmo quando
     *               não está em {@link #LANGS}, com {@link Kind#INVALID_LANG})
     */
    public record Parsed(Kind kind, String prefix, String lang, String text) {}

    /**
     * Shared result for every "nothing to do" case.
     */
    private static final Parsed NONE = new Parsed(Kind.NONE, "", "", "");

    /** Códigos de idioma suportados e seus nomes, em ordem de exibição. */
    public static final Map<String, String> LANGS = new LinkedHashMap<>();
    static {
        // Insertion order is the popup's display order, and the number of entries sets the popup
        // height.
        LANGS.put("en", "Inglês (padrão)");
        LANGS.put("es", "Espanhol");
        LANGS.put("de", "Alemão");
        LANGS.put("fr", "Francês");
        LANGS.put("it", "Italiano");
        LANGS.put("ru", "Russo");
        LANGS.put("ja", "Japonês");
        LANGS.put("zh", "Chinês");
        LANGS.put("ko", "Coreano");
    }

    /** Gatilho: '$' no começo, ou '$' depois de um espaço (em qualquer lugar do texto). */
    private static int triggerIndex(String raw) {
        // Requires a non-empty string; both public callers check for that first.
        if (raw.charAt(0) == '$') return 0;
        for (int i = 1; i < raw.length(); i++) {
            // Only the first qualifying '$' counts. Example: "a $b $c" gives 2.
            if (raw.charAt(i) == '$' && raw.charAt(i - 1) == ' ') return i;
        }
        return -1;
    }

    /**
     * O fragmento de idioma que o jogador está digitando agora ({@code ""} para "só
     * apertou $", até 3 letras), ou null se ainda não está nessa etapa. Usado pelo
     * popup de sugestão enquanto ainda não há um {@code '/'}.
     */
    public static String langFragment(String raw) {
        if (raw == null || raw.isEmpty()) return null;
        int trigger = triggerIndex(raw);
        if (trigger < 0) return null;
        String rest = raw.substring(trigger + 1);
        if (rest.isEmpty()) return "";
        // Lowercased, so "$ES" suggests "es"; four or more letters, or any non-letter, hides the
        // popup.
        if (rest.length() <= 3 && isLetters(rest)) return rest.toLowerCase();
        return null;
    }

    /** Códigos que começam com o fragmento digitado — ordem de inserção preservada. */
    public static List<String> suggest(String fragment) {
        List<String> out = new ArrayList<>();
        for (String code : LANGS.keySet()) {
            // An empty fragment matches every code.
            if (code.startsWith(fragment)) out.add(code);
        }
        return out;
    }

    public static Parsed parse(String raw) {
        if (raw == null || raw.isEmpty()) return NONE;
        int trigger = triggerIndex(raw);
        if (trigger < 0) return NONE;
        String prefix = raw.substring(0, trigger);
        String rest = raw.substring(trigger + 1);
        // $$ envia texto literal começado por $.
        if (rest.startsWith("$")) return new Parsed(Kind.ESCAPE, prefix, "", prefix + rest);
        // $xx/mensagem: idioma explícito.
        int slash = rest.indexOf('/');
        // The slash must come after 2 or 3 letters. "spa/x" is an unknown code; "e/x" falls
        // through and translates "e/x" to English.
        if (slash >= 2 && slash <= 3 && isLetters(rest.substring(0, slash))) {
            String code = rest.substring(0, slash).toLowerCase();
            String text = rest.substring(slash + 1);
            // An unknown code is reported even when the text after the slash is still blank.
            if (!LANGS.containsKey(code)) {
                // Sintaxe de idioma reconhecida, mas código desconhecido.
                return new Parsed(Kind.INVALID_LANG, prefix, code, text);
            }
            // A known code with blank text yields NONE until more is typed.
            if (text.isBlank()) return NONE; // continua digitando
            return new Parsed(Kind.TRANSLATE, prefix, code, text);
        }
        if (rest.isBlank()) return NONE; // ainda sem texto para traduzir
        // Sem código de idioma: traduz para inglês.
        return new Parsed(Kind.TRANSLATE, prefix, "en", rest);
    }

    private static boolean isLetters(String s) {
        if (s.isEmpty()) return false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // ASCII letters only; accented letters make the check fail.
            boolean lower = c >= 'a' && c <= 'z';
            boolean upper = c >= 'A' && c <= 'Z';
            if (!lower && !upper) return false;
        }
        return true;
    }

}
