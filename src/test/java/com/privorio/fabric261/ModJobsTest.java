/*
 * End-to-end tests of the mod's features, each playing whole sessions through GameRun with a
 * per-test temp config folder and a new loopback Google server. A test may first write config
 * files, then plays a script of console commands such as join, chat, hud, key, screen, type,
 * press, click and wait. It finally checks the captured screen, the stdout and stderr logs, the
 * files the mod wrote back and the requests the server received. Config files carry over between
 * plays within one test, never between tests.
 */
package com.privorio.fabric261;

import static org.junit.jupiter.api.Assertions.*;

import com.privorio.LoopbackServer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Um teste por tarefa do mod, pelo launcher e pelo console do jogo, com os mixins reais aplicados. */
class ModJobsTest {

    @TempDir
    Path config;
    LoopbackServer google;

    @BeforeEach
    void start() throws Exception { google = GameRun.google(); }

    @AfterEach
    void stop() { google.close(); }

    private GameRun play(String... lines) throws Exception { return GameRun.play(config, google, lines); }

    private void write(String file, String content) throws Exception { Files.writeString(config.resolve(file), content); }

    private String read(String file) throws Exception { return Files.readString(config.resolve(file)); }

    @Test
    void configDefaultsAreWrittenAndASavedOffStateIsRestoredWithAWarning() throws Exception {
        play("quit");
        assertTrue(read("privorio.json").contains("\"enabled\": true"));

        // A file giving only enabled false: the saved off state must survive start-up with a
        // warning on stderr, and chat stays in English.
        write("privorio.json", "{\"enabled\": false}");
        GameRun run = play("join mc.example.net", "chat Hello everyone", "wait 0.5");
        assertTrue(run.err.contains("ATENÇÃO: tradução DESLIGADA"));
        assertTrue(run.screen.contains("[chat] Hello everyone"));
        assertFalse(run.screen.contains("Olá a todos"));
    }

    @Test
    void serviceChoiceFallsBackToGoogleAndTheConnectivityTestLogs() throws Exception {
        // A blank deeplApiKey makes the mod fall back to Google, whose start-up check then
        // translates Hello world through the loopback server.
        write("privorio.json", "{\"service\": \"deepl\", \"deeplApiKey\": \" \"}");
        GameRun run = play("wait 0.5");
        assertTrue(run.err.contains("caindo para o Google"));
        assertTrue(run.out.contains("Connectivity OK (Google): \"Hello world\" -> \"Olá mundo\""));

        // A libreUrl where nothing answers makes the connectivity check log a failure.
        write("privorio.json", "{\"service\": \"libre\", \"libreUrl\": \"http://127.0.0.1:9\"}");
        run = play("wait 0.5");
        assertTrue(run.err.contains("Connectivity FAILED (LibreTranslate)"));
    }

    @Test
    void glossaryTermsStayOutOfTranslationAndTheConfigFileReplacesTheBundledOne() throws Exception {
        play("join x", "chat Welcome to the Hub", "wait 0.5");
        // Hub is a bundled glossary term, so it reaches the server as the ⟦0⟧ placeholder.
        assertTrue(google.asked().contains("Welcome to the ⟦0⟧"));

        // Cleared so the later asserts see only the second run's requests.
        google.requests.clear();
        // A config glossary holding only Village replaces the bundled one. Village is kept out of
        // translation, while Hub is now sent as plain text.
        write("privorio.glossario.json", "{\"lugares\": [\"Village\"]}");
        GameRun run = play("join x", "chat Welcome to the Village", "chat Welcome to the Hub", "wait 0.5");
        assertTrue(run.out.contains("Glossário: 1 termos protegidos (config/privorio.glossario.json)"));
        assertTrue(run.screen.contains("[chat] Bem-vindo ao Village"));
        assertTrue(google.asked().contains("Welcome to the Hub"));
    }

    @Test
    void substitutionsTemplateIsWrittenAndAnEditIsAppliedWithinFiveSeconds() throws Exception {
        ByteArrayOutputStream screen = new ByteArrayOutputStream();
        // This thread polls the shared screen buffer every 20 ms until the first translated HUD
        // line appears. Then it writes the substitutions file, while the run's wait 6.5 keeps the
        // session alive long enough for the reload.
        Thread editor = new Thread(() -> {
            try {
                while (!screen.toString(StandardCharsets.UTF_8).contains("hud: Entre na masmorra")) Thread.sleep(20);
                write("privorio.substituicoes.json", "{\"masmorra\": \"dungeon\"}");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // Daemon, and joined for at most a second, so a thread that never sees the line cannot
        // hang the test.
        editor.setDaemon(true);
        editor.start();
        GameRun run = GameRun.play(config, google, screen, "join x", "hud Enter the dungeon", "wait 6.5");
        editor.join(1000);
        // The template starts with 0 rules and reloads with 1, after which masmorra on screen
        // becomes dungeon.
        assertTrue(run.out.contains("Substituições carregadas: 0 regras"));
        assertTrue(run.out.contains("Substituições recarregadas: 1 regras"));
        assertTrue(run.screen.contains("hud: Entre na dungeon"));
    }

    @Test
    void cachesLoadFromTheBundleAndTheConfigFolderAndAreSavedOnStop() throws Exception {
        // Good evening comes from this user cache file, and Welcome to SkyBlock is expected from
        // the cache bundled with the mod, so neither reaches the server.
        write("privorio.cache.json", "{\"Good evening\": \"Boa noite\"}");
        GameRun run = play("join x", "chat Good evening", "chat Welcome to SkyBlock", "chat Hello everyone", "wait 0.7");
        assertTrue(run.screen.contains("[chat] Boa noite"));
        assertTrue(run.screen.contains("[chat] Bem-vindo ao SkyBlock"));
        assertTrue(run.screen.contains("[chat] Olá a todos"));
        assertFalse(google.asked().contains("Good evening"));
        assertFalse(google.asked().contains("Welcome to SkyBlock"));
        // Hello everyone was fetched from the server, so it must be in the cache file saved when
        // the game stops.
        assertTrue(read("privorio.cache.json").contains("\"Hello everyone\":\"Olá a todos\""));
    }

    @Test
    void keyJTogglesTranslationShowsItAndSavesIt() throws Exception {
        // J turns translation off, reports it on the overlay, leaves the HUD in English and saves
        // enabled false. The second play starts from that saved state, and J turns it back on.
        GameRun run = play("join x", "key J", "hud Your Skyblock Profile", "wait 0.5");
        assertTrue(run.screen.contains("overlay: Tradução: DESLIGADA"));
        assertFalse(run.screen.contains("Seu perfil do Skyblock"));
        assertTrue(read("privorio.json").contains("\"enabled\": false"));

        run = play("join x", "key J", "wait 0.2");
        assertTrue(run.screen.contains("overlay: Tradução: LIGADA"));
        assertTrue(read("privorio.json").contains("\"enabled\": true"));
    }

    @Test
    void incomingChatKeepsTheSenderAndIsReplacedInPlace() throws Exception {
        GameRun run = play("join x", "chat [VIP] Steve: Hello everyone", "chat 12345", "wait 1");
        // Only the chat as redrawn after the refresh marker is checked. The sender prefix is kept,
        // and the translated line stays before 12345, which is left as it is.
        String replaced = run.screen.substring(run.screen.indexOf("[chat refreshed]"));
        assertTrue(replaced.contains("[chat] [VIP] Steve: Olá a todos\n[chat] 12345"), replaced);
    }

    @Test
    void hudTitlesAndOverlayAreTranslatedOnlyWhereTheScreenAllows() throws Exception {
        GameRun run = play("join x", "hud Your Skyblock Profile", "title Welcome to the Hub", "overlay You have 5 coins in your purse",
                "wait 0.5", "screen options", "wait 0.2", "screen inventory", "wait 0.2");
        // One chunk per screen change: frames[0] before any screen, frames[1] under options,
        // frames[2] under inventory.
        String[] frames = run.screen.split("\\[screen\\] ");
        assertTrue(frames[0].contains("hud: Seu perfil do Skyblock\n  title: Bem-vindo ao Hub\n  overlay: Você tem 5 moedas na bolsa"), frames[0]);
        // Under options the HUD and title stay in English, while inventory shows translations
        // again.
        assertTrue(frames[1].startsWith("options") && frames[1].contains("hud: Your Skyblock Profile\n  title: Welcome to the Hub"), frames[1]);
        assertTrue(frames[2].startsWith("inventory") && frames[2].contains("hud: Seu perfil do Skyblock"), frames[2]);

        // translateOtherScreens true lets the HUD be translated under options too.
        write("privorio.json", "{\"translateOtherScreens\": true}");
        run = play("join x", "screen options", "hud Your Skyblock Profile", "wait 0.5");
        assertTrue(run.screen.contains("hud: Seu perfil do Skyblock"));
    }

    @Test
    void tooltipsAreRequestedWhenBuiltAndTranslatedWhenDrawn() throws Exception {
        // The tooltip is built while options is open, so it is drawn in English, but its text is
        // already requested with 8 as ⟦0⟧. Under inventory it is drawn translated, with its first
        // line, the item name, left as is.
        GameRun run = play("join x", "screen options", "tooltip Aspect of the End|Teleport 8 blocks ahead", "wait 0.5",
                "screen inventory", "wait 0.1");
        String[] frames = run.screen.split("\\[screen\\] inventory");
        assertTrue(frames[0].contains("tooltip: Teleport 8 blocks ahead"));
        assertTrue(google.asked().contains("Teleport ⟦0⟧ blocks ahead"));
        assertTrue(frames[1].contains("tooltip: Aspect of the End\n  tooltip: Teleporta 8 blocos à frente"), frames[1]);
    }

    @Test
    void hypixelIsDetectedByAddressAndResetOnLeavingAndOffWarnsOnJoin() throws Exception {
        // With onlyOnHypixel, chat after the first join stays in English, and the upper-case
        // address of the second join is recognised. Leaving resets that, so the third join is
        // English again.
        write("privorio.json", "{\"onlyOnHypixel\": true}");
        GameRun run = play("join play.example.net", "chat Hello everyone", "wait 0.3", "leave", "join MC.HYPIXEL.NET",
                "chat Hello world", "wait 0.7", "leave", "join play.example.net", "chat Your Skyblock Profile", "wait 0.3");
        assertTrue(run.screen.contains("[chat] Olá mundo"));
        assertFalse(run.screen.contains("Olá a todos"));
        assertFalse(run.screen.contains("Seu perfil"));

        // Joining that server with translation off shows a reminder on the overlay.
        write("privorio.json", "{\"enabled\": false}");
        run = play("join mc.hypixel.net", "wait 0.2");
        assertTrue(run.screen.contains("overlay: Tradução: DESLIGADA — pressione J para ligar"));
    }

    @Test
    void outgoingPrefixesTranslateEscapeRejectAndNeverSendTheOriginal() throws Exception {
        // Enter on $Bom dia fills the chat box with Good morning instead of sending, and the next
        // Enter sends it. $es/ asks for Spanish, and the chat box is closed before the answer
        // comes. $$ sends a literal $, and $xx/ is rejected. falha total has no dictionary entry
        // and is expected to bring back a button restoring the original.
        GameRun run = play("join x", "screen chat", "type $Bom dia", "press enter", "wait 0.5",
                "press enter", "screen chat", "type $es/Bom dia", "press enter", "screen inventory", "wait 0.5",
                "screen chat", "type $$dollars", "press enter",
                "screen chat", "type $xx/oi", "press enter",
                "screen chat", "type $falha total", "press enter", "wait 0.5");
        assertTrue(run.screen.contains("[chat box] Good morning"));
        assertTrue(run.screen.contains("[sent] chat: Good morning"));
        // Bom dia is requested twice, and the second request, from $es/, must carry tl=es.
        assertEquals("es", google.requests.stream().filter(r -> "Bom dia".equals(r.param("q"))).toList().get(1).param("tl"));
        // The answer that arrived after the chat box closed comes as a gray chat line with a
        // button that puts it in the chat box.
        assertTrue(run.screen.contains("[chat] <gray>[PrivoRio] → Good morning </><green; click puts in chat box: Good morning>[colocar no chat]</>"));
        assertTrue(run.screen.contains("[sent] chat: $dollars"));
        assertTrue(run.screen.contains("[chat] <red>[PrivoRio] Idioma 'xx' não existe — use en, es, de, fr, it, ru, ja, zh, ko</>"));
        assertTrue(run.screen.contains("<yellow; click puts in chat box: falha total>[recolocar original]</>"));
        // None of the prefixed originals is ever sent.
        assertFalse(run.screen.contains("[sent] chat: $Bom dia"));
        assertFalse(run.screen.contains("[sent] chat: $es/"));
        assertFalse(run.screen.contains("[sent] chat: $falha"));
    }

    @Test
    void chatPillTogglesOutgoingTranslationAndSavesIt() throws Exception {
        // The click at 340 215 is expected to land on the chat pill. After it, $Bom dia is sent
        // untranslated and translateOutgoing false is saved.
        GameRun run = play("join x", "screen chat", "click 340 215", "type $Bom dia", "press enter", "wait 0.3");
        assertTrue(run.screen.contains("#FF3FBF3F") && run.screen.contains("#FFBF3F3F"), "botão: verde, depois vermelho");
        assertTrue(run.screen.contains("[sent] chat: $Bom dia"));
        assertTrue(read("privorio.json").contains("\"translateOutgoing\": false"));
    }

    @Test
    void languagePopupListsCodesAndCompletesWithTabArrowsOrAClick() throws Exception {
        // For $e, Up wraps from en to es and Tab completes $es/. For oi $ all nine codes are
        // listed, and the click at y 145 is expected on the de row.
        GameRun run = play("join x", "screen chat", "type $e", "press up", "press tab", "wait 0.1",
                "press enter", "screen chat", "type oi $", "click 20 145");
        // Each row shows the code with its slash and the language name, with en marked as the
        // default.
        assertTrue(run.screen.contains("screen: $en/  Inglês (padrão)\n  screen: $es/  Espanhol\n"));
        assertTrue(run.screen.contains("[chat box] $es/"));
        assertTrue(run.screen.contains("screen: $ko/  Coreano"));
        assertTrue(run.screen.contains("[chat box] oi $de/"));
    }
}
