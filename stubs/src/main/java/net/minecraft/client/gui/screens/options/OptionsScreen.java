// Stand-in (stubs/): not the real game or loader; only what PrivoRio, its mixins and the game console call.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.gui.screens.Screen;

public class OptionsScreen extends Screen {
    /**
     * Takes no parent screen or options.
     */
    public OptionsScreen() { super("options"); }
}
