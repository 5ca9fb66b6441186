// Stand-in (stubs/): not the real game or loader; only what PrivoRio, its mixins and the game console call.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;

/** Literal text with a style and children. */
public class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text) { this.text = text; }

    public MutableComponent append(Component sibling) { siblings.add(sibling); return this; }

    public MutableComponent setStyle(Style style) { this.style = style; return this; }

    public MutableComponent withStyle(ChatFormatting color) { return setStyle(style.withColor(color)); }

    @Override
    public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parentStyle) {
        Style own = style.applyTo(parentStyle);
        Optional<T> result = consumer.accept(own, text);
        for (int i = 0; result.isEmpty() && i < siblings.size(); i++) result = siblings.get(i).visit(consumer, own);
        return result;
    }

    /**
     * Gives the plain text; the game's toString gives a debug form with contents, siblings and
     * style.
     */
    @Override
    public String toString() { return getString(); }
}
