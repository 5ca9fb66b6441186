// Stand-in (stubs/): not the real game or loader; only what PrivoRio, its mixins and the game console call.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public interface FabricLoader {
    /**
     * Returns the field unchecked, where Fabric throws if the loader is accessed before it is set.
     */
    static FabricLoader getInstance() { return net.fabricmc.loader.impl.FabricLoaderImpl.INSTANCE; }

    Path getConfigDir();
}
