/*
 * Runs one scripted game session for the end-to-end tests. The script lines are joined into the
 * console input of Launcher.launch, and the console output becomes screen. System.out and
 * System.err are captured as the mod's logs. The privorio.google.url property holds the loopback
 * server's URL for the length of the run. The real streams and the property are restored in
 * finally, so a failing run does not leak into later tests.
 */
package com.privorio.fabric261;

import com.privorio.LoopbackServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;

import stubs.launch.Launcher;

/**
 * Uma partida no cliente stand-in, como o Fabric a começa (launcher, mixins reais, console do jogo), com um
 * roteiro de linhas digitadas e um Google de teste em loopback.
 */
final class GameRun {

    /**
     * Keys with ⟦0⟧ are texts as the server receives them after numbers or glossary terms are
     * replaced. For example, You have 5 coins in your purse arrives as You have ⟦0⟧ coins in your
     * purse. Bom dia maps the other way, for outgoing chat.
     */
    static final Map<String, String> DICTIONARY = Map.of(
            "Hello world", "Olá mundo",
            "Hello everyone", "Olá a todos",
            "You have ⟦0⟧ coins in your purse", "Você tem ⟦0⟧ moedas na bolsa",
            "Your Skyblock Profile", "Seu perfil do Skyblock",
            "Welcome to the ⟦0⟧", "Bem-vindo ao ⟦0⟧",
            "Teleport ⟦0⟧ blocks ahead", "Teleporta ⟦0⟧ blocos à frente",
            "Enter the dungeon", "Entre na masmorra",
            "Bom dia", "Good morning");

    /** O que o console mostrou ao jogador, e o que o mod escreveu em stdout e stderr. */
    final String screen, out, err;

    private GameRun(String screen, String out, String err) {
        this.screen = screen;
        this.out = out;
        this.err = err;
    }

    static LoopbackServer google() throws Exception { return LoopbackServer.google(DICTIONARY); }

    static GameRun play(Path configDir, LoopbackServer google, String... lines) throws Exception {
        return play(configDir, google, new ByteArrayOutputStream(), lines);
    }

    /** {@code screen} recebe o console enquanto a partida roda. */
    static GameRun play(Path configDir, LoopbackServer google, ByteArrayOutputStream screen, String... lines)
            throws Exception {
        System.setProperty("privorio.google.url", google.url());
        ByteArrayOutputStream out = new ByteArrayOutputStream(), err = new ByteArrayOutputStream();
        // Kept so the originals can be put back even if launch throws.
        PrintStream stdout = System.out, stderr = System.err;
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        System.setErr(new PrintStream(err, true, StandardCharsets.UTF_8));
        try {
            // The script's lines become one newline-separated UTF-8 input stream.
            Launcher.launch(configDir, new ByteArrayInputStream(String.join("\n", lines).getBytes(StandardCharsets.UTF_8)),
                    new PrintStream(screen, true, StandardCharsets.UTF_8));
        } finally {
            System.setOut(stdout);
            System.setErr(stderr);
            System.clearProperty("privorio.google.url");
        }
        GameRun run = new GameRun(screen.toString(StandardCharsets.UTF_8), out.toString(StandardCharsets.UTF_8),
                err.toString(StandardCharsets.UTF_8));
        // Echoed to the real stdout once it is restored, so the session shows in the test log.
        stdout.print(run.screen);
        return run;
    }
}
