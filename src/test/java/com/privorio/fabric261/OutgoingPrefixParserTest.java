/*
 * Tests OutgoingPrefixParser. parse splits a chat line into a Parsed kind, command prefix,
 * language and text. langFragment and suggest feed the language popup.
 */
package com.privorio.fabric261;

import static org.junit.jupiter.api.Assertions.*;

import com.privorio.fabric261.OutgoingPrefixParser.Kind;
import com.privorio.fabric261.OutgoingPrefixParser.Parsed;

import java.util.List;

import org.junit.jupiter.api.Test;

class OutgoingPrefixParserTest {

    @Test
    void eachKindOfPrefix() {
        assertEquals(new Parsed(Kind.TRANSLATE, "", "en", "Bom dia"), OutgoingPrefixParser.parse("$Bom dia"));
        // A leading command with its space is kept as prefix, and the upper-case code is lowered.
        assertEquals(new Parsed(Kind.TRANSLATE, "/pc ", "es", "Bom dia"), OutgoingPrefixParser.parse("/pc $ES/Bom dia"));
        // e/ is not one of the codes, so en is assumed and e/x is all text.
        assertEquals(new Parsed(Kind.TRANSLATE, "", "en", "e/x"), OutgoingPrefixParser.parse("$e/x"));
        // $$ gives ESCAPE, with the text before it as prefix and a single $ left in the text.
        assertEquals(new Parsed(Kind.ESCAPE, "oi ", "", "oi $5 reais"), OutgoingPrefixParser.parse("oi $$5 reais"));
        // A three-letter code gives INVALID_LANG, keeping the code and leaving the text empty.
        assertEquals(new Parsed(Kind.INVALID_LANG, "", "spa", ""), OutgoingPrefixParser.parse("$spa/"));
        // A $ after letters, a lone $, and a valid code followed only by blanks are also NONE.
        for (String none : new String[] {null, "", "sem prefixo", "custa R$5", "$", "$es/  "}) {
            assertEquals(Kind.NONE, OutgoingPrefixParser.parse(none).kind(), none);
        }
    }

    @Test
    void languageFragmentFeedsTheSuggestions() {
        assertEquals("", OutgoingPrefixParser.langFragment("oi $"));
        assertEquals("es", OutgoingPrefixParser.langFragment("$ES"));
        // More than two letters, or a finished code with its slash, yields null.
        assertNull(OutgoingPrefixParser.langFragment("$engl"));
        assertNull(OutgoingPrefixParser.langFragment("$es/"));
        assertEquals(List.of("en", "es"), OutgoingPrefixParser.suggest("e"));
        assertEquals(9, OutgoingPrefixParser.suggest("").size());
    }
}
