// Stand-in (stubs/): not the real game or loader; only what PrivoRio, its mixins and the game console call.
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;

public final class ClientSendMessageEvents {
    private ClientSendMessageEvents() {}

    public static final Event<AllowChat> ALLOW_CHAT = new Event<>(listeners -> message -> {
        for (AllowChat listener : listeners) if (!listener.allowSendChatMessage(message)) return false;
        return true;
    });

    public static final Event<AllowCommand> ALLOW_COMMAND = new Event<>(listeners -> command -> {
        for (AllowCommand listener : listeners) if (!listener.allowSendCommandMessage(command)) return false;
        return true;
    });

    public static final Event<ModifyChat> MODIFY_CHAT = new Event<>(listeners -> message -> {
        for (ModifyChat listener : listeners) message = listener.modifySendChatMessage(message);
        return message;
    });

    public static final Event<ModifyCommand> MODIFY_COMMAND = new Event<>(listeners -> command -> {
        for (ModifyCommand listener : listeners) command = listener.modifySendCommandMessage(command);
        return command;
    });

    public interface AllowChat { boolean allowSendChatMessage(String message); }

    public interface AllowCommand { boolean allowSendCommandMessage(String command); }

    public interface ModifyChat { String modifySendChatMessage(String message); }

    public interface ModifyCommand { String modifySendCommandMessage(String command); }
}
