/*
 * Lists cases for Translatables.shouldTranslate. Text with ordinary words passes even when it
 * contains numbers or colour codes, while null, blank, command, id-like and numeric text, and text
 * made of short tokens, is rejected.
 */
package com.privorio.core;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class TranslatablesTest {

    @Test
    void humanTextIsTranslatedCommandsIdsNumbersAndShortTokensAreNot() {
        assertTrue(Translatables.shouldTranslate("+150 Damage"));
        assertTrue(Translatables.shouldTranslate("§aWelcome back"));
        for (String text : new String[] {null, "", "§a§l  ", "/warp hub", "WITHER_HELMET x2", "§a+25%", "HP: 100",
                "\uE001\uE002\uE003 12"}) {
            assertFalse(Translatables.shouldTranslate(text), String.valueOf(text));
        }
    }
}
