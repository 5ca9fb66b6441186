// Stand-in (stubs/) for the Minecraft client's main loop: 20 ticks a second, driven by lines typed on standard
// input, printing what a player would see when it changes (chat lines, each frame's drawn texts, the chat box,
// what is sent to the server). Loaded by the launcher's class loader, like the game.
package stubs.console;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.client.multiplayer.chat.GuiMessageSource;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public final class GameConsole {
    private static final String END = "\u0000end";
    private static final int CHAT_LINES_SHOWN = 10;

    private final Minecraft client = new Minecraft();
    private final PrintStream out;
    private final BlockingQueue<String> input = new LinkedBlockingQueue<>();
    private boolean running = true;
    private long waitUntil;
    private int mouseX, mouseY;
    private List<Component> hoveredTooltip;
    private List<String> lastFrame = List.of();
    private GuiMessage lastChatLine;
    private int lastChatRefresh;
    private String lastScreen = "none", lastChatBox;
    private int sentPrinted;

    private GameConsole(PrintStream out) { this.out = out; }

    public static void run(Path configDir, String entrypoint, InputStream in, PrintStream out) throws Exception {
        FabricLoaderImpl.INSTANCE.configDir = configDir;
        GameConsole console = new GameConsole(out);
        ClassLoader loader = GameConsole.class.getClassLoader();
        ((ClientModInitializer) Class.forName(entrypoint, true, loader).getDeclaredConstructor().newInstance())
                .onInitializeClient();
        console.startReader(in);
        console.loop();
    }

    private void startReader(InputStream in) {
        Thread reader = new Thread(() -> {
            try (BufferedReader lines = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                for (String line; (line = lines.readLine()) != null; ) input.add(line);
            } catch (IOException e) {
                out.println("[console] input closed: " + e);
            }
            input.add(END);
        }, "console-input");
        reader.setDaemon(true);
        reader.start();
    }

    private void loop() throws InterruptedException {
        long next = System.currentTimeMillis();
        while (running) {
            // One typed line a tick, as a player types; "wait" holds the next ones back.
            if (System.currentTimeMillis() >= waitUntil) {
                String line = input.poll();
                if (END.equals(line)) running = false;
                else if (line != null) command(line);
            }
            client.runTasks();
            client.gui.tick();
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
            render();
            next += 50;
            long sleep = next - System.currentTimeMillis();
            if (sleep > 0) Thread.sleep(sleep);
        }
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(client);
        out.println("[console] client stopped");
        out.flush();
    }

    private void command(String line) {
        int space = line.indexOf(' ');
        String verb = space < 0 ? line : line.substring(0, space);
        String arg = space < 0 ? "" : line.substring(space + 1);
        switch (verb) {
            case "" -> {}
            case "chat" -> {
                Component text = text(arg);
                if (text != null) client.gui.getChat().addMessage(text, null, GuiMessageSource.SYSTEM_SERVER, null);
            }
            case "hud" -> {
                Component text = text(arg);
                if (text != null) client.gui.setHudLine(arg.isEmpty() ? null : text);
            }
            case "title" -> client.gui.setTitle(Component.literal(arg));
            case "subtitle" -> client.gui.setSubtitle(Component.literal(arg));
            case "overlay" -> client.gui.setOverlayMessage(Component.literal(arg), false);
            case "tooltip" -> {
                List<Component> lines = new ArrayList<>();
                for (String piece : arg.isEmpty() ? new String[0] : arg.split("\\|")) lines.add(text(piece));
                if (!lines.contains(null)) hoveredTooltip = lines.isEmpty() ? null : lines;
            }
            case "join" -> client.connect(arg);
            case "leave" -> client.disconnect();
            case "key" -> pressKey(arg.isEmpty() ? 0 : Character.toUpperCase(arg.charAt(0)));
            case "screen" -> client.setScreen(switch (arg) {
                case "chat" -> new ChatScreen("", false);
                case "inventory" -> new InventoryScreen();
                case "options" -> new OptionsScreen();
                default -> null;
            });
            case "type" -> {
                if (client.screen instanceof ChatScreen chat) chat.insertText(arg, false);
                else out.println("[console] no chat box open: type 'screen chat' first");
            }
            case "press" -> pressKey(switch (arg) {
                case "enter" -> 257;
                case "tab" -> 258;
                case "down" -> 264;
                case "up" -> 265;
                default -> 0;
            });
            case "click" -> click(arg);
            case "wait" -> waitUntil = System.currentTimeMillis() + (long) (Double.parseDouble(arg) * 1000);
            case "quit" -> running = false;
            default -> out.println("[console] unknown line: " + line);
        }
    }

    /** Plain text, or a text component in the game's JSON form when it starts with '{'; null, said so, if invalid. */
    private Component text(String arg) {
        if (!arg.startsWith("{")) return Component.literal(arg);
        try {
            return component(JsonParser.parseString(arg));
        } catch (RuntimeException e) {
            out.println("[console] not a valid text component: " + String.valueOf(e.getMessage()).lines().findFirst().orElse(""));
            return null;
        }
    }

    /** {"text", "color", "underlined", "click_event": {"action": "suggest_command", "command"}, "extra": [...]}. */
    private static MutableComponent component(JsonElement element) {
        if (element.isJsonPrimitive()) return Component.literal(element.getAsString());
        JsonObject json = element.getAsJsonObject();
        Style style = Style.EMPTY;
        if (json.has("color")) style = style.withColor(ChatFormatting.valueOf(json.get("color").getAsString().toUpperCase(Locale.ROOT)));
        if (json.has("underlined")) style = style.withUnderlined(json.get("underlined").getAsBoolean());
        if (json.has("click_event")) {
            JsonObject click = json.getAsJsonObject("click_event");
            String action = click.get("action").getAsString();
            if (!action.equals("suggest_command")) throw new IllegalArgumentException("click_event action not supported: " + action);
            style = style.withClickEvent(new ClickEvent.SuggestCommand(click.get("command").getAsString()));
        }
        MutableComponent component = Component.literal(json.has("text") ? json.get("text").getAsString() : "").setStyle(style);
        if (json.has("extra")) for (JsonElement child : json.getAsJsonArray("extra")) component.append(component(child));
        return component;
    }

    /** A key goes to the open screen (if Fabric's event lets it), else to the key mappings. */
    private void pressKey(int key) {
        Screen screen = client.screen;
        if (screen == null) {
            KeyMapping.click(key);
            return;
        }
        KeyEvent event = new KeyEvent(key, 0, 0);
        if (ScreenKeyboardEvents.allowKeyPress(screen).invoker().allowKeyPress(screen, event)) screen.keyPressed(event);
    }

    private void click(String arg) {
        String[] xy = arg.trim().split("\\s+");
        mouseX = Integer.parseInt(xy[0]);
        mouseY = Integer.parseInt(xy[1]);
        if (client.screen != null) client.screen.mouseClicked(new MouseButtonEvent(mouseX, mouseY, 0), false);
    }

    private void render() {
        GuiGraphicsExtractor extractor = new GuiGraphicsExtractor();
        client.gui.extractRenderState(extractor);
        if (client.screen != null) {
            extractor.label = "screen";
            client.screen.extractRenderState(extractor, mouseX, mouseY, 0f);
        }
        if (hoveredTooltip != null) {
            List<Component> lines = new ArrayList<>(hoveredTooltip);
            ItemTooltipCallback.EVENT.invoker().getTooltip(new ItemStack(), Item.TooltipContext.EMPTY, TooltipFlag.NORMAL, lines);
            extractor.setComponentTooltipForNextFrame(client.font, lines, mouseX, mouseY);
        }
        extractor.renderDeferredElements();
        printChanges(extractor.lines());
    }

    private void printChanges(List<String> frame) {
        String screen = client.screen == null ? "none" : client.screen.name;
        if (!screen.equals(lastScreen)) out.println("[screen] " + (lastScreen = screen));
        String chatBox = client.screen instanceof ChatScreen chat ? chat.inputValue() : null;
        if (chatBox != null && !chatBox.equals(lastChatBox)) out.println("[chat box] " + chatBox);
        lastChatBox = chatBox;
        printChat();
        ClientPacketListener connection = client.getConnection();
        if (connection == null) sentPrinted = 0;
        else while (sentPrinted < connection.sentToServer.size()) out.println("[sent] " + connection.sentToServer.get(sentPrinted++));
        if (!frame.equals(lastFrame)) {
            out.println(frame.isEmpty() ? "[frame] (nothing drawn)" : "[frame]");
            for (String line : frame) out.println("  " + line);
            lastFrame = List.copyOf(frame);
        }
        out.flush();
    }

    private void printChat() {
        ChatComponent chat = client.gui.getChat();
        List<GuiMessage> shown = chat.shownMessages();
        int fresh;
        if (chat.refreshCount() != lastChatRefresh) {
            lastChatRefresh = chat.refreshCount();
            out.println("[chat refreshed]");
            fresh = Math.min(CHAT_LINES_SHOWN, shown.size());
        } else {
            fresh = 0;
            while (fresh < shown.size() && shown.get(fresh) != lastChatLine) fresh++;
        }
        for (int i = fresh - 1; i >= 0; i--) out.println("[chat] " + describe(shown.get(i).content()));
        lastChatLine = shown.isEmpty() ? null : shown.get(0);
    }

    /** The text with its colours and click actions, as a player would see them. */
    private static String describe(Component line) {
        StringBuilder out = new StringBuilder();
        line.visit((style, text) -> {
            List<String> marks = new ArrayList<>();
            if (style.color() != null) marks.add(style.color().name().toLowerCase());
            if (style.clickEvent() instanceof ClickEvent.SuggestCommand suggest) marks.add("click puts in chat box: " + suggest.command());
            out.append(marks.isEmpty() || text.isEmpty() ? text : "<" + String.join("; ", marks) + ">" + text + "</>");
            return Optional.empty();
        }, Style.EMPTY);
        return out.toString();
    }
}
