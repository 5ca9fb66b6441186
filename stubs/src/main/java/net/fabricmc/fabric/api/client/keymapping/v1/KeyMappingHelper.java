// Stand-in (stubs/): not the real game or loader; only what PrivoRio, its mixins and the game console call.
package net.fabricmc.fabric.api.client.keymapping.v1;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private KeyMappingHelper() {}

    /** The mapping is live once made (KeyMapping keeps every instance); this hands it back. */
    public static KeyMapping registerKeyMapping(KeyMapping mapping) { return mapping; }
}
