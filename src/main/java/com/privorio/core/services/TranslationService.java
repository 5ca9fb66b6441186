package com.privorio.core.services;

/**
 * Abstração de um serviço de tradução.
 */
public interface TranslationService {

    /** Traduz {@code text}. Lança em caso de falha. */
    String translate(String text) throws Exception;

    /**
     * Traduz {@code text} de {@code sourceLang} para {@code targetLang} (códigos de
     * idioma, ex.: "pt" → "en"). Serviços sem suporte direcional não sobrescrevem
     * isto e recusam a chamada.
     */
    default String translate(String text, String sourceLang, String targetLang) throws Exception {
        // Callers asking for a target language must expect this exception from any service that
        // keeps the default.
        throw new UnsupportedOperationException("serviço sem suporte direcional: " + name());
    }

    String name();
}
