/*
 * Holds the mod's user settings as public fields that Gson reads from and writes to a
 * pretty-printed JSON file, with the field initializers acting as defaults. load falls back to a
 * fresh default instance when the file is absent, unparseable or parses to null, and it writes
 * that instance back through save. Both methods print errors to stderr instead of throwing.
 */
package com.privorio.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** Config persistida como JSON. */
public class SBTConfig {

    public boolean enabled = true;

    public String service = "google";
    public String targetLang = "pt";
    public String deeplApiKey = "";
    public String libreUrl = "http://localhost:5000";
    public String libreApiKey = "";

    public int maxConcurrentTranslations = 4;

    public int leafCollapseThreshold = 3;

    // Escopo
    public boolean translateChat = true;

    public boolean retranslateChat = true;

    public boolean translateTooltips = true;
    public boolean translateHud = true;

    public boolean translateOutgoing = true;

    /** Só traduzir estando no Hypixel. */
    public boolean onlyOnHypixel = false;

    public boolean translateOtherScreens = false;

    public boolean persistCache = true;
    public boolean debugLog = false;

    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting().disableHtmlEscaping().create();

    /** Lê a config; se não existir ou for inválida, grava e devolve os defaults. */
    public static SBTConfig load(Path file) {
        try {
            if (Files.exists(file)) {
                // Keys missing from the file keep their initializer values, because Gson builds
                // the object through the no-arg constructor.
                SBTConfig cfg = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8),
                        SBTConfig.class);
                // An empty file makes Gson return null, which falls through to the defaults
                // branch.
                if (cfg != null) return cfg;
            }
        } catch (Exception e) {
            System.err.println("[PrivoRio] Config inválida, usando defaults: " + e);
        }
        SBTConfig cfg = new SBTConfig();
        // If this save fails it is only logged, and the defaults are still returned.
        cfg.save(file);
        return cfg;
    }

    public void save(Path file) {
        try {
            // toAbsolutePath keeps getParent from returning null when the path is a bare file
            // name.
            Files.createDirectories(file.toAbsolutePath().getParent());
            Files.writeString(file, GSON.toJson(this), StandardCharsets.UTF_8);
        } catch (Exception e) {
            System.err.println("[PrivoRio] Falha ao salvar config: " + e);
        }
    }
}
