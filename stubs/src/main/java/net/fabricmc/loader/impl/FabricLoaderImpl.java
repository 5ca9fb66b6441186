// Stand-in (stubs/): not the real game or loader; only what PrivoRio, its mixins and the game console call.
package net.fabricmc.loader.impl;

import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    /** Set by the launcher from its command line. */
    public Path configDir;

    /**
     * Returns the field as set, so null until assigned.
     */
    @Override
    public Path getConfigDir() { return configDir; }
}
