// Stand-in (stubs/): not the real game or loader; only what PrivoRio, its mixins and the game console call.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;

public class Minecraft {
    /** The scaled GUI size of an 854x480 window at GUI scale 2. */
    public static final int GUI_WIDTH = 427, GUI_HEIGHT = 240;

    private static Minecraft instance;

    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui;
    public Screen screen;
    public ClientLevel level;
    private ServerData currentServer;
    private ClientPacketListener connection;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public Minecraft() {
        instance = this;
        gui = new Gui(this);
    }

    public static Minecraft getInstance() { return instance; }

    /** Runs {@code task} on the game thread, at the next tick. */
    public void execute(Runnable task) { tasks.add(task); }

    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    /**
     * Always inits at a fixed 427x240 and never calls removed() on the old screen, unlike the
     * game.
     */
    public void setScreen(Screen next) {
        screen = next;
        if (next != null) next.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    public ServerData getCurrentServer() { return currentServer; }

    public ClientPacketListener getConnection() { return connection; }

    public void connect(String address) {
        if (connection != null) disconnect();
        currentServer = new ServerData("Servidor", address);
        connection = new ClientPacketListener();
        level = new ClientLevel();
        // JOIN fires at once, with a PacketSender that implements nothing.
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, new PacketSenderImpl(), this);
    }

    public void disconnect() {
        if (connection == null) return;
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, this);
        connection = null;
        level = null;
        currentServer = null;
    }

    private static final class PacketSenderImpl implements net.fabricmc.fabric.api.networking.v1.PacketSender {}
}
