// Stand-in (stubs/): not the real game or loader; only what PrivoRio, its mixins and the game console call.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;

/** Per-screen key events, made anew each time the screen is initialised. */
public final class ScreenKeyboardEvents {
    private ScreenKeyboardEvents() {}

    private static final Map<Screen, Event<AllowKeyPress>> ALLOW_KEY_PRESS = new WeakHashMap<>();

    /**
     * Here a null screen, or one never initialised, still gets an event; Fabric throws for both.
     */
    public static Event<AllowKeyPress> allowKeyPress(Screen screen) {
        return ALLOW_KEY_PRESS.computeIfAbsent(screen, s -> new Event<>(listeners -> (sc, key) -> {
            for (AllowKeyPress listener : listeners) if (!listener.allowKeyPress(sc, key)) return false;
            return true;
        }));
    }

    /** Called by Screen.init. */
    public static void reset(Screen screen) { ALLOW_KEY_PRESS.remove(screen); }

    public interface AllowKeyPress {
        boolean allowKeyPress(Screen screen, KeyEvent context);
    }
}
