// Stand-in (stubs/): not the real game or loader; only what PrivoRio, its mixins and the game console call.
package net.minecraft.client;

public final class OptionInstance<T> {
    private final T value;

    /**
     * The value is fixed, with no set, unlike the game's.
     */
    public OptionInstance(T value) { this.value = value; }

    public T get() { return value; }
}
