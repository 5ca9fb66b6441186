// Stand-in (stubs/) for Google Translate, DeepL and LibreTranslate, which these machines can't reach: one HTTP
// server on a loopback port answering the three APIs the way PrivoRio's services call them, with the real
// translation done by Debian's apertium (English and Portuguese pass through Spanish).
package stubs.translate;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

public final class TranslationServer {
    private TranslationServer() {}

    /** apertium modes for each pair it can do. */
    private static final Map<String, List<String>> ROUTES = Map.of(
            "en>es", List.of("eng-spa"),
            "es>en", List.of("spa-eng"),
            "es>pt", List.of("es-pt_BR"),
            "pt>es", List.of("pt-es"),
            "en>pt", List.of("eng-spa", "es-pt_BR"),
            "pt>en", List.of("pt-es", "spa-eng"));

    /** For "auto": each language the stand-in detects, with the mode whose analyser knows its words. */
    private static final Map<String, String> ANALYSERS = Map.of("en", "eng-spa", "es", "spa-eng", "pt", "pt-es");

    /** Thrown for a request the real service would refuse. */
    private static final class Refused extends Exception {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 5000;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/translate_a/single", exchange -> handle(exchange, TranslationServer::google));
        server.createContext("/v2/translate", exchange -> handle(exchange, TranslationServer::deepl));
        server.createContext("/translate", exchange -> handle(exchange, TranslationServer::libre));
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("Translation stand-in on http://127.0.0.1:" + port + " (Google, DeepL, LibreTranslate; apertium)");
    }

    private interface Api {
        String answer(HttpExchange exchange) throws Exception;
    }

    private static void handle(HttpExchange exchange, Api api) throws IOException {
        int status = 200;
        String body;
        try {
            body = api.answer(exchange);
        } catch (Refused e) {
            status = e.status;
            body = error(e.getMessage());
        } catch (Exception e) {
            status = 500;
            body = error(e.toString());
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error.toString();
    }

    /** GET /translate_a/single?client=gtx&sl=..&tl=..&dt=t&q=.. → [[["translation","original",null,null]],null,"sl"]. */
    private static String google(HttpExchange exchange) throws Exception {
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String text = query.getOrDefault("q", "");
        String target = lang(query.getOrDefault("tl", "pt"));
        String source = source(query.getOrDefault("sl", "auto"), text, target);
        JsonArray segment = new JsonArray();
        // The whole text goes into one segment, where Google's answer gives a segment for each
        // sentence; the dt parameter is ignored.
        segment.add(translate(text, source, target));
        segment.add(text);
        JsonArray segments = new JsonArray();
        segments.add(segment);
        JsonArray answer = new JsonArray();
        answer.add(segments);
        answer.add((String) null);
        answer.add(source);
        return answer.toString();
    }

    /** POST /v2/translate, form text/target_lang/source_lang, key in the Authorization header. */
    private static String deepl(HttpExchange exchange) throws Exception {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        // Any non-empty key is accepted, where DeepL checks that the key is valid and refuses an
        // unknown one with 403.
        if (auth == null || !auth.startsWith("DeepL-Auth-Key ") || auth.length() <= "DeepL-Auth-Key ".length()) {
            throw new Refused(403, "Forbidden: missing DeepL-Auth-Key");
        }
        // A repeated text field keeps only its first value and gets one translation, where DeepL
        // answers each text given in the same request.
        Map<String, String> form = form(read(exchange));
        if (!form.containsKey("text") || !form.containsKey("target_lang")) throw new Refused(400, "text and target_lang are required");
        String target = lang(form.get("target_lang"));
        String source = source(form.getOrDefault("source_lang", "auto"), form.get("text"), target);
        JsonObject translation = new JsonObject();
        translation.addProperty("detected_source_language", source.toUpperCase(Locale.ROOT));
        translation.addProperty("text", translate(form.get("text"), source, target));
        JsonArray translations = new JsonArray();
        translations.add(translation);
        JsonObject answer = new JsonObject();
        answer.add("translations", translations);
        return answer.toString();
    }

    /** POST /translate, JSON q/source/target/format/api_key → {"translatedText": ...}. */
    private static String libre(HttpExchange exchange) throws Exception {
        JsonObject request = JsonParser.parseString(read(exchange)).getAsJsonObject();
        if (!request.has("q") || !request.has("target")) throw new Refused(400, "q and target are required");
        // The format field is ignored, so HTML goes to apertium as plain text, where
        // LibreTranslate keeps the markup when format is html.
        String text = request.get("q").getAsString(), target = lang(request.get("target").getAsString());
        String source = source(request.has("source") ? request.get("source").getAsString() : "auto", text, target);
        JsonObject answer = new JsonObject();
        answer.addProperty("translatedText", translate(text, source, target));
        return answer.toString();
    }

    private static String read(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return values;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            values.putIfAbsent(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    /** "PT-BR" → "pt"; "auto" stays. */
    private static String lang(String code) {
        String lower = code.toLowerCase(Locale.ROOT);
        int dash = lower.indexOf('-');
        // The region is dropped, so PT-BR and PT-PT both become pt and always get Brazilian
        // Portuguese here, where DeepL tells them apart.
        return dash < 0 ? lower : lower.substring(0, dash);
    }

    /**
     * "auto" as source is detected: the language whose apertium analyser leaves the fewest words unknown
     * (marked with '*'); a tie goes first to English when the target is Portuguese (else Portuguese), as when
     * "auto" meant just that, then to the target.
     */
    private static String source(String source, String text, String target) throws Exception {
        String from = lang(source);
        if (!from.equals("auto")) return from;
        String best = null;
        long fewest = Long.MAX_VALUE;
        // Only English, Spanish and Portuguese can be detected here, where the real services
        // recognise many more languages.
        for (String candidate : Stream.of(target.equals("pt") ? "en" : "pt", target, "en", "es").distinct().toList()) {
            if (!ANALYSERS.containsKey(candidate)) continue;
            long unknown = apertium(ANALYSERS.get(candidate), text, false).chars().filter(c -> c == '*').count();
            if (unknown < fewest) {
                best = candidate;
                fewest = unknown;
            }
        }
        return best;
    }

    /** Translates from an already known source; a text already in the target comes back unchanged. */
    private static String translate(String text, String from, String to) throws Exception {
        if (from.equals(to)) return text;
        List<String> modes = ROUTES.get(from + ">" + to);
        // Pairs outside English, Spanish and Portuguese are refused with 400, though the real
        // services translate many more.
        if (modes == null) throw new Refused(400, "language pair not supported: " + from + " -> " + to);
        String result = text;
        for (String mode : modes) result = apertium(mode, result, true);
        // apertium may leave a space where it dropped a word ("You have" -> " Tem"); the services don't.
        return text.equals(text.strip()) ? result.strip() : result;
    }

    /** Runs one apertium mode; without {@code dropUnknownMarks} an unknown word comes back as "*word". */
    private static String apertium(String mode, String text, boolean dropUnknownMarks) throws Exception {
        Process process = new ProcessBuilder(dropUnknownMarks ? List.of("apertium", "-u", mode) : List.of("apertium", mode))
                .redirectErrorStream(true).start();
        try (OutputStream in = process.getOutputStream()) {
            in.write(text.getBytes(StandardCharsets.UTF_8));
        }
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) throw new IOException("apertium " + mode + " failed: " + output.strip());
        return output.endsWith("\n") && !text.endsWith("\n") ? output.substring(0, output.length() - 1) : output;
    }
}
