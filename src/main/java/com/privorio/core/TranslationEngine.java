/*
 * Returns translations from a cache keyed by placeholder templates, so the game thread never waits
 * on a translation service. translateOrNull trims edge whitespace, encodes the text with
 * PlaceholderCodec and looks up the template. On a miss it hands the template to requestAsync,
 * which runs the service on the executor and stores the result, so a later call with the same text
 * gets the translation. On a hit it decodes the protected pieces back in, applies any
 * Substitutions and records the result in ownOutputs, so that string is skipped if it comes back
 * in. The cache can be seeded from a bundled stream or a file and is written out by
 * saveCacheIfDirty.
 */
package com.privorio.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.privorio.core.services.TranslationService;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Cache + fila. Retorna tradução do cache na hora (sem bloquear a thread do jogo); em cache-miss retorna null
 * e agenda a tradução num worker.
 */
public final class TranslationEngine {

    /** Ao atingir este tamanho, o cache é limpo. */
    private static final int MAX_CACHE_ENTRIES = 50000;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * The TypeToken gives Gson the generic Map<String, String> type, which a plain class literal
     * cannot carry.
     */
    private static final Type CACHE_TYPE = new TypeToken<Map<String, String>>() {}.getType();

    /**
     * Keys are encoded templates such as "Deals ⟦0⟧ damage" and values are the service output that
     * still holds the ⟦N⟧ markers. A value equal to its key means no usable translation.
     */
    private final ConcurrentHashMap<String, String> cache = new ConcurrentHashMap<>();
    /**
     * Templates with a job already submitted, so repeated misses for the same text, for example
     * every frame, schedule only one job.
     */
    private final Set<String> inFlight = ConcurrentHashMap.newKeySet();

    /** Nossas próprias saídas: nunca voltam a ser traduzidas. */
    private final Set<String> ownOutputs = ConcurrentHashMap.newKeySet();

    private final TranslationService service;
    private final Executor executor;
    /**
     * Set by workers after each successful put and cleared by saveCacheIfDirty; volatile so the
     * saving thread sees worker writes.
     */
    private volatile boolean dirty = false;

    private volatile Substitutions substitutions;

    /** Substituições aplicadas ao texto já traduzido. */
    public void setSubstitutions(Substitutions substitutions) { this.substitutions = substitutions; }

    /** Debug logging (System.out/System.err). */
    public static volatile boolean debug = false;
    /** Templates já registrados no log de debug, para não repetir a cada frame. */
    private final Set<String> debugLoggedApplied = ConcurrentHashMap.newKeySet();

    /**
     * Math.max gives at least one worker even when maxConcurrent is 0 or negative. The threads are
     * daemons, so they do not keep the JVM alive.
     */
    public TranslationEngine(TranslationService service, int maxConcurrent) {
        this(service, Executors.newFixedThreadPool(Math.max(1, maxConcurrent),
                r -> { Thread t = new Thread(r, "PrivoRio-Worker"); t.setDaemon(true); return t; }));
    }

    public TranslationEngine(TranslationService service, Executor executor) {
        this.service = service;
        this.executor = executor;
    }

    /**
     * Retorna a tradução cacheada, ou {@code null} se deve usar o original (agendando a tradução em cache-miss).
     */
    public String translateOrNull(String raw) {
        if (raw == null || raw.isEmpty()) return null;
        if (ownOutputs.contains(raw)) return null;
        if (!Translatables.shouldTranslate(raw)) return null;

        // Espaços nas bordas ficam fora do template e são recolocados depois.
        int s = 0, e = raw.length();
        while (s < e && Character.isWhitespace(raw.charAt(s))) s++;
        while (e > s && Character.isWhitespace(raw.charAt(e - 1))) e--;
        // For example, "  Hello " gives lead "  ", core "Hello" and trail " ".
        String lead = raw.substring(0, s), trail = raw.substring(e);

        // Protected pieces become markers, so "Deals 50 damage" and "Deals 75 damage" share the
        // template "Deals ⟦0⟧ damage" and one cache entry.
        PlaceholderCodec.Encoded encoded = PlaceholderCodec.encode(raw.substring(s, e));
        String template = encoded.template();

        String cached = cache.get(template);
        if (cached == null) {
            // The caller shows the original text this time, and the translation appears on a later
            // call once the worker has stored it.
            requestAsync(template);
            return null;
        }
        // Tradução que não mudou nada -> deixa o original passar.
        if (cached.equals(template)) return null;

        // decode returns null when the service dropped a marker or left stray brackets, and the
        // original is then kept.
        String out = PlaceholderCodec.decode(cached, encoded);
        if (out == null) {
            // debugLoggedApplied.add is true only the first time, so each template is logged at
            // most once.
            if (debug && debugLoggedApplied.add(template)) {
                System.err.println("[PrivoRio][debug] decode falhou (marcador perdido): '" + cached + "'");
            }
            return null;
        }
        String full = lead + out + trail;
        Substitutions subs = substitutions;
        if (subs != null) full = subs.apply(full);
        // Substitutions can turn the result back into the input, in which case the original is
        // used.
        if (full.equals(raw)) return null;
        if (debug && debugLoggedApplied.add(template)) {
            System.out.println("[PrivoRio][debug] aplicando: '" + raw + "' -> '" + full + "'");
        }
        ownOutputs.add(full);
        return full;
    }

    /** Marca um texto como saída própria: não será traduzido. */
    public void markOwn(String text) { ownOutputs.add(text); }

    private void requestAsync(String template) {
        // add returns false when the template is already queued.
        if (!inFlight.add(template)) return;
        if (debug) System.out.println("[PrivoRio][debug] agendando: '" + template + "'");
        executor.execute(() -> {
            try {
                String translated = service.translate(template);
                // Remove caracteres invisíveis (zero-width e BOM).
                if (translated != null) {
                    translated = translated.replaceAll("[\\u200B\\u200C\\u200D\\uFEFF]", "");
                }
                if (translated == null || translated.isBlank()) {
                    System.err.println("[PrivoRio] Serviço devolveu resposta vazia para: '" + template + "'");
                    // Storing the template as its own translation makes translateOrNull treat it
                    // as unchanged and stops it from asking again.
                    translated = template;
                }
                if (debug) {
                    System.out.println("[PrivoRio][debug] traduzido: '" + template + "' -> '" + translated + "'");
                }
                // At the limit both sets are emptied together, so earlier texts are requested from
                // the service again.
                if (cache.size() >= MAX_CACHE_ENTRIES) {
                    System.err.println("[PrivoRio] Cache atingiu " + MAX_CACHE_ENTRIES + " entradas — limpando.");
                    cache.clear();
                    ownOutputs.clear();
                }
                cache.put(template, translated);
                // The failure path below does not set dirty.
                dirty = true;
            } catch (Exception e) {
                System.err.println("[PrivoRio] Falha ao traduzir via " + service.name() + ": " + e);
                // Marca o template como sem tradução, para não tentar de novo.
                cache.put(template, template);
            } finally {
                // Runs on every path, so the template can be scheduled again once its cache entry
                // is gone.
                inFlight.remove(template);
            }
        });
    }

    // ---------------------------------------------------------------- Precache

    public void loadBundledCache(InputStream in) {
        // try-with-resources closes the stream even when reading or parsing fails.
        try (in) {
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> stored = GSON.fromJson(json, CACHE_TYPE);
            if (stored != null) {
                cache.putAll(stored);
                // Stored translations count as own outputs, so an incoming text equal to one of
                // them is skipped by translateOrNull.
                ownOutputs.addAll(stored.values());
                System.out.println("[PrivoRio] Precache embutido: " + stored.size() + " entradas.");
            }
        } catch (Exception e) {
            System.err.println("[PrivoRio] Falha ao carregar precache embutido: " + e);
        }
    }

    public void loadCache(Path file) {
        try {
            // A missing file is not an error; the cache stays as it is.
            if (!Files.exists(file)) return;
            String json = Files.readString(file, StandardCharsets.UTF_8);
            Map<String, String> stored = GSON.fromJson(json, CACHE_TYPE);
            if (stored != null) {
                // A key that is already present, for example from the bundled precache, is
                // overwritten by the file's value.
                cache.putAll(stored);
                ownOutputs.addAll(stored.values());
                System.out.println("[PrivoRio] Cache carregado: " + stored.size() + " entradas.");
            }
        } catch (Exception e) {
            System.err.println("[PrivoRio] Falha ao carregar cache: " + e);
        }
    }

    public void saveCacheIfDirty(Path file) {
        if (!dirty) return;
        // The flag is cleared before writing, so if the write fails nothing is retried until a new
        // translation sets it again.
        dirty = false;
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            Files.writeString(file, GSON.toJson(cache, CACHE_TYPE), StandardCharsets.UTF_8);
        } catch (IOException e) {
            System.err.println("[PrivoRio] Falha ao salvar cache: " + e);
        }
    }

    /**
     * Package-private, so only code in com.privorio.core can read it.
     */
    int cacheSize() { return cache.size(); }
}
