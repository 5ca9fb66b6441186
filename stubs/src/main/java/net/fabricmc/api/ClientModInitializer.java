// Stand-in (stubs/): not the real game or loader; only what PrivoRio, its mixins and the game console call.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
