// Stand-in (stubs/) for Fabric Loader's launch: applies the mod's mixins with the real Mixin runtime to the
// game's classes as they load, reads fabric.mod.json, points the config folder at the one given and starts the
// game console, which calls the mod's client entrypoint.
package stubs.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Launcher {
    private Launcher() {}

    private static boolean mixinReady;

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("Usage: Launcher <config folder>   (the mod jar on the class path)");
            System.exit(2);
        }
        launch(Path.of(args[0]), System.in, System.out);
        System.exit(0);
    }

    /** Runs the client with the mod until {@code quit} or the end of {@code in}. */
    public static synchronized void launch(Path configDir, InputStream in, PrintStream out) throws Exception {
        ClassLoader parent = Launcher.class.getClassLoader();
        JsonObject mod;
        try (InputStream json = parent.getResourceAsStream("fabric.mod.json")) {
            if (json == null) throw new IllegalStateException("no fabric.mod.json on the class path: is the mod jar there?");
            mod = JsonParser.parseReader(new InputStreamReader(json, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        // Only the first client entrypoint is taken, where Fabric Loader runs every one listed.
        String entrypoint = value(mod.getAsJsonObject("entrypoints").getAsJsonArray("client").get(0), "value");
        if (!mixinReady) {
            MixinBootstrap.init();
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
            for (JsonElement config : mod.getAsJsonArray("mixins")) Mixins.addConfiguration(value(config, "config"));
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
            mixinReady = true;
        }
        KnotClassLoader loader = new KnotClassLoader(parent, MixinServiceStandIn.transformer);
        MixinServiceStandIn.loader = loader;
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(loader);
        try {
            loader.loadClass("stubs.console.GameConsole")
                    .getMethod("run", Path.class, String.class, InputStream.class, PrintStream.class)
                    .invoke(null, configDir, entrypoint, in, out);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception cause ? cause : e;
        } finally {
            thread.setContextClassLoader(previous);
        }
    }

    /** fabric.mod.json allows a plain string or an object holding it under {@code key}. */
    private static String value(JsonElement element, String key) {
        // Other keys in the object are ignored, such as an entrypoint's adapter or a mixin
        // config's environment, so every config is applied on the client; Fabric Loader honours
        // both.
        return element.isJsonObject() ? element.getAsJsonObject().get(key).getAsString() : element.getAsString();
    }
}
