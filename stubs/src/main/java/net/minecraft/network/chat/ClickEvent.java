// Stand-in (stubs/): not the real game or loader; only what PrivoRio, its mixins and the game console call.
package net.minecraft.network.chat;

/**
 * Only the suggest-command action exists.
 */
public interface ClickEvent {
    /** Clicking puts {@code command} into the chat box. */
    record SuggestCommand(String command) implements ClickEvent {}
}
