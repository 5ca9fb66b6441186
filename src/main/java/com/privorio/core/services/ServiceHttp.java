/*
 * HTTP plumbing shared by the translation services: one client with a 15-second connect timeout, a
 * send that rejects statuses outside 2xx, UTF-8 URL-encoding, and base URLs that system properties
 * can override.
 */
package com.privorio.core.services;

import java.io.IOException;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** HTTP comum aos serviços: envia, e lança se a resposta não for 2xx. */
final class ServiceHttp {

    private ServiceHttp() {}

    /**
     * Used both as the client's connect timeout and by each service as its per-request timeout.
     */
    static final Duration TIMEOUT = Duration.ofSeconds(15);

    /**
     * One client shared by every service instance and thread.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(TIMEOUT).build();

    static String send(HttpRequest request) throws IOException, InterruptedException {
        HttpResponse<String> response = CLIENT.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        // Integer division groups statuses, so 429 / 100 is 4 and it throws; only 200 to 299 pass,
        // and the message carries the status, host and body.
        if (response.statusCode() / 100 != 2) {
            throw new IOException("HTTP " + response.statusCode() + " de " + request.uri().getHost() + ": " + response.body());
        }
        return response.body();
    }

    static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /** Endereço-base lido de uma propriedade do sistema, sem a barra final. */
    static String baseUrl(String property, String defaultUrl) {
        return trimSlash(System.getProperty(property, defaultUrl));
    }

    static String trimSlash(String url) {
        return url.replaceAll("/+$", "");
    }
}
