/*
 * Sets up the client side once at startup: it reads the JSON config from the loader's config
 * directory, builds one translation service from it and wraps that service in the engine stored on
 * PrivoRio, which every later callback reads. When persistCache is on, the cache is loaded first,
 * then saved every 60 seconds and again when the client stops. After that it registers the J
 * toggle, the tooltip warmup and the join warning, then starts a background test translation.
 * Config and engine are assigned before any callback is registered, so each callback finds them
 * set.
 */
package com.privorio;

import com.privorio.config.SBTConfig;
import com.privorio.core.TranslationEngine;
import com.privorio.core.services.DeepLService;
import com.privorio.core.services.GoogleTranslateService;
import com.privorio.core.services.LibreTranslateService;
import com.privorio.core.services.TranslationService;
import com.privorio.mc.ChatRetranslator;
import com.privorio.mc.TextTranslator;

import java.nio.file.Path;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

/** Ponto de entrada client-side do PrivoRio. */
public class PrivoRioClient implements ClientModInitializer {

    public static final String MOD_ID = "privorio";

    private class_304 toggleKey;
    private Path configFile;
    /**
     * Shared tick count for chat re-translation. It only advances while client.field_1687 is
     * non-null, because the increment sits on the right of the && and is skipped otherwise.
     */
    private int tickCounter = 0;

    @Override
    public void onInitializeClient() {
        Path cfgDir = FabricLoader.getInstance().getConfigDir();
        this.configFile = cfgDir.resolve("privorio.json");
        Path cacheFile = cfgDir.resolve("privorio.cache.json");

        PrivoRio.config = SBTConfig.load(configFile);
        // The runtime flag starts from the saved config value, so a toggle made with J in an
        // earlier session carries over into this one.
        PrivoRio.enabled = PrivoRio.config.enabled;

        TranslationService service = createService(PrivoRio.config);
        TranslationEngine.debug = PrivoRio.config.debugLog;
        if (TranslationEngine.debug) {
            System.out.println("[PrivoRio] debugLog ATIVO — logs detalhados de tradução.");
        }
        PrivoRio.engine = new TranslationEngine(service, PrivoRio.config.maxConcurrentTranslations);

        if (PrivoRio.config.persistCache) {
            PrivoRio.engine.loadCache(cacheFile);
            // A daemon thread, so the periodic saver never keeps the JVM alive at exit; the
            // CLIENT_STOPPING hook below does the final save instead.
            ScheduledExecutorService saver = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "PrivoRio-CacheSaver");
                t.setDaemon(true);
                return t;
            });
            // The first save runs 60 seconds after startup and then every 60 seconds, each time
            // going through saveCacheIfDirty.
            saver.scheduleAtFixedRate(() -> PrivoRio.engine.saveCacheIfDirty(cacheFile), 60, 60, TimeUnit.SECONDS);
            ClientLifecycleEvents.CLIENT_STOPPING.register(client -> PrivoRio.engine.saveCacheIfDirty(cacheFile));
        }

        registerToggleKeybind();
        registerTooltipWarmup();
        registerDisabledWarning();

        runConnectivityTest(service);

        // Avisa no stderr se a tradução ficou DESLIGADA na inicialização
        // (ex.: a tecla J desligou e o estado ficou salvo em disco com enabled=false).
        if (!PrivoRio.enabled) {
            System.err.println("[PrivoRio] ATENÇÃO: tradução DESLIGADA (estado salvo da tecla J ou enabled=false na config). Pressione J no jogo para ligar.");
        }

        System.out.println("[PrivoRio] Inicializado. Serviço de tradução: " + service.name());
    }

    private static TranslationService createService(SBTConfig config) {
        // Matching ignores case, so "DeepL" or "LIBRE" pick the same services; any other name
        // falls back to Google with the configured target language.
        return switch (config.service.toLowerCase()) {
            case "deepl" -> {
                // isBlank also treats a key of only spaces as missing, and yields Google rather
                // than a DeepL service that has no key.
                if (config.deeplApiKey.isBlank()) {
                    System.err.println("[PrivoRio] service=deepl mas deeplApiKey está vazia — caindo para o Google.");
                    yield new GoogleTranslateService(config.targetLang);
                }
                yield new DeepLService(config.deeplApiKey);
            }
            case "libre", "libretranslate" -> new LibreTranslateService(config.libreUrl, config.libreApiKey);
            default -> new GoogleTranslateService(config.targetLang);
        };
    }

    private void registerToggleKeybind() {
        toggleKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key." + MOD_ID + ".toggle",
                class_3675.class_307.field_1668,
                74, // tecla J
                class_304.class_11900.method_74698(class_2960.method_60655(MOD_ID, "main"))
        ));

        ClientTickEvents.END_CLIENT_TICK.register((class_310 client) -> {
            if (client.field_1687 != null && ++tickCounter % 10 == 0) {
                ChatRetranslator.tick(client);
            }
            // The loop repeats while method_1436 returns true and flips the flag once per pass, so
            // two presses read in one tick cancel each other out.
            while (toggleKey.method_1436()) {
                PrivoRio.enabled = !PrivoRio.enabled;
                String state = PrivoRio.enabled ? "Tradução: LIGADA" : "Tradução: DESLIGADA";
                // Imune ao nosso mixin de chat: o próprio feedback do toggle não é traduzido.
                PrivoRio.engine.markOwn(state);
                if (client.field_1705 != null) {
                    client.field_1705.method_1758(class_2561.method_43470(state), false);
                }
                // Each toggle is written back to the config file, which is how a disabled state
                // survives a restart and triggers the startup warning.
                PrivoRio.config.enabled = PrivoRio.enabled;
                PrivoRio.config.save(configFile);
            }
        });
    }

    /** Pedir tradução na construção do tooltip para estar pronto quando ele for renderizado. */
    private static void registerTooltipWarmup() {
        ItemTooltipCallback.EVENT.register((stack, tooltipContext, tooltipType, lines) -> {
            if (!PrivoRio.isActive() || !PrivoRio.config.translateTooltips) return;
            for (class_2561 line : lines) {
                // The returned text is discarded. The call only asks the engine for each line
                // early, so a translation may already be cached when the tooltip hook renders it.
                TextTranslator.translate(line, false);
            }
        });
    }

    /**
     * Ao entrar em um servidor com a tradução DESLIGADA, avisa na action bar (também imune
     * ao mixin de chat). Não liga sozinho — respeita a escolha anterior do jogador pela tecla J.
     */
    private static void registerDisabledWarning() {
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // Only warns when translation is off. It never switches translation on by itself.
            if (PrivoRio.enabled) return;
            String msg = "Tradução: DESLIGADA — pressione J para ligar";
            PrivoRio.engine.markOwn(msg);
            // The action bar update is queued through client.execute rather than done directly
            // inside the join callback.
            client.execute(() -> {
                if (client.field_1705 != null) {
                    client.field_1705.method_1758(class_2561.method_43470(msg), false);
                }
            });
        });
    }

    /**
     * Traduz uma frase de teste assim que o serviço é criado, para validar rede/chave e os logs.
     * Em caso de falha grava o erro no log, sem derrubar o jogo. Rodando em thread daemon,
     * não bloqueia o início.
     */
    private static void runConnectivityTest(TranslationService service) {
        Thread t = new Thread(() -> {
            try {
                String out = service.translate("Hello world");
                System.out.println("[PrivoRio] Connectivity OK (" + service.name() + "): \"Hello world\" -> \"" + out + "\"");
            } catch (Exception e) {
                System.err.println("[PrivoRio] Connectivity FAILED (" + service.name() + "): " + e);
            }
        }, "PrivoRio-Connectivity");
        t.setDaemon(true);
        t.start();
    }
}
