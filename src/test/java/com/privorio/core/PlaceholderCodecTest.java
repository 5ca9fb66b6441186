/*
 * Exercises the round trip of PlaceholderCodec: encode swaps protected pieces for numbered ⟦n⟧
 * markers and keeps their values in order, and decode puts them back. decode returns null whenever
 * the markers in the translated text don't match the encoded set.
 */
package com.privorio.core;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class PlaceholderCodecTest {

    @Test
    void protectsCodesCommandsIdsNumbersAndGlossaryTermsAndRestoresThem() {
        // The glossary is static state, so the finally block resets it and other tests don't see
        // this term.
        PlaceholderCodec.setGlossary(Glossary.fromJson("{\"itens\": [\"Aspect of the End\"]}"));
        try {
            String raw = "§aUse /warp hub with ASPECT_OF_THE_END or Aspect of the End for +25% speed";
            PlaceholderCodec.Encoded encoded = PlaceholderCodec.encode(raw);
            // Markers are numbered left to right: the colour code, the command, the upper-case id,
            // the glossary term and the signed percentage become ⟦0⟧ to ⟦4⟧, while the plain "hub"
            // after the command stays translatable.
            assertEquals("⟦0⟧Use ⟦1⟧ hub with ⟦2⟧ or ⟦3⟧ for ⟦4⟧ speed", encoded.template());
            assertEquals(List.of("§a", "/warp", "ASPECT_OF_THE_END", "Aspect of the End", "+25%"), encoded.values());
            assertEquals(raw.replace("speed", "velocidade"),
                    PlaceholderCodec.decode(encoded.template().replace("speed", "velocidade"), encoded));
        } finally {
            PlaceholderCodec.setGlossary(null);
        }
    }

    @Test
    void lostDuplicatedOrStrayMarkersGiveNull() {
        PlaceholderCodec.Encoded encoded = PlaceholderCodec.encode("Deal 50 damage to 3 mobs");
        // Each case breaks one rule for an input with two markers: one marker missing, one marker
        // repeated, and an extra ⟦2⟧.
        assertNull(PlaceholderCodec.decode("Cause ⟦0⟧ de dano", encoded));
        assertNull(PlaceholderCodec.decode("⟦0⟧ ⟦0⟧ ⟦1⟧", encoded));
        assertNull(PlaceholderCodec.decode("⟦0⟧ e ⟦1⟧ ⟦2⟧", encoded));
    }

    @Test
    void spacesTheTranslatorSwallowedComeBack() {
        PlaceholderCodec.Encoded encoded = PlaceholderCodec.encode("Gain 10 coins now");
        // When the translator glued a marker to its neighbours, decode restores the spaces from
        // the original; the list-only overload has no original, so "10" is inserted as is.
        assertEquals("Ganhe 10 moedas já", PlaceholderCodec.decode("Ganhe⟦0⟧moedas já", encoded));
        assertEquals("Ganhe10moedas", PlaceholderCodec.decode("Ganhe⟦0⟧moedas", List.of("10")));
    }
}
