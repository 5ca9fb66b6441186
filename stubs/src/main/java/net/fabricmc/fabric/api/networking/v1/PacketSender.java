// Stand-in (stubs/): not the real game or loader; only what PrivoRio, its mixins and the game console call.
package net.fabricmc.fabric.api.networking.v1;

/**
 * Empty here, unlike Fabric's PacketSender, which has methods for sending packets.
 */
public interface PacketSender {}
