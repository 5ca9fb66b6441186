/*
 * Pins down which entries Glossary.fromJson turns into terms, and how its pattern matches them in
 * text.
 */
package com.privorio.core;

import static org.junit.jupiter.api.Assertions.*;

import java.util.regex.Matcher;

import org.junit.jupiter.api.Test;

class GlossaryTest {

    /**
     * Keys starting with "_" are skipped with their values. Lowercase category keys add only their
     * values, and a capitalised key nested inside a category is itself a term. Top-level keys are
     * not terms, entries are trimmed, and the two-letter "Ab" is dropped.
     */
    private static final String JSON = """
            {
              "_comentario": ["Ignored Term"],
              "locais": ["Hub", "  Crystal Hollows  ", "Ab"],
              "itens": {"Hyperion": ["Wither Impact"], "_Secret": ["Hidden Name"], "armas": ["End"]},
              "Aspect": ["Aspect of the End"]
            }""";

    @Test
    void collectsListsAndCapitalisedNestedKeysButNotCategoriesHiddenOrShortTerms() {
        Glossary glossary = Glossary.fromJson(JSON);
        // Hub, Crystal Hollows, Hyperion, Wither Impact, End, Aspect of the End
        assertEquals(6, glossary.size());
        Matcher m = glossary.pattern().matcher("Ignored Term, Hidden Name, Aspect, Ab, armas, locais");
        assertFalse(m.find());
    }

    @Test
    void matchesWholeTermsLongestFirst() {
        // "Hubble" must not match, so terms need word boundaries; "Aspect of the End" must win
        // over the shorter "End" inside it, so longer terms are tried first.
        String text = "Use Aspect of the End in the Hubble near Hub.";
        Matcher m = Glossary.fromJson(JSON).pattern().matcher(text);
        assertTrue(m.find());
        assertEquals("Aspect of the End", m.group());
        assertTrue(m.find());
        assertEquals("Hub", m.group());
        assertEquals(text.lastIndexOf("Hub"), m.start());
        assertFalse(m.find());
    }
}
