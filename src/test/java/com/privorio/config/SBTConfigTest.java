/*
 * Checks SBTConfig.load on files that are missing, unparsable or partial. A missing or invalid
 * file yields the defaults and is rewritten with them, while fields present in a file survive and
 * absent fields take their defaults.
 */
package com.privorio.config;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SBTConfigTest {

    @Test
    void missingOrInvalidFileWritesTheDefaults(@TempDir Path dir) throws Exception {
        // The parent folder "novo" doesn't exist yet, so writing the defaults must also create
        // directories.
        Path missing = dir.resolve("novo/privorio.json");
        assertEquals("google", SBTConfig.load(missing).service);
        assertTrue(Files.readString(missing).contains("\"service\": \"google\""));

        Path invalid = dir.resolve("invalido.json");
        // Broken syntax and a bare JSON null both count as invalid, and each is overwritten with
        // the defaults.
        for (String content : new String[] {"{ isto não é json", "null"}) {
            Files.writeString(invalid, content);
            assertTrue(SBTConfig.load(invalid).enabled);
            assertTrue(Files.readString(invalid).contains("\"translateChat\": true"), content);
        }
    }

    @Test
    void givenFieldsAreKeptAndMissingOnesTakeDefaults(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("privorio.json");
        Files.writeString(file, "{\"enabled\": false, \"service\": \"deepl\"}");
        SBTConfig cfg = SBTConfig.load(file);
        assertFalse(cfg.enabled);
        assertEquals("deepl", cfg.service);
        // maxConcurrentTranslations was not in the file, so it falls back to its default of 4.
        assertEquals(4, cfg.maxConcurrentTranslations);
    }
}
