// Stand-in (stubs/): not the real game or loader; only what PrivoRio, its mixins and the game console call.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public final class Tooltip {
    private final Component message;

    private Tooltip(Component message) { this.message = message; }

    public static Tooltip create(Component message) { return new Tooltip(message); }

    /** The message as drawn lines, cut at each '\n' (the game's Font.split), each piece keeping its style. */
    public List<FormattedCharSequence> toCharSequence() {
        // Splits only at '\n'; the game also wraps to a maximum width.
        List<List<FormattedCharSequence>> lines = new ArrayList<>(List.of(new ArrayList<>()));
        message.visit((style, content) -> {
            String[] parts = content.split("\n", -1);
            for (int i = 0; i < parts.length; i++) {
                if (i > 0) lines.add(new ArrayList<>());
                lines.get(lines.size() - 1).add(FormattedCharSequence.forward(parts[i], style));
            }
            return Optional.empty();
        }, Style.EMPTY);
        return lines.stream().map(FormattedCharSequence::composite).toList();
    }
}
