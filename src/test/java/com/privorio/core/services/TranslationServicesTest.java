/*
 * Runs the three HTTP services against a LoopbackServer that answers a fixed body with a status
 * the test can change midway. Google and DeepL are redirected through system properties, and
 * LibreTranslate through its constructor URL. Each test checks the path and the parameters or JSON
 * body that were sent, then switches to an error status so the next call throws.
 */
package com.privorio.core.services;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.privorio.LoopbackServer;
import com.privorio.LoopbackServer.Request;
import com.privorio.LoopbackServer.Response;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TranslationServicesTest {

    /**
     * Read on every request, so setting it after the server has started changes only later
     * answers.
     */
    private final AtomicInteger status = new AtomicInteger(200);
    private LoopbackServer server;

    private LoopbackServer serve(String body) throws Exception {
        server = new LoopbackServer(request -> new Response(status.get(), body));
        return server;
    }

    /**
     * Most recent request; the server records each one before answering, so it is present once the
     * call returns.
     */
    private Request last() { return server.requests.get(server.requests.size() - 1); }

    @AfterEach
    void stop() {
        // System properties are global to the JVM, so clearing them stops later tests from using
        // this stopped server's URL.
        server.close();
        System.clearProperty("privorio.google.url");
        System.clearProperty("privorio.deepl.url");
        System.clearProperty("privorio.deepl.freeUrl");
    }

    @Test
    void googleAsksTheWebEndpointAndJoinsTheSegments() throws Exception {
        serve("[[[\"Olá mundo. \",\"Hello world. \",null,null,10],[\"Tudo bem?\",\"All good?\",null,null,10]],null,\"en\"]");
        // The trailing slash checks that baseUrl strips it before the path is appended.
        System.setProperty("privorio.google.url", server.url() + "/");
        GoogleTranslateService google = new GoogleTranslateService("pt");

        // Only the first entry of each segment is used; the source text and the trailing metadata
        // are ignored.
        assertEquals("Olá mundo. Tudo bem?", google.translate("Hello world. All good?"));
        Request request = last();
        assertEquals("/translate_a/single", request.path());
        assertEquals("gtx", request.param("client"));
        assertEquals("auto", request.param("sl"));
        assertEquals("pt", request.param("tl"));
        assertEquals("t", request.param("dt"));
        assertEquals("Hello world. All good?", request.param("q"));

        // The "&" must be encoded; otherwise q would arrive as "Estou bem " and the rest would
        // become a stray pair.
        google.translate("Estou bem & você?", "auto", "en");
        assertEquals("en", last().param("tl"));
        assertEquals("Estou bem & você?", last().param("q"));

        // 429 is outside 2xx, so ServiceHttp.send throws.
        status.set(429);
        assertThrows(Exception.class, () -> google.translate("Hello"));
    }

    @Test
    void deeplSendsTheKeyHeaderAndPicksTheFreeHostForFxKeys() throws Exception {
        serve("{\"translations\":[{\"detected_source_language\":\"EN\",\"text\":\"Olá\"}]}");
        // Separate path prefixes reveal which of the two hosts the key selected.
        System.setProperty("privorio.deepl.url", server.url() + "/pro");
        System.setProperty("privorio.deepl.freeUrl", server.url() + "/free");

        assertEquals("Olá", new DeepLService("chave-pro").translate("Hello"));
        Request request = last();
        assertEquals("POST", request.method());
        assertEquals("/pro/v2/translate", request.path());
        assertEquals("DeepL-Auth-Key chave-pro", request.header("Authorization"));
        assertEquals("Hello", request.param("text"));
        assertEquals("PT-BR", request.param("target_lang"));
        // The default source is "auto", which leaves source_lang out entirely.
        assertNull(request.param("source_lang"));

        // The ":fx" suffix switches to the free host, "en" maps to "EN-US", and source "pt" is
        // uppercased to "PT".
        new DeepLService("chave:fx").translate("Oi", "pt", "en");
        assertEquals("/free/v2/translate", last().path());
        assertEquals("EN-US", last().param("target_lang"));
        assertEquals("PT", last().param("source_lang"));

        status.set(403);
        assertThrows(Exception.class, () -> new DeepLService("errada").translate("Hello"));
    }

    @Test
    void libreTranslatePostsJsonToTheConfiguredServer() throws Exception {
        serve("{\"translatedText\":\"Olá amigo\"}");
        // The constructor trims the trailing slash, so the recorded path is exactly "/translate".
        LibreTranslateService libre = new LibreTranslateService(server.url() + "/", "segredo");

        assertEquals("Olá amigo", libre.translate("Hello friend"));
        assertEquals("/translate", last().path());
        JsonObject body = JsonParser.parseString(last().body()).getAsJsonObject();
        assertEquals("Hello friend", body.get("q").getAsString());
        assertEquals("auto", body.get("source").getAsString());
        assertEquals("pt", body.get("target").getAsString());
        assertEquals("text", body.get("format").getAsString());
        assertEquals("segredo", body.get("api_key").getAsString());

        libre.translate("Olá", "auto", "es");
        // Language codes go to LibreTranslate exactly as given, with no regional mapping.
        assertEquals("es", JsonParser.parseString(last().body()).getAsJsonObject().get("target").getAsString());

        status.set(400);
        assertThrows(Exception.class, () -> libre.translate("Hello"));
    }
}
