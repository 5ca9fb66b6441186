package com.privorio.core;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Protege segmentos que o tradutor não deve traduzir (formatação §, caracteres PUA, comandos, IDs tipo
 * SKYBLOCK_*, números e termos do glossário) trocando-os por "⟦N⟧" antes de enviar, e restaura depois.
 *
 * <p>Cada placeholder lembra se havia espaço à volta do termo protegido, para reinjetar o espaço caso o
 * tradutor o tenha engolido.
 */
public final class PlaceholderCodec {

    private PlaceholderCodec() {}

    /** Proteção base (independe do glossário). */
    private static final String BASE_PROTECTED =
            "§.|[\\uE000-\\uF8FF]+|/\\S+|\\b[A-Z0-9]+(?:_[A-Z0-9]+)+\\b|[+\\-]?\\d(?:[\\d.,:]*\\d)?%?";

    /**
     * Volatile so encode sees a pattern swapped by setGlossary without locking.
     */
    private static volatile Pattern activeProtected = Pattern.compile(BASE_PROTECTED);

    /** Recompila a proteção para incluir o glossário. {@code null} volta ao padrão. */
    public static void setGlossary(Glossary glossary) {
        // Glossary terms come first, so at the same start position a term wins over the base
        // rules.
        activeProtected = glossary == null
                ? Pattern.compile(BASE_PROTECTED)
                : Pattern.compile(glossary.pattern().pattern() + '|' + BASE_PROTECTED);
    }

    /**
     * Resultado do {@link #encode}: o texto-molde e, para cada ⟦N⟧, o trecho protegido e se havia espaço
     * antes/depois dele na origem.
     */
    public record Encoded(String template,
                          List<String> values,
                          /** {@code [i]} é verdadeiro se havia espaço imediatamente antes do termo protegido {@code i}. */
                          boolean[] spaceBefore,
                          /** {@code [i]} é verdadeiro se havia espaço imediatamente depois do termo protegido {@code i}. */
                          boolean[] spaceAfter) {}

    /** Gera o texto-molde e guarda os trechos protegidos e os espaços à volta de cada um. */
    public static Encoded encode(String raw) {
        Matcher m = activeProtected.matcher(raw);
        List<String> values = new ArrayList<>();
        List<Boolean> before = new ArrayList<>();
        List<Boolean> after = new ArrayList<>();
        StringBuilder template = new StringBuilder();
        while (m.find()) {
            // quoteReplacement stops $ or \ in the marker from being read as group references. N
            // always equals the value's index in values.
            m.appendReplacement(template, Matcher.quoteReplacement("⟦" + values.size() + "⟧"));
            // Space checks read raw, not template, so earlier replacements don't shift positions.
            before.add(m.start() > 0 && Character.isWhitespace(raw.charAt(m.start() - 1)));
            after.add(m.end() < raw.length() && Character.isWhitespace(raw.charAt(m.end())));
            values.add(m.group());
        }
        m.appendTail(template);
        return new Encoded(template.toString(), List.copyOf(values), toArray(before), toArray(after));
    }

    /**
     * Inverso do {@link #encode}: coloca os valores protegidos de volta no lugar de cada "⟦N⟧" da resposta
     * traduzida, reinjetando espaços perdidos. Retorna null se um marcador sumiu ou se sobrou ⟦/⟧ na saída.
     */
    public static String decode(String translatedTemplate, Encoded encoded) {
        String out = translatedTemplate;
        List<String> values = encoded.values();
        for (int i = 0; i < values.size(); i++) {
            String marker = "⟦" + i + "⟧";
            int idx = out.indexOf(marker);
            // Markers are placed in index order. If the translator repeats a marker, only the
            // first copy is replaced and the leftover brackets fail the check below.
            if (idx < 0) return null;
            String prefix = encoded.spaceBefore()[i] && idx > 0 && !Character.isWhitespace(out.charAt(idx - 1)) ? " " : "";
            int end = idx + marker.length();
            String suffix = encoded.spaceAfter()[i] && end < out.length() && !Character.isWhitespace(out.charAt(end)) ? " " : "";
            out = out.substring(0, idx) + prefix + values.get(i) + suffix + out.substring(end);
        }
        // Any leftover bracket means a stray or duplicated marker, or a bracket already in the
        // source text. Each case counts as failure.
        if (out.indexOf('⟦') >= 0 || out.indexOf('⟧') >= 0) return null;
        return out;
    }

    /** Conveniência: decodifica sem preservar espaços. */
    public static String decode(String translatedTemplate, List<String> values) {
        // Both flag arrays are all false, so no spaces are reinjected. The template field is not
        // read by decode.
        return decode(translatedTemplate, new Encoded(translatedTemplate, List.copyOf(values), new boolean[values.size()], new boolean[values.size()]));
    }

    private static boolean[] toArray(List<Boolean> list) {
        boolean[] array = new boolean[list.size()];
        for (int i = 0; i < array.length; i++) array[i] = list.get(i);
        return array;
    }
}
