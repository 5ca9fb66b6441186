// Stand-in (stubs/): not the real game or loader; only what PrivoRio, its mixins and the game console call.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.util.FormattedCharSequence;

public interface Component {

    /** Visits each piece of text with its effective style, stopping at the first non-empty result. */
    <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parentStyle);

    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String content);
    }

    default String getString() {
        StringBuilder out = new StringBuilder();
        visit((style, content) -> { out.append(content); return Optional.empty(); }, Style.EMPTY);
        return out.toString();
    }

    /**
     * Pieces stay in logical order; the game reorders them by bidirectional text rules.
     */
    default FormattedCharSequence getVisualOrderText() {
        List<FormattedCharSequence> parts = new ArrayList<>();
        visit((style, content) -> { parts.add(FormattedCharSequence.forward(content, style)); return Optional.empty(); }, Style.EMPTY);
        return FormattedCharSequence.composite(parts);
    }

    static MutableComponent literal(String text) { return new MutableComponent(text); }

    static MutableComponent empty() { return new MutableComponent(""); }
}
