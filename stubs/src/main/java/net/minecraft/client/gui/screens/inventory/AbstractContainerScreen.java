// Stand-in (stubs/): not the real game or loader; only what PrivoRio, its mixins and the game console call.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;

public abstract class AbstractContainerScreen extends Screen {
    /**
     * Has no menu or slots.
     */
    protected AbstractContainerScreen(String name) { super(name); }
}
