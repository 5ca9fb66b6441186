/*
 * Test HTTP server bound to the loopback address on a port chosen by the OS. Every request is
 * recorded in arrival order and answered by a function supplied by the test. Tests point a service
 * at url(), inspect requests or asked() after the call returns, and close the server to stop it.
 * google() builds a responder that imitates the nested-array reply of the Google web endpoint from
 * a dictionary.
 */
package com.privorio;

import com.google.gson.JsonArray;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/** Servidor HTTP de teste em loopback: grava cada pedido e responde o que o teste mandar. */
public final class LoopbackServer implements AutoCloseable {

    /**
     * Keeps the raw query and the body decoded as UTF-8, so param can read both GET parameters and
     * form-POST fields.
     */
    public record Request(String method, String path, String query, Map<String, List<String>> headers, String body) {
        /** Parâmetro da query ou do corpo em formulário. */
        public String param(String name) {
            // The query is searched before the body, and the first pair with a matching name wins:
            // with query "q=a" and body "q=b", param("q") gives "a". Only values are
            // percent-decoded, and pairs with no "=" or an empty name are skipped.
            for (String source : new String[] {query, body}) {
                if (source == null) continue;
                for (String pair : source.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0 && pair.substring(0, eq).equals(name)) {
                        return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                    }
                }
            }
            return null;
        }

        public String header(String name) {
            List<String> values = headers.get(name);
            // Returns only the first value of a repeated header, and null when the header is
            // absent.
            return values == null ? null : values.get(0);
        }
    }

    public record Response(int status, String body) {}

    /**
     * Copy-on-write because the handler adds from the server thread while the test reads from its
     * own thread.
     */
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public LoopbackServer(Function<Request, Response> answer) throws IOException {
        // Port 0 lets the OS pick a free port, which url() reads back; backlog 0 leaves the queue
        // size to the system.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders(),
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Recorded before the answer is computed, so requests that get error replies also
            // appear in requests.
            requests.add(request);
            Response response = answer.apply(request);
            byte[] bytes = response.body().getBytes(StandardCharsets.UTF_8);
            // The length is the byte count of the UTF-8 body, not the character count, so accented
            // replies such as "Olá" are framed correctly.
            exchange.sendResponseHeaders(response.status(), bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    /** Responde no formato do Google ({@code [[["tradução","original"]],null,"en"]}); "falha" dá HTTP 500. */
    public static LoopbackServer google(Map<String, String> dictionary) throws IOException {
        return new LoopbackServer(request -> {
            String q = request.param("q");
            // A missing q, or one containing "falha", gets status 500, which lets tests exercise
            // service failure.
            if (q == null || q.contains("falha")) return new Response(500, "erro");
            JsonArray segment = new JsonArray();
            // Unknown texts echo back unchanged: with an empty dictionary, q "Hi" yields
            // [[["Hi","Hi"]]].
            segment.add(dictionary.getOrDefault(q, q));
            segment.add(q);
            JsonArray segments = new JsonArray();
            segments.add(segment);
            JsonArray answer = new JsonArray();
            answer.add(segments);
            return new Response(200, answer.toString());
        });
    }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    /** Os textos pedidos ao serviço, em ordem. */
    public List<String> asked() {
        // A request without a q parameter contributes null at its position.
        return requests.stream().map(r -> r.param("q")).toList();
    }

    @Override
    public void close() { server.stop(0); }
}
