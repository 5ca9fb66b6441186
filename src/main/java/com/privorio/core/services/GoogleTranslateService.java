/*
 * Translates through the keyless Google web endpoint with one GET whose query carries source,
 * target and text; the one-argument form uses auto-detection and the target passed to the
 * constructor. The reply is parsed as nested arrays and the translated piece of each segment is
 * appended in order.
 */
package com.privorio.core.services;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpRequest;

/**
 * Endpoint web público do Google Tradutor ({@code client=gtx}), sem chave. O endereço-base vem da
 * propriedade {@code privorio.google.url}.
 */
public final class GoogleTranslateService implements TranslationService {

    private final String targetLang;

    public GoogleTranslateService(String targetLang) { this.targetLang = targetLang; }

    @Override
    public String translate(String text) throws Exception {
        return translate(text, "auto", targetLang);
    }

    @Override
    public String translate(String text, String sourceLang, String targetLang) throws Exception {
        // All three values are URL-encoded, so an "&" or a space in the text can't split the query
        // into extra parameters.
        String url = ServiceHttp.baseUrl("privorio.google.url", "https://translate.googleapis.com")
                + "/translate_a/single?client=gtx&sl=" + ServiceHttp.encode(sourceLang)
                + "&tl=" + ServiceHttp.encode(targetLang) + "&dt=t&q=" + ServiceHttp.encode(text);
        String body = ServiceHttp.send(HttpRequest.newBuilder(URI.create(url)).timeout(ServiceHttp.TIMEOUT).GET().build());
        // Resposta: [[["trecho traduzido","trecho original",...],...],...]; os trechos são concatenados.
        StringBuilder out = new StringBuilder();
        // The first top-level element holds one array per segment; a body of any other shape makes
        // Gson throw.
        for (JsonElement segment : JsonParser.parseString(body).getAsJsonArray().get(0).getAsJsonArray()) {
            JsonArray parts = segment.getAsJsonArray();
            // Segments whose first entry is JSON null add nothing, so the result never contains
            // the word "null".
            if (!parts.get(0).isJsonNull()) out.append(parts.get(0).getAsString());
        }
        return out.toString();
    }

    @Override
    public String name() { return "Google"; }
}
