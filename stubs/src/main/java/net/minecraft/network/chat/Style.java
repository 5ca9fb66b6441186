// Stand-in (stubs/): not the real game or loader; only what PrivoRio, its mixins and the game console call.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** A leaf's style; a null field inherits the parent's. */
public record Style(ChatFormatting color, Boolean underlined, ClickEvent clickEvent) {
    public static final Style EMPTY = new Style(null, null, null);

    public ClickEvent getClickEvent() { return clickEvent; }

    public Style withColor(ChatFormatting color) { return new Style(color, underlined, clickEvent); }

    public Style withUnderlined(Boolean underlined) { return new Style(color, underlined, clickEvent); }

    public Style withClickEvent(ClickEvent clickEvent) { return new Style(color, underlined, clickEvent); }

    /**
     * Merges only these three fields; the game's also inherits bold, italic, hover and the rest.
     */
    public Style applyTo(Style parent) {
        return new Style(color != null ? color : parent.color, underlined != null ? underlined : parent.underlined,
                clickEvent != null ? clickEvent : parent.clickEvent);
    }
}
