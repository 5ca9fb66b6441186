/*
 * Drives TranslationEngine with an in-memory fake service and an executor the test controls. A
 * miss returns null and queues one job, and after that job runs, the same text, or text with the
 * same shape, returns the translation. The tests cover deduplication by encoded template, marking
 * of the engine's own output, remembered failures, substitutions, and the cache file round trip.
 */
package com.privorio.core;

import static org.junit.jupiter.api.Assertions.*;

import com.privorio.core.services.TranslationService;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TranslationEngineTest {

    /** Serviço de dicionário; "boom" lança, o resto sem entrada volta vazio. */
    static final class DictionaryService implements TranslationService {
        final Map<String, String> dictionary;
        final List<String> asked = new ArrayList<>();

        DictionaryService(Map<String, String> dictionary) { this.dictionary = dictionary; }

        @Override
        public String translate(String text) throws Exception {
            asked.add(text);
            if (text.contains("boom")) throw new IllegalStateException("serviço fora do ar");
            return dictionary.getOrDefault(text, "");
        }

        @Override
        public String name() { return "dicionário"; }
    }

    /**
     * Jobs handed to the engine land here instead of running, so a test can observe the pending
     * state before calling runQueued.
     */
    private final List<Runnable> queued = new ArrayList<>();

    private void runQueued() {
        // Copies and clears first, so jobs queued while these run wait for the next call instead
        // of running in this pass.
        List<Runnable> now = new ArrayList<>(queued);
        queued.clear();
        now.forEach(Runnable::run);
    }

    @Test
    void missQueuesWorkAndALaterCallRestoresProtectedPartsAndEdgeSpaces() {
        DictionaryService service = new DictionaryService(Map.of("You have ⟦0⟧ coins", "Você tem ⟦0⟧ moedas"));
        TranslationEngine engine = new TranslationEngine(service, queued::add);

        // Both texts encode to "You have ⟦0⟧ coins", so the second miss finds that template
        // already pending and adds no job.
        assertNull(engine.translateOrNull("  You have 50 coins "));
        assertNull(engine.translateOrNull("You have 7 coins"), "já na fila: não pede de novo");
        assertEquals(1, queued.size());
        runQueued();

        // The two leading spaces and the trailing space are restored around the translation, and
        // 50 returns in place of ⟦0⟧.
        assertEquals("  Você tem 50 moedas ", engine.translateOrNull("  You have 50 coins "));
        assertEquals("Você tem 7 moedas", engine.translateOrNull("You have 7 coins"));
        assertEquals(List.of("You have ⟦0⟧ coins"), service.asked);
    }

    @Test
    void ownOutputsAndMarkedTextsAreNeverSentAgain() {
        DictionaryService service = new DictionaryService(Map.of("Good morning", "Bom dia"));
        // Runnable::run executes the job inline, so the first call still returns null but fills
        // the cache for the second call.
        TranslationEngine engine = new TranslationEngine(service, Runnable::run);
        engine.translateOrNull("Good morning");
        assertEquals("Bom dia", engine.translateOrNull("Good morning"));

        engine.markOwn("Tradução: LIGADA");
        // "Bom dia" was produced by the engine and "Tradução: LIGADA" was marked by hand, so
        // neither reaches the service.
        assertNull(engine.translateOrNull("Bom dia"));
        assertNull(engine.translateOrNull("Tradução: LIGADA"));
        assertEquals(List.of("Good morning"), service.asked);
    }

    @Test
    void failedEmptyOrBrokenAnswersLeaveTheOriginalWithoutAskingAgain() {
        DictionaryService service = new DictionaryService(Map.of("Lost marker ⟦0⟧", "Marcador perdido"));
        TranslationEngine engine = new TranslationEngine(service, Runnable::run);
        // An exception, an empty answer and an answer that lost ⟦0⟧ each cost exactly one request;
        // the repeat call returns null without asking again, so asked ends with 3 entries.
        for (String text : List.of("boom goes the server", "Nothing known here", "Lost marker 42")) {
            assertNull(engine.translateOrNull(text));
            assertNull(engine.translateOrNull(text), text);
        }
        assertEquals(3, service.asked.size());
    }

    @Test
    void substitutionsApplyToTheTranslatedLine() {
        TranslationEngine engine = new TranslationEngine(
                new DictionaryService(Map.of("Enter the dungeon", "Entre na masmorra")), Runnable::run);
        // The rule rewrites the translated line, not the English input.
        engine.setSubstitutions(Substitutions.fromJson("{\"masmorra\": \"dungeon\"}"));
        engine.translateOrNull("Enter the dungeon");
        assertEquals("Entre na dungeon", engine.translateOrNull("Enter the dungeon"));
    }

    @Test
    void cacheFileSavesWhenDirtyAndLoadsIntoAnotherEngine(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("sub/privorio.cache.json");
        TranslationEngine first = new TranslationEngine(new DictionaryService(Map.of("Good night", "Boa noite")), Runnable::run);
        // Nothing has been translated yet, so neither the file nor its "sub" folder is written.
        first.saveCacheIfDirty(file);
        assertFalse(Files.exists(file), "nada novo: nada gravado");
        first.translateOrNull("Good night");
        first.saveCacheIfDirty(file);
        assertTrue(Files.readString(file).contains("\"Good night\":\"Boa noite\""));

        DictionaryService none = new DictionaryService(Map.of());
        TranslationEngine second = new TranslationEngine(none, Runnable::run);
        second.loadCache(file);
        // Entries from the saved file and from the bundled stream are both served without touching
        // the service.
        second.loadBundledCache(new ByteArrayInputStream("{\"Welcome\":\"Bem-vindo\"}".getBytes(StandardCharsets.UTF_8)));
        assertEquals("Boa noite", second.translateOrNull("Good night"));
        assertEquals("Bem-vindo", second.translateOrNull("Welcome"));
        // Values loaded from a cache count as the engine's own output, so a translation is never
        // sent back to the service.
        assertNull(second.translateOrNull("Boa noite"), "valores do cache são saídas próprias");
        assertTrue(none.asked.isEmpty());
    }
}
