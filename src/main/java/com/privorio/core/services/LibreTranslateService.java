/*
 * Sends one JSON request to a LibreTranslate server and returns its "translatedText" field. The
 * one-argument form fixes source "auto" and target "pt". The base URL is normalised once in the
 * constructor and reused for every call.
 */
package com.privorio.core.services;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpRequest;

/** Servidor LibreTranslate ({@code POST {url}/translate}), com chave opcional. */
public final class LibreTranslateService implements TranslationService {

    private final String url;
    private final String apiKey;

    public LibreTranslateService(String url, String apiKey) {
        this.url = ServiceHttp.trimSlash(url);
        this.apiKey = apiKey;
    }

    @Override
    public String translate(String text) throws Exception {
        return translate(text, "auto", "pt");
    }

    @Override
    public String translate(String text, String sourceLang, String targetLang) throws Exception {
        JsonObject request = new JsonObject();
        request.addProperty("q", text);
        request.addProperty("source", sourceLang);
        request.addProperty("target", targetLang);
        request.addProperty("format", "text");
        // The key goes inside the JSON body, not in a header.
        request.addProperty("api_key", apiKey);
        String body = ServiceHttp.send(HttpRequest.newBuilder(URI.create(url + "/translate"))
                .timeout(ServiceHttp.TIMEOUT)
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(request.toString()))
                .build());
        // A reply without "translatedText" throws instead of yielding null.
        return JsonParser.parseString(body).getAsJsonObject().get("translatedText").getAsString();
    }

    @Override
    public String name() { return "LibreTranslate"; }
}
