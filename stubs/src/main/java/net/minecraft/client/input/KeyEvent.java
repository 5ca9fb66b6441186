// Stand-in (stubs/): not the real game or loader; only what PrivoRio, its mixins and the game console call.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {}
