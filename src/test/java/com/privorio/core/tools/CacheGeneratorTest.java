/*
 * Runs CacheGenerator as a child JVM on the current classpath, with its Google base URL pointed at
 * a LoopbackServer, and checks the exit code, the requests made and the JSON written. The main
 * test feeds a folder of logs and a glossary, and expects one request per distinct template and
 * output sorted by key. The second test checks the usage exit.
 */
package com.privorio.core.tools;

import static org.junit.jupiter.api.Assertions.*;

import com.privorio.LoopbackServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CacheGeneratorTest {

    /** Roda a ferramenta como um processo à parte (ela termina com System.exit). */
    private static Process run(String googleUrl, Path workDir, String... args) throws Exception {
        // Uses the same java binary and classpath as the test JVM, and passes the property that
        // redirects the tool's Google requests; running in workDir makes relative output paths
        // land there.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dprivorio.google.url=" + googleUrl, "-cp", System.getProperty("java.class.path"),
                CacheGenerator.class.getName()));
        command.addAll(List.of(args));
        // Stderr is merged into stdout, so the assertion message shows everything the tool
        // printed.
        Process process = new ProcessBuilder(command).directory(workDir.toFile()).redirectErrorStream(true).start();
        process.waitFor();
        return process;
    }

    @Test
    void minesChatLinesOfAFolderOfLogsIntoASortedPrecache(@TempDir Path dir) throws Exception {
        Path logs = Files.createDirectories(dir.resolve("logs"));
        // The two coin lines differ only in the number, so they share one template; the other
        // lines here are expected to produce no request.
        Files.writeString(logs.resolve("latest.log"), String.join("\n",
                "[10:00:00] [Render thread/INFO]: [CHAT] You have 5 coins in your purse",
                "[10:00:01] [Render thread/INFO]: [CHAT] You have 12 coins in your purse",
                "[10:00:02] [Render thread/INFO]: [CHAT] [VIP] Steve: selling Hyperion",
                "[10:00:03] [Render thread/INFO]: [CHAT] Você não tem moedas",
                "[10:00:04] [Render thread/INFO]: Loaded 12 advancements",
                "[10:00:05] [Render thread/INFO]: [CHAT] A Hyperion dropped nearby"), StandardCharsets.UTF_8);
        Files.writeString(logs.resolve("older.log"), "[09:00:00] [main/INFO]: [CHAT] Welcome to Hypixel SkyBlock!\n");
        // Written in ISO-8859-1 rather than UTF-8; its line is not among the expected requests
        // either.
        Files.writeString(logs.resolve("legacy.log"), "[08:00:00] [main/INFO]: [CHAT] Caf\u00e9 open\n", StandardCharsets.ISO_8859_1);
        // Not a .log file, and its line must never reach the service.
        Files.writeString(logs.resolve("notes.txt"), "[CHAT] Not a log file at all\n");
        Path glossary = dir.resolve("glossario.json");
        Files.writeString(glossary, "{\"itens\": [\"Hyperion\"]}");

        try (LoopbackServer google = LoopbackServer.google(Map.of(
                "You have ⟦0⟧ coins in your purse", "Você tem ⟦0⟧ moedas na bolsa",
                "A ⟦0⟧ dropped nearby", "Um ⟦0⟧ caiu perto",
                "Welcome to Hypixel SkyBlock!", "Bem-vindo ao Hypixel SkyBlock!"))) {
            // Arguments are the glossary, an output path relative to dir inside a folder that
            // doesn't exist yet, and the log folder.
            Process process = run(google.url(), dir, glossary.toString(), "saida/precache.json", logs.toString());
            assertEquals(0, process.exitValue(), new String(process.getInputStream().readAllBytes()));
            // Three requests in total: the coin template, the line containing the glossary term
            // with that term as ⟦0⟧, and the welcome line.
            assertEquals(3, google.requests.size());
        }
        // Keys come out in alphabetical order regardless of the order in the logs, with two-space
        // indentation.
        assertEquals("""
                {
                  "A ⟦0⟧ dropped nearby": "Um ⟦0⟧ caiu perto",
                  "Welcome to Hypixel SkyBlock!": "Bem-vindo ao Hypixel SkyBlock!",
                  "You have ⟦0⟧ coins in your purse": "Você tem ⟦0⟧ moedas na bolsa"
                }""", Files.readString(dir.resolve("saida/precache.json")));
    }

    @Test
    void fewerThanThreeArgumentsPrintTheUsage(@TempDir Path dir) throws Exception {
        // Two arguments are one short of the three required, so the tool must print its usage and
        // exit with status 2.
        Process process = run("http://127.0.0.1:9", dir, "glossario.json", "saida.json");
        assertEquals(2, process.exitValue());
        assertTrue(new String(process.getInputStream().readAllBytes()).contains("Uso: CacheGenerator"));
    }
}
