/*
 * Unit tests for ComponentTranslator, run against a dictionary service that records every string
 * it is asked to translate. Each test builds a chat Component or a FormattedCharSequence and
 * passes it through translated or translateSequence. It then checks the resulting leaves' colors
 * and text, and which strings reached the service. The @BeforeEach hook replaces PrivoRio's static
 * config, enabled flag and engine before every test. JUnit makes a new instance per test, so asked
 * starts empty each time.
 */
package com.privorio.fabric261;

import static org.junit.jupiter.api.Assertions.*;

import com.privorio.PrivoRio;
import com.privorio.config.SBTConfig;
import com.privorio.core.TranslationEngine;
import com.privorio.core.services.TranslationService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ComponentTranslatorTest {

    private final List<String> asked = new ArrayList<>();

    @BeforeEach
    void engine() {
        Map<String, String> dictionary = Map.of("Hello everyone", "Olá a todos", "Hello world", "Olá mundo");
        PrivoRio.config = new SBTConfig();
        PrivoRio.enabled = true;
        // Runnable::run runs each task handed to it at once on the calling thread, so nothing the
        // engine hands off runs in the background during a test.
        PrivoRio.engine = new TranslationEngine(new TranslationService() {
            @Override
            public String translate(String text) {
                asked.add(text);
                // Text missing from the dictionary comes back unchanged rather than failing.
                return dictionary.getOrDefault(text, text);
            }

            @Override
            public String name() { return "teste"; }
        }, Runnable::run);
    }

    /** Traduz duas vezes: a primeira só pede a tradução. */
    private static Component translated(Component original, boolean chat) {
        ComponentTranslator.translate(original, chat);
        return ComponentTranslator.translate(original, chat);
    }

    private static List<String> leaves(Component component) {
        List<String> out = new ArrayList<>();
        component.visit((style, text) -> {
            // Empty leaves are skipped; every other leaf is listed as color:text, or as bare text
            // when unstyled, e.g. GREEN:[VIP] .
            if (!text.isEmpty()) out.add((style.color() == null ? "" : style.color() + ":") + text);
            // Returning empty keeps the visit going to the last leaf; a present value would stop
            // it.
            return Optional.empty();
        }, Style.EMPTY);
        return out;
    }

    @Test
    void chatSenderPrefixSpanningLeavesIsKeptAndOnlyTheMessageIsSent() {
        MutableComponent line = Component.empty()
                .append(Component.literal("[VIP] ").withStyle(ChatFormatting.GREEN))
                .append(Component.literal("Steve: Hello everyone"));
        assertEquals(List.of("GREEN:[VIP] ", "Steve: Olá a todos"), leaves(translated(line, true)));
        // Neither the rank nor the sender name reached the service, only the message after the
        // colon.
        assertEquals(List.of("Hello everyone"), asked);
    }

    @Test
    void aRankedNickLeafIsNeverSent() {
        Component nick = Component.literal("[MVP+] Technoblade");
        // assertSame: a line with nothing to translate comes back as the very same object.
        assertSame(nick, translated(nick, true));
        assertTrue(asked.isEmpty());
    }

    @Test
    void manyLeavesCutMidWordAreMergedUnderTheLongestLeafsStyle() {
        MutableComponent line = Component.empty().append(Component.literal("Hel"))
                .append(Component.literal("lo ev").withStyle(ChatFormatting.YELLOW))
                .append(Component.literal("ery")).append(Component.literal("one"));
        // Hel, lo ev, ery and one join to Hello everyone, and the result is a single leaf in
        // YELLOW. That is the style of lo ev, which at five characters is the longest leaf.
        assertEquals(List.of("YELLOW:Olá a todos"), leaves(translated(line, false)));
    }

    @Test
    void leavesWithAClickEventAreNeverMerged() {
        MutableComponent line = Component.empty().append(Component.literal("Hel"))
                .append(Component.literal("lo ev").setStyle(Style.EMPTY.withClickEvent(new ClickEvent.SuggestCommand("/x"))))
                .append(Component.literal("ery")).append(Component.literal("one"));
        // A click event on one leaf blocks the merge, so the original object comes back and the
        // joined sentence is never requested.
        assertSame(line, translated(line, false));
        assertFalse(asked.contains("Hello everyone"));
    }

    @Test
    void formattedSequencesAreSplitByStyleAndRebuilt() {
        FormattedCharSequence sequence = FormattedCharSequence.composite(List.of(
                FormattedCharSequence.forward("Hello world", Style.EMPTY.withColor(ChatFormatting.RED)),
                FormattedCharSequence.forward(" 42", Style.EMPTY)));
        ComponentTranslator.translateSequence(sequence);
        StringBuilder out = new StringBuilder();
        ComponentTranslator.translateSequence(sequence).accept((index, style, codePoint) -> {
            // A star marks each code point whose style has a color.
            out.append(style.color() == null ? "" : "*").appendCodePoint(codePoint);
            return true;
        });
        // The red Hello world turns into starred Olá mundo, while the unstyled 42 is left as it
        // was.
        assertEquals("*O*l*á* *m*u*n*d*o 42", out.toString());
    }
}
