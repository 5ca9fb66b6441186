// Stand-in (stubs/): not the real game or loader; only what PrivoRio, its mixins and the game console call.
package net.minecraft.client.multiplayer;

public class ServerData {
    public String name;
    public String ip;

    /**
     * Takes no server type here.
     */
    public ServerData(String name, String ip) {
        this.name = name;
        this.ip = ip;
    }
}
