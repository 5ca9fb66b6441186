// Stand-in (stubs/): not the real game or loader; only what PrivoRio, its mixins and the game console call.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {}

    public enum Type { KEYSYM, SCANCODE, MOUSE }
}
