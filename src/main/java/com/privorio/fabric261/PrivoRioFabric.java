/*
 * Client entry point that wires the translation mod together at startup. onInitializeClient loads
 * the JSON config into PrivoRio.config, builds one TranslationService from it, and hands that same
 * service to both the shared TranslationEngine and OutgoingTranslator. It then loads the glossary,
 * the user substitutions and cached translations before registering event hooks. After startup,
 * all work is driven by events: a per-tick callback runs chat retranslation, the substitution
 * hot-reload and the J toggle, and the toggle state is written back to the file held in
 * CONFIG_FILE. The order matters, because PrivoRio.engine must exist before substitutions, cache
 * loading or any markOwn call.
 */
package com.privorio.fabric261;

import com.mojang.blaze3d.platform.InputConstants;
import com.privorio.PrivoRio;
import com.privorio.config.SBTConfig;
import com.privorio.core.Glossary;
import com.privorio.core.PlaceholderCodec;
import com.privorio.core.Substitutions;
import com.privorio.core.TranslationEngine;
import com.privorio.core.services.DeepLService;
import com.privorio.core.services.GoogleTranslateService;
import com.privorio.core.services.LibreTranslateService;
import com.privorio.core.services.TranslationService;
import com.privorio.fabric261.mixin.ChatScreenAccessor;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * PrivoRio para Fabric 26.1.
 *
 * O estado inicial vem da config (enabled); a tecla J alterna em runtime e persiste na config.
 * Configuração: config/privorio.json (campo "service": google | deepl | libre;
 * qualquer outro valor usa o Google).
 */
public class PrivoRioFabric implements ClientModInitializer {

    public static final String MOD_ID = "privorio";

    /** Caminho absoluto do config, usado para persistir o estado da tecla J. */
    public static Path CONFIG_FILE;

    /**
     * Assigned in registerToggleKeybind before the tick callback that polls it is registered.
     */
    private KeyMapping toggleKey;
    /**
     * Advances only while a level is loaded, because the increment sits after the short-circuiting
     * level check; both the 10-tick and 100-tick schedules read it.
     */
    private int tickCounter = 0;

    @Override
    public void onInitializeClient() {
        Path configDir = FabricLoader.getInstance().getConfigDir();
        CONFIG_FILE = configDir.resolve("privorio.json");
        Path cacheFile = configDir.resolve("privorio.cache.json");

        // The config must be loaded first, since every later step reads service choice, flags and
        // limits from it.
        PrivoRio.config = SBTConfig.load(CONFIG_FILE);
        // The runtime flag starts from the saved value, so the J toggle and the persisted
        // "enabled" field stay in step.
        PrivoRio.enabled = PrivoRio.config.enabled;

        // One service instance is shared by the engine, OutgoingTranslator and the connectivity
        // test, so they all use the same backend.
        TranslationService service = createService(PrivoRio.config);
        TranslationEngine.debug = PrivoRio.config.debugLog;
        if (TranslationEngine.debug) {
            System.out.println("[PrivoRio] debugLog ATIVO — logs detalhados de tradução.");
        }
        // The engine must exist before loadSubstitutions, because reloadSubstitutions calls
        // PrivoRio.engine.setSubstitutions.
        PrivoRio.engine = new TranslationEngine(service, PrivoRio.config.maxConcurrentTranslations);
        OutgoingTranslator.register(service); // tradução de SAÍDA (prefixos de idioma / escape $)
        loadGlossary(configDir); // termos Hypixel SkyBlock protegidos

        loadSubstitutions(configDir); // substituições do usuário (privorio.substituicoes.json)
        // Cache semeado com traduções embutidas no mod.
        try (InputStream in = PrivoRioFabric.class.getResourceAsStream("/assets/privorio/precache.json")) {
            // getResourceAsStream returns null when the resource is absent, so a missing precache
            // is skipped silently; any other failure is only logged.
            if (in != null) PrivoRio.engine.loadBundledCache(in);
        } catch (Exception e) {
            System.err.println("[PrivoRio] Precache indisponível: " + e);
        }
        if (PrivoRio.config.persistCache) {
            // The persisted cache is loaded after the bundled precache, so both feed the same
            // engine cache.
            PrivoRio.engine.loadCache(cacheFile);
            // Daemon thread, so the saver never keeps the JVM alive on exit.
            ScheduledExecutorService saver =
                    Executors.newSingleThreadScheduledExecutor(r -> {
                        Thread t = new Thread(r, "PrivoRio-CacheSaver");
                        t.setDaemon(true);
                        return t;
                    });
            // The first save runs after 60 s and then every 60 s; a last save also runs when the
            // client stops.
            saver.scheduleAtFixedRate(() -> PrivoRio.engine.saveCacheIfDirty(cacheFile), 60, 60, TimeUnit.SECONDS);
            ClientLifecycleEvents.CLIENT_STOPPING
                    .register(client -> PrivoRio.engine.saveCacheIfDirty(cacheFile));
        }

        registerToggleKeybind();
        registerChatWidgets();
        registerTooltipWarmup();
        registerDisabledWarning();
        runConnectivityTest(service);

        if (!PrivoRio.enabled) {
            System.err.println("[PrivoRio] ATENÇÃO: tradução DESLIGADA (estado salvo da tecla J ou enabled=false na config). Pressione J no jogo para ligar.");
        }
        System.out.println("[PrivoRio] Inicializado (Fabric 26.1). Serviço de tradução: " + service.name());
    }


    /** mtime do último carregamento das substituições (-1 = ainda não carregou). */
    private static long substitutionsMtime = -1;
    /**
     * Stays null until loadSubstitutions runs; the tick callback checks for null before reloading.
     */
    private static Path substitutionsFile;

    /** Carrega o glossário SkyBlock: override em config/privorio.glossario.json,
     *  senão o embutido no mod (best-effort — sem glossário segue traduzindo). */
    private static void loadGlossary(Path configDir) {
        try {
            Path override = configDir.resolve("privorio.glossario.json");
            String json;
            String source;
            // A user file in the config folder takes precedence over the bundled glossary.
            if (Files.exists(override)) {
                json = Files.readString(override);
                source = "config/privorio.glossario.json";
            } else {
                try (InputStream in = PrivoRioFabric.class.getResourceAsStream("/assets/privorio/hypixel_skyblock_glossary.json")) {
                    // If the bundled resource is missing, in is null and readAllBytes throws; the
                    // outer catch logs it and translation continues without a glossary.
                    json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                source = "embutido";
            }
            Glossary glossary = Glossary.fromJson(json);
            PlaceholderCodec.setGlossary(glossary);
            System.out.println("[PrivoRio] Glossário: " + glossary.size() + " termos protegidos (" + source + ").");
        } catch (Exception e) {
            System.err.println("[PrivoRio] Glossário indisponível (seguindo sem): " + e);
        }
    }

    /** Cria o arquivo-modelo se preciso e carrega as substituições. Best-effort. */
    private static void loadSubstitutions(Path configDir) {
        substitutionsFile = configDir.resolve("privorio.substituicoes.json");
        try {
            // A template is written only when the file is absent, so an existing user file is
            // never overwritten.
            if (!Files.exists(substitutionsFile)) {
                Files.writeString(substitutionsFile,
                        "{\n  \"_exemplo (apague o _ do inicio para ativar a regra)\": \"\",\n  \"_masmorra\": \"dungeon\"\n}\n");
            }
            // substitutionsMtime starts at -1, so this first call always passes the mtime check
            // and reads the file.
            reloadSubstitutions(true);
        } catch (Exception e) {
            System.err.println("[PrivoRio] Substituições indisponíveis: " + e);
        }
    }

    /** Recarrega se o arquivo mudou (editar → aplicar sem reiniciar). Chamado pelo tick. */
    private static void reloadSubstitutions(boolean firstLoad) {
        try {
            long mtime = Files.getLastModifiedTime(substitutionsFile).toMillis();
            // An unchanged modification time means nothing to reload, so the per-tick check costs
            // one file stat.
            if (mtime == substitutionsMtime) return;
            // The mtime is recorded before parsing, so a file that fails to parse is not retried
            // until it is modified again.
            substitutionsMtime = mtime;
            Substitutions subs = Substitutions.fromJson(Files.readString(substitutionsFile));
            PrivoRio.engine.setSubstitutions(subs);
            System.out.println("[PrivoRio] Substituições " + (firstLoad ? "carregadas" : "recarregadas")
                    + ": " + subs.size() + " regras.");
        } catch (Exception e) {
            System.err.println("[PrivoRio] Falha lendo substituições: " + e);
        }
    }

    private static TranslationService createService(SBTConfig config) {
        // Matching is case-insensitive, so "DeepL" selects DeepL; any unrecognised value falls
        // through to Google.
        switch (config.service.toLowerCase()) {
            case "deepl" -> {
                // Without a key, DeepL cannot be used, so Google with the configured targetLang is
                // returned instead.
                if (config.deeplApiKey.isBlank()) {
                    System.err.println("[PrivoRio] service=deepl mas deeplApiKey está vazia — caindo para o Google.");
                    return new GoogleTranslateService(config.targetLang);
                }
                return new DeepLService(config.deeplApiKey);
            }
            case "libre", "libretranslate" -> {
                return new LibreTranslateService(config.libreUrl, config.libreApiKey);
            }
            default -> {
                return new GoogleTranslateService(config.targetLang);
            }
        }
    }

    private void registerToggleKeybind() {
        toggleKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.privorio.toggle",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_J,
                KeyMapping.Category.MISC
        ));

        // At Minecraft's 20 ticks per second, every 10th counted tick is about 0.5 s and every
        // 100th is about 5 s.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Re-tradução automática do chat (~a cada 0,5 s).
            if (client.level != null && ++tickCounter % 10 == 0) {
                ChatRetranslator.tick(client);
            }
            // Substituições: hot-reload checando o mtime ~a cada 5 s.
            if (tickCounter % 100 == 0 && substitutionsFile != null) {
                reloadSubstitutions(false);
            }
            // consumeClick is drained in a loop, so two presses queued in one tick toggle twice
            // and end at the original state.
            while (toggleKey.consumeClick()) {
                PrivoRio.enabled = !PrivoRio.enabled;
                String message = PrivoRio.enabled ? "Tradução: LIGADA" : "Tradução: DESLIGADA";
                // Echo na HUD: marcado como próprio para nunca ser traduzido.
                PrivoRio.engine.markOwn(message);
                if (client.gui != null) client.gui.setOverlayMessage(Component.literal(message), false);
                PrivoRio.config.enabled = PrivoRio.enabled;
                // The new state is saved immediately, so it survives a restart.
                PrivoRio.config.save(CONFIG_FILE);
            }
        });
    }

    /** Botão lateral de tradução dentro do ChatScreen + popup de sugestão de idioma. */
    private static void registerChatWidgets() {
        ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
            if (screen instanceof ChatScreen) {
                int chatWidth = ChatComponent.getWidth(client.options.chatWidth().get());
                // The button sits 8 px to the right of the chat but is clamped to stay on screen;
                // with chatWidth 320 and width 340 it lands at min(328, 312) = 312.
                int toggleX = Math.min(chatWidth + 8, width - 28);
                Screens.getWidgets(screen).add(new ChatToggleWidget(toggleX, height - 30));
                LangSuggestionPopup popup = new LangSuggestionPopup(
                        ((ChatScreenAccessor) screen).privorio$getInput(),
                        Screens.getFont(screen),
                        height);
                Screens.getWidgets(screen).add(popup);
                // allowKeyPress blocks a key by returning false, so a key the popup consumes
                // (handleKey true) never reaches the chat input.
                ScreenKeyboardEvents.allowKeyPress(screen)
                        .register((s, keyEvent) -> !popup.handleKey(keyEvent.key()));
            }
        });
    }

    /**
     * Aquecimento de tooltips: ao montar a tooltip de um item, já pede a tradução de cada
     * linha, para que ela esteja pronta quando a tooltip for desenhada.
     */
    private static void registerTooltipWarmup() {
        ItemTooltipCallback.EVENT.register((stack, tooltipContext, tooltipType, lines) -> {
            if (!PrivoRio.isActive() || !PrivoRio.config.translateTooltips) return;
            // The translated results are discarded here; the draw-time tooltip hooks in
            // PrivoRioHooks perform the actual replacement.
            for (Component line : lines) ComponentTranslator.translate(line, false);
        });
    }

    /** Ao entrar num servidor, detecta o Hypixel e, com a tradução DESLIGADA, mostra um aviso no overlay. */
    private static void registerDisabledWarning() {
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            ServerData server = client.getCurrentServer();
            // Matching is a case-insensitive substring test on the server address; with no server
            // data (for example in singleplayer) the flag is false.
            PrivoRio.onHypixel = server != null && server.ip != null
                    && server.ip.toLowerCase().contains("hypixel");
            // The Hypixel flag is updated on every join, even when translation is enabled; only
            // the warning is skipped.
            if (PrivoRio.enabled) return;
            String warning = "Tradução: DESLIGADA — pressione J para ligar";
            PrivoRio.engine.markOwn(warning);
            // The overlay update is posted to the client thread rather than set directly from the
            // connection callback.
            client.execute(() -> {
                if (client.gui != null) client.gui.setOverlayMessage(Component.literal(warning), false);
            });
        });
        // Cleared on disconnect, so the flag never carries over to the next server.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> PrivoRio.onHypixel = false);
    }

    private static void runConnectivityTest(TranslationService service) {
        // A one-off daemon thread that uses the single-argument translate; its result or exception
        // is only logged and never changes the enabled state.
        Thread thread = new Thread(() -> {
            try {
                String result = service.translate("Hello world");
                System.out.println("[PrivoRio] Connectivity OK (" + service.name() + "): \"Hello world\" -> \"" + result + "\"");
            } catch (Exception e) {
                System.err.println("[PrivoRio] Connectivity FAILED (" + service.name() + "): " + e);
            }
        }, "PrivoRio-Connectivity");
        thread.setDaemon(true);
        thread.start();
    }
}
