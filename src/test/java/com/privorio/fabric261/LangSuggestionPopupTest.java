/*
 * Tests LangSuggestionPopup on its own, against a bare EditBox, with 240 as the bottom its rows
 * are laid out from.
 */
package com.privorio.fabric261;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.MouseButtonEvent;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class LangSuggestionPopupTest {

    private final EditBox input = new EditBox();
    private final LangSuggestionPopup popup = new LangSuggestionPopup(input, new Font(), 240);

    @Test
    void keysAreLeftToTheChatWhileHiddenAndArrowsWrapWhileShown() {
        input.setValue("sem gatilho");
        assertFalse(popup.handleKey(GLFW.GLFW_KEY_TAB));

        input.setValue("$e");
        // Enter is not taken, even while the popup shows.
        assertFalse(popup.handleKey(GLFW.GLFW_KEY_ENTER));
        // For $e the list is en, es; the first Down selects es and the second wraps back to en, so
        // Tab writes $en/.
        assertTrue(popup.handleKey(GLFW.GLFW_KEY_DOWN));
        assertTrue(popup.handleKey(GLFW.GLFW_KEY_DOWN));
        assertTrue(popup.handleKey(GLFW.GLFW_KEY_TAB));
        assertEquals("$en/", input.getValue());
    }

    @Test
    void aClickOnARowCompletesItAndOnTheHeaderDoesNothing() {
        input.setValue("oi $e");
        // 2 códigos + cabeçalho: topo em 240 - 16 - 36 = 188; linhas de 12 px.
        popup.onClick(new MouseButtonEvent(20, 190, 0), false);
        assertEquals("oi $e", input.getValue());
        // With the top at 188, the header covers 188 to 199, en 200 to 211 and es 212 to 223. So y
        // 190 hits the header and y 214 picks es.
        popup.onClick(new MouseButtonEvent(20, 214, 0), false);
        assertEquals("oi $es/", input.getValue());
    }
}
