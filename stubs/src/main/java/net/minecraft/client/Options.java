// Stand-in (stubs/): not the real game or loader; only what PrivoRio, its mixins and the game console call.
package net.minecraft.client;

public final class Options {
    private final OptionInstance<Double> chatWidth = new OptionInstance<>(1.0);

    public OptionInstance<Double> chatWidth() { return chatWidth; }
}
