/*
 * Client-only entry point that wires the translation engine into the game. The constructor loads
 * the JSON config from the loader's config directory and copies its enabled flag. It then builds
 * the translation service and engine, optionally loads the disk cache and schedules saves,
 * registers event listeners and fires an asynchronous connectivity test. Once registered, the tick
 * listener runs pending chat retranslation and reacts to the toggle key, persisting the new state
 * into the same config file. The config and engine statics must be set before the listeners are
 * added, because every handler and hook reads them.
 */
package com.privorio.neoforge;

import com.mojang.blaze3d.platform.InputConstants;
import com.privorio.PrivoRio;
import com.privorio.config.SBTConfig;
import com.privorio.core.TranslationEngine;
import com.privorio.core.services.DeepLService;
import com.privorio.core.services.GoogleTranslateService;
import com.privorio.core.services.LibreTranslateService;
import com.privorio.core.services.TranslationService;

import java.nio.file.Path;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.GameShuttingDownEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import org.lwjgl.glfw.GLFW;

@Mod(value = PrivoRioNeoForge.MOD_ID, dist = Dist.CLIENT)
public class PrivoRioNeoForge {

    public static final String MOD_ID = "privorio";

    /**
     * Stays null until the key-mapping registration event runs, so the tick handler skips key
     * handling until then.
     */
    private KeyMapping toggleKey;
    private final Path configFile;
    /**
     * Only advanced while a world is loaded, because the increment sits after the short-circuited
     * level check.
     */
    private int tickCounter = 0;

    public PrivoRioNeoForge(IEventBus modBus) {
        Path configDir = FMLPaths.CONFIGDIR.get();
        this.configFile = configDir.resolve("privorio.json");
        Path cacheFile = configDir.resolve("privorio.cache.json");

        // 1) Load config once
        PrivoRio.config = SBTConfig.load(configFile);
        PrivoRio.enabled = PrivoRio.config.enabled;

        // 2) Build service + engine
        TranslationService service = createService(PrivoRio.config);
        // This is a static flag shared with the hooks, which use it to decide whether to log
        // drawString heartbeats.
        TranslationEngine.debug = PrivoRio.config.debugLog;
        if (TranslationEngine.debug) {
            System.out.println("[PrivoRio] debugLog ATIVO — logs detalhados de tradução.");
        }
        PrivoRio.engine = new TranslationEngine(service, PrivoRio.config.maxConcurrentTranslations);

        // 2a) Load persistent cache + schedule periodic saves
        if (PrivoRio.config.persistCache) {
            PrivoRio.engine.loadCache(cacheFile);
            // A daemon thread, so the saver never keeps the JVM alive on exit; the shutdown
            // listener below covers the final write.
            ScheduledExecutorService saver = Executors.newSingleThreadScheduledExecutor(runnable -> {
                Thread t = new Thread(runnable, "PrivoRio-CacheSaver");
                t.setDaemon(true);
                return t;
            });
            // The first save runs 60 seconds after startup and then every 60 seconds, always on
            // the saver thread rather than the game thread.
            saver.scheduleAtFixedRate(() -> PrivoRio.engine.saveCacheIfDirty(cacheFile),
                    60L, 60L, TimeUnit.SECONDS);
            // Shutdown final save
            NeoForge.EVENT_BUS.addListener((GameShuttingDownEvent e) ->
                    PrivoRio.engine.saveCacheIfDirty(cacheFile));
        }

        // 3) Wire events
        modBus.addListener(this::onRegisterKeyMappings);
        NeoForge.EVENT_BUS.addListener(this::onClientTickPost);
        NeoForge.EVENT_BUS.addListener(this::onItemTooltip);
        NeoForge.EVENT_BUS.addListener(this::onLoggingIn);

        // 4) Connectivity test (async, just logs result)
        runConnectivityTest(service);

        // Warn if translation is off at startup
        if (!PrivoRio.enabled) {
            System.err.println("[PrivoRio] ATENÇÃO: tradução DESLIGADA (estado "
                    + "salvo da tecla J ou enabled=false na config). Pressione J "
                    + "no jogo para ligar.");
        }

        System.out.println("[PrivoRio] Inicializado (NeoForge). "
                + "Serviço de tradução: " + service.name());
    }

    private static TranslationService createService(SBTConfig config) {
        // The value is lower-cased, so "DeepL" or "LibreTranslate" still match, and any
        // unrecognised name falls through to Google.
        return switch (config.service.toLowerCase()) {
            case "deepl" -> {
                // A blank key counts as missing, so whitespace-only keys also fall back to Google
                // using the configured target language.
                if (config.deeplApiKey.isBlank()) {
                    System.err.println("[PrivoRio] service=deepl mas deeplApiKey está vazia — caindo para o Google.");
                    yield new GoogleTranslateService(config.targetLang);
                }
                yield new DeepLService(config.deeplApiKey);
            }
            case "libre", "libretranslate" ->
                    new LibreTranslateService(config.libreUrl, config.libreApiKey);
            default -> new GoogleTranslateService(config.targetLang);
        };
    }

    private void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        toggleKey = new KeyMapping(
                "key.privorio.toggle",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_J,
                "key.categories.privorio"
        );
        event.register(toggleKey);
    }

    private void onClientTickPost(ClientTickEvent.Post event) {
        Minecraft client = Minecraft.getInstance();

        // A cada 10 ticks (~0,5s) troca no chat as mensagens pendentes cuja
        // tradução ficou pronta depois de exibidas.
        if (client.level != null && ++tickCounter % 10 == 0) {
            ChatRetranslator.tick(client);
        }

        if (toggleKey == null) return;

        // Drains every click queued since the last tick, so two presses within one tick flip the
        // flag twice, end where they started and save twice.
        while (toggleKey.consumeClick()) {
            PrivoRio.enabled = !PrivoRio.enabled;
            String message = PrivoRio.enabled
                    ? "Tradução: LIGADA"
                    : "Tradução: DESLIGADA";

            // Register as own-message to prevent recursive translation
            PrivoRio.engine.markOwn(message);

            // Overlay notification via Gui.setOverlayMessage
            if (client.gui != null) {
                // The second argument false shows the message as plain overlay text rather than an
                // animated one.
                client.gui.setOverlayMessage(Component.literal(message), false);
            }

            // Persist state
            PrivoRio.config.enabled = PrivoRio.enabled;
            // Writing the flag back into the config means the next launch restores it through the
            // constructor's enabled copy.
            PrivoRio.config.save(configFile);
        }
    }

    /**
     * Runs a translation for each item tooltip line. The results are discarded;
     * the event's lines are not replaced.
     */
    private void onItemTooltip(ItemTooltipEvent event) {
        if (!PrivoRio.isActive() || !PrivoRio.config.translateTooltips) return;
        for (Component line : event.getToolTip()) {
            ComponentTranslator.translate(line, false);
        }
    }

    private void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        // Only warns when translation is off; an enabled session gets no overlay.
        if (PrivoRio.enabled) return;

        // Repeat the warning (first appeared at startup) on overlay
        String warning = "Tradução: DESLIGADA — pressione J para ligar";
        PrivoRio.engine.markOwn(warning);
        Minecraft client = Minecraft.getInstance();
        // Hands the overlay update to the client's executor instead of touching the Gui directly
        // from the event handler.
        client.execute(() -> {
            if (client.gui != null) {
                client.gui.setOverlayMessage(Component.literal(warning), false);
            }
        });
    }

    private static void runConnectivityTest(TranslationService service) {
        // Runs on its own daemon thread so a slow or unreachable service cannot stall mod
        // construction; success or failure is only logged.
        Thread thread = new Thread(() -> {
            try {
                String result = service.translate("Hello world");
                System.out.println("[PrivoRio] Connectivity OK (" + service.name()
                        + "): \"Hello world\" -> \"" + result + "\"");
            } catch (Exception e) {
                System.err.println("[PrivoRio] Connectivity FAILED ("
                        + service.name() + "): " + e);
            }
        }, "PrivoRio-Connectivity");
        thread.setDaemon(true);
        thread.start();
    }
}
