/*
 * Covers how Substitutions.fromJson filters its rules and how apply rewrites text.
 */
package com.privorio.core;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SubstitutionsTest {

    @Test
    void replacesIgnoringCaseAndCarriesTheOccurrencesCase() {
        Substitutions subs = Substitutions.fromJson(
                "{\"masmorra\": \"dungeon\", \"_exemplo\": \"x\", \" \": \"y\", \"dano\": 5}");
        assertEquals(1, subs.size());
        assertEquals("dungeon, Dungeon e DUNGEON; dano", subs.apply("masmorra, Masmorra e MASMORRA; dano"));
        assertEquals("sem regra", subs.apply("sem regra"));
    }

    @Test
    void chainedRulesApplyInTheFilesOrder() {
        Substitutions subs = Substitutions.fromJson(
                "{\"um\": \"dois\", \"dois\": \"tres\", \"tres\": \"quatro\", \"quatro\": \"cinco\", \"cinco\": \"seis\"}");
        // Each rule runs on the output of the one before it, in file order, so "um" goes through
        // five steps to "seis".
        assertEquals("seis", subs.apply("um"));
    }
}
