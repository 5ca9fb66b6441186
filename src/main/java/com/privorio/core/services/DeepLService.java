/*
 * Translates text through the DeepL translate endpoint. The one-argument form fixes source "auto"
 * and target "pt". The three-argument form picks the host from the key on every call, builds a
 * form-encoded body, POSTs it through ServiceHttp and returns the text of the first entry in the
 * "translations" array. Target codes go through targetCode, so a bare "pt" or "en" is widened to a
 * regional variant before sending.
 */
package com.privorio.core.services;

import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpRequest;
import java.util.Locale;

/**
 * API da DeepL ({@code /v2/translate}); chaves terminadas em {@code :fx} usam o host gratuito. Os
 * endereços-base vêm das propriedades {@code privorio.deepl.url} e {@code privorio.deepl.freeUrl}.
 */
public final class DeepLService implements TranslationService {

    /**
     * Sent as is in the Authorization header and checked for the ":fx" suffix on every translate
     * call.
     */
    private final String apiKey;

    public DeepLService(String apiKey) { this.apiKey = apiKey; }

    @Override
    public String translate(String text) throws Exception {
        return translate(text, "auto", "pt");
    }

    @Override
    public String translate(String text, String sourceLang, String targetLang) throws Exception {
        // The host is resolved per call, so a system property set after construction still takes
        // effect; for example, key "abc:fx" goes to the free base URL and "abc" goes to the paid
        // one.
        String base = apiKey.endsWith(":fx")
                ? ServiceHttp.baseUrl("privorio.deepl.freeUrl", "https://api-free.deepl.com")
                : ServiceHttp.baseUrl("privorio.deepl.url", "https://api.deepl.com");
        // Only the text is URL-encoded; the target code is appended raw after targetCode has
        // uppercased it.
        String form = "text=" + ServiceHttp.encode(text) + "&target_lang=" + targetCode(targetLang);
        // "auto": a DeepL detecta o idioma de origem quando source_lang falta.
        if (!sourceLang.equalsIgnoreCase("auto")) form += "&source_lang=" + sourceLang.toUpperCase(Locale.ROOT);
        String body = ServiceHttp.send(HttpRequest.newBuilder(URI.create(base + "/v2/translate"))
                .timeout(ServiceHttp.TIMEOUT)
                .header("Authorization", "DeepL-Auth-Key " + apiKey)
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form))
                .build());
        // Only the first translation is used; a reply without the array or with an empty one makes
        // Gson throw instead of returning null.
        return JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("translations")
                .get(0).getAsJsonObject().get("text").getAsString();
    }

    /** A DeepL quer variante regional para português e inglês de destino. */
    private static String targetCode(String lang) {
        // Lowercased before matching, so "PT" and "pt" both give "PT-BR"; any other code, such as
        // "es", is just uppercased to "ES".
        return switch (lang.toLowerCase(Locale.ROOT)) {
            case "pt" -> "PT-BR";
            case "en" -> "EN-US";
            default -> lang.toUpperCase(Locale.ROOT);
        };
    }

    @Override
    public String name() { return "DeepL"; }
}
