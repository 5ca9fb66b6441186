// Stand-in (stubs/): not the real game or loader; only what PrivoRio, its mixins and the game console call.
package net.minecraft.client.gui.screens.inventory;

public class InventoryScreen extends AbstractContainerScreen {
    /**
     * Takes no player here.
     */
    public InventoryScreen() { super("inventory"); }
}
