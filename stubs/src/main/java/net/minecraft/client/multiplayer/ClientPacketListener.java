// Stand-in (stubs/): not the real game or loader; only what PrivoRio, its mixins and the game console call.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;

/** The connection: what the player sends passes Fabric's events, then goes to the server (here, a list). */
public class ClientPacketListener {
    public final List<String> sentToServer = new ArrayList<>();

    public void sendChat(String message) {
        // Calls Fabric's send events directly and records the text instead of sending a packet.
        if (!ClientSendMessageEvents.ALLOW_CHAT.invoker().allowSendChatMessage(message)) return;
        sentToServer.add("chat: " + ClientSendMessageEvents.MODIFY_CHAT.invoker().modifySendChatMessage(message));
    }

    public void sendCommand(String command) {
        if (!ClientSendMessageEvents.ALLOW_COMMAND.invoker().allowSendCommandMessage(command)) return;
        sentToServer.add("command: /" + ClientSendMessageEvents.MODIFY_COMMAND.invoker().modifySendCommandMessage(command));
    }
}
