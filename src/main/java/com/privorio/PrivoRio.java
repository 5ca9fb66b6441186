package com.privorio;

import com.privorio.config.SBTConfig;
import com.privorio.core.TranslationEngine;

/** Estado global do mod. */
public final class PrivoRio {

    private PrivoRio() {}

    public static volatile SBTConfig config = new SBTConfig();
    public static volatile TranslationEngine engine;

    public static volatile boolean enabled = true;
    public static volatile boolean onHypixel = false;

    /** Traduz só se ligado, com engine pronta e, se exigido pela config, estando no Hypixel. */
    public static boolean isActive() {
        // A null engine keeps translation off. onHypixel only counts when config.onlyOnHypixel is
        // set.
        return enabled
                && engine != null
                && (!config.onlyOnHypixel || onHypixel);
    }
}
