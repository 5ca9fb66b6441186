// Stand-in (stubs/): not the real game or loader; only what PrivoRio, its mixins and the game console call.
package net.minecraft.world.item;

public class Item {
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {};
    }
}
