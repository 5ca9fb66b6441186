package com.privorio.core.tools;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.privorio.core.Glossary;
import com.privorio.core.PlaceholderCodec;
import com.privorio.core.Translatables;
import com.privorio.core.services.GoogleTranslateService;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Gerador de pré-cache: mina logs (.log) do Minecraft, extrai as linhas de chat que
 * não estão em português nem são chat de jogador, reduz cada uma a template via
 * {@link PlaceholderCodec}, traduz só os templates únicos e grava um JSON ordenado.
 *
 * Execução:
 *   CacheGenerator <glossario.json> <saida.json> <log|pasta>...
 */
public final class CacheGenerator {

    private CacheGenerator() {}

    /** Detecta texto que já parece estar em português. */
    private static final Pattern PT = Pattern.compile(
            "[áéíóúâêôãõçÁÉÍÓÚÂÊÔÃÕÇ]|\\bvoc[eê]\\b|\\bnão\\b|\\b(?:de|da|das|dos|para|seu|sua|teu|tua|foi|uma|nome|seus)\\b",
            Pattern.CASE_INSENSITIVE);
    /** "Player: msg" / "[Vip] Player: msg" — chat de jogador não deve virar template. */
    private static final Pattern PLAYER_CHAT =
            Pattern.compile("^(?:\\[[^\\]]+\\]\\s*)*[A-Za-z0-9_]{2,16}\\s*: ");

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /** O payload da linha de chat do log: tudo após o primeiro "[CHAT] "; null se não é linha de chat. */
    static String chatPayload(String logLine) {
        int i = logLine.indexOf("[CHAT] ");
        // Only the first "[CHAT] " counts; a later one inside the message stays part of the
        // payload.
        return i < 0 ? null : logLine.substring(i + "[CHAT] ".length());
    }

    /** Vale pré-traduzir? (pelo menos 4 caracteres, não é PT nem chat de jogador, e é traduzível) */
    static boolean worthCaching(String line) {
        // Length is measured after stripping, so "  ab  " (2 characters) is rejected.
        String t = line.strip();
        if (t.length() < 4) return false;
        // Any accented letter or one short Portuguese word such as "da" rejects the whole line,
        // even if the rest is another language.
        if (PT.matcher(t).find()) return false;
        if (PLAYER_CHAT.matcher(t).find()) return false;
        return Translatables.shouldTranslate(t);
    }

    /** Reduz a linha ao template do {@link PlaceholderCodec}. */
    static String templateOf(String line) {
        return PlaceholderCodec.encode(line.strip()).template();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("Uso: CacheGenerator <glossario.json> <saida.json> <log|pasta>...");
            System.exit(2);
        }
        // The glossary must be set before any templateOf call, since templates are built by the
        // codec.
        PlaceholderCodec.setGlossary(Glossary.fromJson(Files.readString(Path.of(args[0]))));
        // The set drops repeated templates so each is translated once, and keeps first-seen order
        // for scheduling.
        Set<String> templates = new LinkedHashSet<>();
        for (int i = 2; i < args.length; i++) {
            Path p = Path.of(args[i]);
            // A directory is listed one level deep and only ".log" files are read; a plain path is
            // read whatever its extension.
            try (Stream<Path> files = Files.isDirectory(p)
                    ? Files.list(p).filter(f -> f.toString().endsWith(".log"))
                    : Stream.of(p)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    try (Stream<String> lines = Files.lines(file, StandardCharsets.UTF_8)) {
                        lines.map(CacheGenerator::chatPayload).filter(l -> l != null && worthCaching(l))
                             .map(CacheGenerator::templateOf).forEach(templates::add);
                    } catch (IOException | UncheckedIOException e) {
                        // A file that fails to read, or holds bytes that are not UTF-8, is skipped
                        // and the remaining files are still read.
                        System.err.println("Pulando " + file + ": " + e);
                    }
                }
            }
        }
        System.out.println("Templates unicos: " + templates.size());

        GoogleTranslateService google = new GoogleTranslateService("pt");
        Map<String, String> cache = new ConcurrentHashMap<>();
        ExecutorService pool = Executors.newFixedThreadPool(4);
        int n = 0;
        for (String template : templates) {
            pool.execute(() -> {
                String translated = tryTranslate(google, template);
                // Null, blank or unchanged results are dropped, so every cache entry changes its
                // text.
                if (translated != null && !translated.isBlank() && !translated.equals(template)) {
                    // Zero-width characters are stripped from the stored translation.
                    cache.put(template, translated.replaceAll("[\\u200B\\u200C\\u200D\\uFEFF]", ""));
                }
            });
            // Sleeping 150 ms after every 4 submissions limits scheduling to about 4 / 0.15 s ≈ 26
            // tasks per second.
            if (++n % 4 == 0) Thread.sleep(150); // ritmo: ~25 req/s no total
            if (n % 200 == 0)
                System.out.println("  agendadas " + n + "/" + templates.size() + " (ok ate agora: " + cache.size() + ")");
        }
        pool.shutdown();
        // If tasks are still running after 30 minutes, the file is written anyway with whatever
        // the cache holds at that moment.
        pool.awaitTermination(30, TimeUnit.MINUTES);
        Path out = Path.of(args[1]);
        // toAbsolutePath gives a bare file name a parent directory, so getParent is not null.
        Files.createDirectories(out.toAbsolutePath().getParent());
        // TreeMap sorts by template, so the output order does not depend on which task finished
        // first.
        Files.writeString(out, GSON.toJson(new TreeMap<>(cache)), StandardCharsets.UTF_8);
        System.out.println("Precache gravado: " + cache.size() + " entradas em " + out);
    }

    private static String tryTranslate(GoogleTranslateService google, String template) {
        // At most two attempts with a 1 s pause after each failure; only the second failure is
        // logged. Null after two failures or an interrupt.
        for (int attempt = 0; attempt < 2; attempt++) {
            try {
                return google.translate(template);
            } catch (Exception e) {
                if (attempt == 1) System.err.println("Falhou: '" + template + "': " + e);
                try { Thread.sleep(1000); } catch (InterruptedException ie) { Thread.currentThread().interrupt(); break; }
            }
        }
        return null;
    }
}
