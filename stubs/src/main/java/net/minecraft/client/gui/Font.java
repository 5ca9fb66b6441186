// Stand-in (stubs/): not the real game or loader; only what PrivoRio, its mixins and the game console call.
package net.minecraft.client.gui;

/**
 * Has no methods, unlike the game's Font, which measures text.
 */
public final class Font {}
